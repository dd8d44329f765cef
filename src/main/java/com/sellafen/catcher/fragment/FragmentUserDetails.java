/*
 * Shows one user's profile, looked up in DataHolder by the id passed under KEY_USER_ID.
 * onCreateView inflates the layout, resolves the user and fills the views, and only then calls the
 * base onCreateView, which needs rootView set. If the user is found and has an avatar URL, a
 * pulsing placeholder plays while the base loader fetches it, and setImageLoader stops the
 * animation when the result arrives. When no user is found, the fragment pops the back stack.
 */
package com.sellafen.catcher.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.utils.DateUtil;
import com.sellafen.catcher.utils.DistanceUtil;

import static com.sellafen.catcher.service.KeyField.*;

public class FragmentUserDetails extends BaseFragment {

    /**
     * Stays null when there are no arguments or DataHolder has no user with that id.
     */
    private User user;

    private ImageView imageMain;
    private TextView name;
    private TextView awayOnKM;
    private TextView active;
    private TextView description;
    private RatingBar ratingBar;

    /**
     * The placeholder background of imageMain, started only when an avatar load begins.
     */
    private AnimationDrawable animation;


    /**
     * Drops the views, the animation and the user so the fragment instance keeps no view tree or
     * model after destruction.
     */
    @Override
    public void onDestroy() {
        rootView = null;
        // imageMain is null when the fragment is destroyed without its view ever being created,
        // e.g. restored on the back stack after a rotation.
        if (imageMain != null) imageMain.setImageDrawable(null);
        imageMain = null;
        name = null;
        awayOnKM = null;
        active = null;
        description = null;
        ratingBar = null;
        animation = null;
        user = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_user_detail, container, false);
        imageMain = (ImageView) rootView.findViewById(R.id.fr_user_detail_img_main);
        // The background is set and then read back, and the cast holds because this resource is an
        // animation drawable.
        imageMain.setBackgroundResource(R.drawable.loading_big_anim);
        animation = (AnimationDrawable) imageMain.getBackground();
        name = (TextView) rootView.findViewById(R.id.fr_user_detail_tv_name);
        awayOnKM = (TextView) rootView.findViewById(R.id.fr_user_detail_tv_distance);
        active = (TextView) rootView.findViewById(R.id.fr_user_detail_tv_active);
        description = (TextView) rootView.findViewById(R.id.fr_user_detail_tv_description);
        ratingBar = (RatingBar) rootView.findViewById(R.id.fr_user_detail_ratingBar);
        if (getArguments() != null) {
            // getLong returns 0 when the key is absent, and that id is then looked up like any
            // other.
            long userId = getArguments().getLong(KEY_USER_ID);
            user = DataHolder.getInstance().getUserOnId(userId);
        }
        if (user == null) {
            // The view is still built and returned, and the drawer still locked, even while the
            // pop is pending.
            getFragmentManager().popBackStack();
        } else {
            setDataInView();
        }
        lockDrawerLayout();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setDataInView() {
        if (user != null) {
            // URLs of 0 or 1 characters count as absent and show PERSON_UNKNOWN without any load.
            if (user.getAvatarUrl() != null && user.getAvatarUrl().length() > 1) {
                animation.start();
                // The cache key is the URL plus PHOTO_USER_SUFFICS_BIG, so the big image is cached
                // under its own key.
                startBitmapLoader(user.getAvatarUrl(), user.getAvatarUrl() + PHOTO_USER_SUFFICS_BIG);
            } else {
                imageMain.setImageBitmap(PERSON_UNKNOWN);
            }
            name.setText(user.getUserName());
            ratingBar.setRating(user.getRating());
            awayOnKM.setText(DistanceUtil.getDistance(getActivity(), user.getLat(), user.getLng()));
            // Under 10 minutes since last activity shows the active icon; for example 9 gives
            // "active", while 10 gives the days-ago text.
            if (DateUtil.getLastActiveMinutsAgo(user.getLastActiveAt()) < 10) {
                active.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_active, 0, 0, 0);
                active.setText(getString(R.string.active));
            } else {
                active.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_active_not, 0, 0, 0);
                active.setText(DateUtil.getDaysAgo(user.getLastActiveAt()));
            }
            // A null description or the NULL literal (any case) is skipped, leaving the layout's
            // own text.
            if (user.getDescription() != null && !user.getDescription().equalsIgnoreCase(NULL)) {
                description.setText(user.getDescription());
            }
        }
    }


    @Override
    protected void initializeToolBar(ToolBarCustom toolBar) {
        toolBar.clearToolBar();
        // The title is empty when no user was found.
        toolBar.setTitle(user == null ? "" : user.getUserName());
        toolBar.setDrawerIndicator(false);
    }

    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
    }

    @Override
    protected void setImageLoader(Bitmap data) {
        // The animation stops even when the load returned null, leaving the placeholder background
        // visible.
        animation.stop();
        if (data != null) {
            imageMain.setImageBitmap(data);
        }
    }
}
