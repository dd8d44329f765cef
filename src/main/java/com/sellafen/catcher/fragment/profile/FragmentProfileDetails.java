/*
 * Shows the current user's profile (avatar, name, rating and description), all read from the
 * DataHolder's current user. When arguments are present, the data is shown at once and the
 * arguments are cleared. Otherwise, with a connection, the profile is requested through the
 * service and shown when RC_API_GET_USER_PROFILE comes back; offline, the cached user is shown.
 * The avatar loads through startBitmapLoader while a frame animation plays behind the image, and
 * setImageLoader stops it. Back, by key or by onBackPressed, replaces the screen with
 * FragmentTestNormalItem.
 */
package com.sellafen.catcher.fragment.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.login.AuthentificateFragment;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.User;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

/**
 * Fragment for show profile of the current user.
 */
public class FragmentProfileDetails extends BaseFragment {

    private TextView name;
    private TextView description;
    private RatingBar ratingBar;
    private ImageView imageMain;
    /**
     * Taken from the image view's background; started only when an avatar is loaded and stopped in
     * setImageLoader.
     */
    private AnimationDrawable animation;


    @Override
    public void onDestroy() {
        rootView=null;
        name=null;
        description=null;
        ratingBar=null;
        // Clearing the drawable before dropping the reference detaches the shown bitmap from the
        // view.
        if(imageMain!=null)imageMain.setImageDrawable(null);
        imageMain=null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fr_profile_detail, container, false);

        imageMain =(ImageView)rootView.findViewById(R.id.fr_profile_detail_img_view_main);

        // The loading animation sits in the background layer, so the avatar set as the image later
        // is drawn over it.
        imageMain.setBackgroundResource(R.drawable.loading_big_anim);
        animation= (AnimationDrawable) imageMain.getBackground();

        name=(TextView)rootView.findViewById(R.id.fr_profile_detail_tv_name);
        ratingBar=(RatingBar)rootView.findViewById(R.id.fr_profile_detail_ratingBar);
        description=(TextView)rootView.findViewById(R.id.fr_profile_detail_tv_description);



        if(getArguments()!=null){
            setDataInView();
            getArguments().clear();
        }else if(isInternetConnection()){
            // Request the current user from the server
            Intent intent= App.getInstance().getNormalIntentForService();
            // The profile is shown only when the service answers, through onReciverCallBack.
            sendService(RC_API_GET_USER_PROFILE,intent);
        }else{
            setDataInView();
        }

        lockDrawerLayout();

        return super.onCreateView(inflater, container, savedInstanceState);

    }


    private void setDataInView(){
        User user= DataHolder.getInstance().getCurrentUser();
        if(user !=null){
            // An avatar URL of one character or less counts as absent and shows PERSON_UNKNOWN
            // without starting the animation.
            if(user.getAvatarUrl()!=null && user.getAvatarUrl().length()>1){
                animation.start();
                startBitmapLoader(user.getAvatarUrl(),user.getAvatarUrl());
            }else{
                imageMain.setImageBitmap(PERSON_UNKNOWN);
            }
            name.setText(user.getUserName());
            ratingBar.setRating(user.getRating());
            // A null description, one equal to NULL ignoring case, or one that is blank after
            // trimming all show the add-description prompt.
            if(user.getDescription()==null || user.getDescription().equalsIgnoreCase(NULL) || user.getDescription().trim().length()<=0){
                description.setText(App.getInstance().getResources().getString(R.string.add_description));
            }else{
                description.setText(user.getDescription());
            }

        }else{
            // With no current user there is nothing to show, so the session is logged out and the
            // login screen replaces this one.
            logOut();
            replaceMainFragment(new AuthentificateFragment(),false);
            sendMessageToast(getString(R.string.server_connection_failed));
        }

    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolbar) {
        toolbar.clearToolBar();
        toolbar.setTitle(getString(R.string.profile));
        toolbar.setDrawerIndicator(true);
        // The edit action opens the editor with no arguments.
        toolbar.showCustomAction(getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceMainFragment(new FragmentProfileEditNew(), true);
            }
        });

        // The drawer is unlocked here, though onCreateView locked it earlier.
        unLockDrawerLayout();

    }



    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
    }

    @Override
    protected void setImageLoader(Bitmap data) {
        // The animation stops even when loading failed; a null bitmap leaves the image unset over
        // the stopped animation.
        animation.stop();
        if(data !=null){
            imageMain.setImageBitmap(data);
        }

    }


    @Override
    public void onReciverCallBack(int commandId, Intent data) {
        super.onReciverCallBack(commandId, data);

        switch (commandId){
            case RC_API_GET_USER_PROFILE:
                // The notification drawer is refreshed from the new profile before the views are
                // filled.
                updateNotificationsDrawerFragment();
                setDataInView();

                break;

        }
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        try{
            // A NullPointerException from clearing the stack is only logged, so the replacement
            // below still happens.
            clearAllStack();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        replaceMainFragment(new FragmentTestNormalItem(), false);

        // Returns true after replacing the screen, instead of leaving the back press to the
        // default handling.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getView()!=null){
            // The root view must be focusable and focused to receive key events; only ACTION_UP of
            // the back key is handled, so one press replaces the screen once.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        FragmentProfileDetails.this.replaceMainFragment(new FragmentTestNormalItem(),false);
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
