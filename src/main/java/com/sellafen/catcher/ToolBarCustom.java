/*
 * Wraps a toolbar layout so screens can set its title, logo, subtitle, badges and action views
 * through one object. The constructor looks up the child views once in rootView;
 * initializeStepSecond later supplies the drawer toggle and action bar, which setDrawerIndicator
 * and getActionBar depend on. Screens usually call clearToolBar to reset the shared state, then
 * one of the setTitle or show calls to build their own header.
 */
package com.sellafen.catcher;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ToolBarCustom {
    /**
     * Loaded once when the class is loaded, so App.getInstance() must already be usable by then.
     */
    private static final String EMPTY = App.getInstance().getResources().getString(R.string.empty);

    private View rootView;
    private Toolbar toolbar;
    private ImageView titleImage;
    private TextView titleText, titleSubText;
    private ImageView titleImageUserIsVerified;
    private TextView customAction;
    private ImageView refreshImage;
    private ImageView menuImage;
    private ActionBar actionBar;
    private ActionBarDrawerToggle drawerToggle;

    public ToolBarCustom(Toolbar toolbar, View rootView) {
        this.rootView = rootView;
        this.toolbar = toolbar;

        // Views are found in rootView, not in toolbar; an id missing from that layout yields null,
        // which only hideMenu and showMenu() check for.
        titleImage = (ImageView) rootView.findViewById(R.id.toolbar_image_title);
        titleText = (TextView) rootView.findViewById(R.id.toolbar_text_title);
        titleSubText = (TextView) rootView.findViewById(R.id.toolbar_text_subtext);
        titleImageUserIsVerified = (ImageView) rootView.findViewById(R.id.toolbar_image_user_verified);
        customAction = (TextView) rootView.findViewById(R.id.toolbar_text_custom_action);
        refreshImage = (ImageView) rootView.findViewById(R.id.toolbar_image_refresh);
        menuImage = (ImageView) rootView.findViewById(R.id.toolbar_image_menu);

    }

    /**
     * Until this runs, drawerToggle and actionBar stay null, so setDrawerIndicator throws and
     * getActionBar returns null.
     */
    public void initializeStepSecond(ActionBarDrawerToggle drawerToggle, ActionBar actionBar) {
        this.drawerToggle = drawerToggle;
        this.actionBar = actionBar;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    /**
     * clear the title and hide all other toolbar views, then show the toolbar
     */
    public void clearToolBar() {
        // Also undoes what the setTitle overloads leave behind: the active-state drawable, and a
        // title listener that setTitle never removes on its own.
        titleText.setText(EMPTY);
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        titleText.setOnClickListener(null);
        titleImage.setVisibility(View.INVISIBLE);
        customAction.setVisibility(View.INVISIBLE);
        customAction.setText(EMPTY);
        // These use GONE and free their space, while the logo and custom action stay INVISIBLE and
        // keep theirs; their click listeners stay attached.
        refreshImage.setVisibility(View.GONE);
        menuImage.setVisibility(View.GONE);
        titleImageUserIsVerified.setVisibility(View.GONE);
        titleSubText.setVisibility(View.GONE);

        showToolBar();
    }

    /**
     * show only logo
     */
    public void showImage() {
        titleText.setText(EMPTY);
        titleImage.setVisibility(View.VISIBLE);
    }

    /**
     * show text in toolbar
     */
    public void setTitle(String textTitle) {
        setTitle(textTitle, null);
    }

    /**
     * show text in toolbar
     *
     * @param onClickListener if you want to clickable title
     */
    public void setTitle(String textTitle, View.OnClickListener onClickListener) {
        titleText.setText(textTitle);

        // A null listener keeps one set earlier, so a clickable title stays clickable until
        // clearToolBar.
        if (onClickListener != null) {
            titleText.setOnClickListener(onClickListener);
        }

        titleImage.setVisibility(View.INVISIBLE);
    }

    public int getToolBarHeight() {
        // Measures rootView, not toolbar; this is 0 before the first layout pass.
        return rootView.getHeight();
    }

    public void setTitle(String textTitle, View.OnClickListener onClickListener, boolean isVerified, boolean isUserActive, String subText, View.OnClickListener menuClick) {
        titleText.setText(textTitle);

        if (onClickListener != null) {
            titleText.setOnClickListener(onClickListener);
        }

        titleImage.setVisibility(View.INVISIBLE);

        if (isUserActive) {
            titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_active, 0, 0, 0);
        } else {
            titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_active_not, 0, 0, 0);
        }

        // Subtitle and menu appear together, and only for an unverified user with a non-empty
        // subtitle; for example isVerified true with subText "sold" hides both and shows the
        // verified badge instead.
        if (subText != null && subText.length() > 0 && !isVerified) {
            titleSubText.setVisibility(View.VISIBLE);
            titleSubText.setText(subText);
            showMenu(menuClick);
        } else {
            menuImage.setVisibility(View.GONE);
            titleSubText.setVisibility(View.GONE);
        }

        if (isVerified) {
            titleImageUserIsVerified.setVisibility(View.VISIBLE);
        } else {
            titleImageUserIsVerified.setVisibility(View.GONE);
        }
    }

    /**
     * show custom action in toolbar
     */
    public TextView showCustomAction(String textTitle, View.OnClickListener onClickListner) {
        customAction.setText(textTitle);
        customAction.setVisibility(View.VISIBLE);
        customAction.setOnClickListener(onClickListner);

        // Returned so the caller can restyle the action view directly.
        return customAction;
    }

    public void showRefresh(View.OnClickListener onClickListener) {
        refreshImage.setVisibility(View.VISIBLE);
        refreshImage.setOnClickListener(onClickListener);
    }

    public void showMenu(View.OnClickListener onClickListener) {
        menuImage.setVisibility(View.VISIBLE);
        menuImage.setOnClickListener(onClickListener);
    }

    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolBar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void setDrawerIndicator(boolean val) {
        drawerToggle.setDrawerIndicatorEnabled(val);
    }

    public void hideMenu() {
        // Unlike showMenu(OnClickListener), these tolerate a missing menu view and leave its
        // listener as it is.
        if (menuImage != null) {
            menuImage.setVisibility(View.GONE);
        }
    }

    public void showMenu() {
        if (menuImage != null) {
            menuImage.setVisibility(View.VISIBLE);
        }
    }
}
