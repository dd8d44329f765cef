/*
 * A fragment that shows items one at a time as a swipeable card and sends each like or dislike to
 * a background service. Online, requestToServer sends RC_API_GET_ITEMS with the saved filters.
 * When that command comes back in onReciverCallBack, restartLoader runs ItemPreviewAsync, which
 * reads the items from DataHolder off the main thread. onLoadFinished stores the array in
 * currentData, and setCurrentData binds the entry at counter and then advances counter. Swipes
 * reported by Mover, the yes and no buttons, and the redo button all change counter, tempItem and
 * skipThisItemForRedo, so these fields must stay consistent with one another. On creation,
 * notification arguments can also open another screen.
 */
package com.sellafen.catcher.fragment.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.AppPreferences;
import com.sellafen.catcher.ImageViewerActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.FragmentUserDetails;
import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.fragment.dialogues.DialogRating;
import com.sellafen.catcher.fragment.dialogues.DialogReport;
import com.sellafen.catcher.fragment.push.FragmentCatchBuyer;
import com.sellafen.catcher.fragment.push.FragmentCatchSeller;
import com.sellafen.catcher.fragment.push.FragmentItemBought;
import com.sellafen.catcher.fragment.sell.FragmentSellListItemSold;
import com.sellafen.catcher.fragment.settings.FragmentSettings;
import com.sellafen.catcher.fragment.tutorials.DialogTutorial;
import com.sellafen.catcher.gui.OctagonImageView;
import com.sellafen.catcher.gui.PostReportInterface;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.ui.controller.ItemBuyDetailsFrameNews;
import com.sellafen.catcher.ui.controller.Mover;
import com.sellafen.catcher.ui.controller.OnLikeDislike;
import com.sellafen.catcher.ui.controller.OnProcentPositionElement;
import com.sellafen.catcher.utils.MenuDialogueHelper;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

/**
 * Loader callbacks deliver Item arrays built by ItemPreviewAsync. One loader id is reused, so only
 * the latest load feeds currentData.
 */
public class FragmentTestNormalItem extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Item[]> {


    /**
     * Widest rotation step, in degrees, that is applied in one update. With a current rotation of
     * 2.0, a target of 9.0 is applied because it lies between -5.5 and 9.5, but a target of 10.0
     * is ignored.
     */
    private static final float  FREE_SPACE      = 7.5f;
    private static final float  ALFA_ZERO       = 0.0f;
    /**
     * Divisor that turns a swipe percentage into an overlay alpha, so 40 becomes 0.4.
     */
    private static final int    ONE_HANGRED     = 100;
    /**
     * Smallest rotation change the touch path applies. With a current rotation of 3.0, a target of
     * 3.3 is ignored and 3.5 is applied, which avoids jitter from tiny moves.
     */
    private static final float   DELTA_ROTATE    = 0.4f;


    // [START] rootView Item
    private OctagonImageView imgUser;

    private TextView         tvUserName;
    private RatingBar rate;

    private LinearLayout btnYes;
    private LinearLayout btnNo;
    private LinearLayout linearLayotNoData;
    private LinearLayout linearLayotController;

    private ImageView likeImage;
    private ImageView dislikeImage;

    private ImageView searchingImgView;
    private ImageView redoSwipeImgView;
    private FrameLayout searching;
    private AnimationDrawable searchingAnimation;

    private FrameLayout element;

    private Button btnFilter;
    // [END] rootView Item

    private Item[] currentData;
    /**
     * Item shown on the card, or null before the first bind. Like, dislike, report and the click
     * handlers all act on it.
     */
    protected Item tempItem;
    /**
     * Index in currentData of the next item to show. Once an item is bound the index is
     * incremented, so the visible item sits at counter - 1. For example, after index 2 is shown
     * counter is 3; redo sets it to 1, binds index 1, and leaves it at 2.
     */
    private int counter;
    /**
     * Alpha most recently given to the like or dislike overlay.
     */
    private float alpha;

    // [START] MOVER STUFF
    private ItemBuyDetailsFrameNews itemBuyDetailsFrame;

    /**
     * Frame that Mover drags; it is also passed to ItemBuyDetailsFrameNews. Tutorials disable it
     * and their end runnable enables it again.
     */
    private FrameLayout rootFrameMover;
    private Mover       mover;
    // [END] MOVER STUFF

    private int  idLoader = 100001;

    /**
     * Toggled by addSwipedLast and set by redo. While it is true, the next swipe does not replace
     * DataHolder's last swiped item.
     */
    private boolean skipThisItemForRedo = false;


    /**
     * Position callbacks from Mover. They turn the card and fade the like or dislike overlay as
     * the card moves.
     */
    OnProcentPositionElement onProcentPositionElement = new OnProcentPositionElement() {
        @Override
        public void onMovedItemTouch(int fullProcent, int wayForLikeDislike, float rotate) {
            // Nothing is changed after onDestroy, where element is set to null.
            if (element != null) {
                if (rotate != 0) {
                    float currentRotation = element.getRotation();
                    // A rotation is applied only when it is within FREE_SPACE of the current
                    // rotation and differs from it by more than DELTA_ROTATE.
                    if (rotate < (currentRotation + FREE_SPACE) && rotate > (currentRotation - FREE_SPACE) &&
                            (rotate > (currentRotation + DELTA_ROTATE) || rotate < (currentRotation - DELTA_ROTATE)))
                        element.setRotation(rotate);
                }

                // A positive value means movement toward like and a negative value toward dislike.
                // At zero both overlays keep their alpha.
                if( wayForLikeDislike > 0 ){ // 0->100
                    // On the first like swipe, the card snaps back and the frame is disabled until
                    // the tutorial's end runnable enables it again.
                    if(  AppPreferences.getInstance().isFirstSwipeLike() ){
                        mover.defaultPosition();
                        rootFrameMover.setEnabled(false);
                        rootFrameMover.setClickable(false);
                        showTutorialWithRunnableEnd(DialogTutorial.TutorialType.LIKE_SWIPE);
                    } else {
                        dislikeImage.setAlpha(ALFA_ZERO);
                        // Example: a wayForLikeDislike of 40 gives alpha 0.4 on the like overlay.
                        alpha = (float)wayForLikeDislike/ONE_HANGRED;
                        likeImage.setAlpha(alpha); }

                } else if( wayForLikeDislike < 0 ){
                    if(  AppPreferences.getInstance().isFirstSwipeDisLike() ){
                        mover.defaultPosition();
                        rootFrameMover.setEnabled(false);
                        rootFrameMover.setClickable(false);
                        showTutorialWithRunnableEnd(DialogTutorial.TutorialType.DISLIKE_SWIPE);
                    }else {
                        likeImage.setAlpha(ALFA_ZERO);
                        // The value is negative in this branch, so it is negated. For example, -40
                        // gives -0.4 and then 0.4.
                        alpha = (float)wayForLikeDislike/ONE_HANGRED;
                        alpha*=-1;
                        dislikeImage.setAlpha(alpha); }
                }
            }

        }

        // Called while Mover animates the card by itself. Unlike the touch path, it does not apply
        // the DELTA_ROTATE filter or the first-swipe tutorials.
        @Override
        public void onMovedItemAnimation(int fullProcent, int wayForLikeDislike, boolean isRight, float rotate) {
            if (element != null) {

                if (rotate != 0) {
                    if (rotate < (element.getRotation() + FREE_SPACE) && rotate > (element.getRotation() - FREE_SPACE))
                        element.setRotation(rotate);
                }

                // Overlays change only once the card has moved more than 5 percent either way, so
                // a card close to center keeps its overlays.
                if( fullProcent > 5 || fullProcent < -5 ) {
                    // The side comes from isRight, not from the sign, so the dislike branch
                    // expects a negative wayForLikeDislike and negates it.
                    if (isRight) {
                        dislikeImage.setAlpha(ALFA_ZERO);
                        alpha = (float) wayForLikeDislike / ONE_HANGRED;
                        likeImage.setAlpha(alpha);
                    } else {
                        likeImage.setAlpha(ALFA_ZERO);
                        alpha = (float) wayForLikeDislike / ONE_HANGRED;
                        alpha *= -1;
                        dislikeImage.setAlpha(alpha);
                    }
                }
            }
        }

        @Override
        public void onDefaultState() {
            // Puts the card back upright and hides both overlays.
            if (element != null) {
                element.setRotation(0);
                likeImage.setAlpha(ALFA_ZERO);
                dislikeImage.setAlpha(ALFA_ZERO);
            }
        }
    };

    /**
     * Called by Mover when a like or dislike is committed. Both paths record the item, tell the
     * service and move on to the next card.
     */
    OnLikeDislike onLikeDislike = new OnLikeDislike() {
        @Override
        public void onLikeItem() {
            BaseFragment.setEventClickButto("Like Item");
            if( tempItem != null ) {
                // Must run before setCurrentData, because setCurrentData replaces tempItem with
                // the next item.
                addSwipedLast();
                // Stores the item id locally through EditorDataInSQL before the service call goes
                // out.
                EditorDataInSQL.setItemTemporalLikeId(tempItem.getItemId());
                Intent intent = App.getInstance().getNormalIntentForService();
                intent.putExtra(KEY_ITEM_ID, tempItem.getItemId());
                sendService(RC_API_SET_LIKE, intent);
                setCurrentData();
            }
        }

        @Override
        public void onDislikeItem() {
            BaseFragment.setEventClickButto("Dislike Item");
            if( tempItem != null ) {
                addSwipedLast();
                EditorDataInSQL.setItemTemporalLikeId(tempItem.getItemId());
                Intent intent = App.getInstance().getNormalIntentForService();
                intent.putExtra(KEY_ITEM_ID, tempItem.getItemId());
                sendService(RC_API_SET_DISLIKE, intent);
                setCurrentData();
            }
        }

        @Override
        public void onDefaultState() {}
    };

    private DialogInterface.OnClickListener menuDialogueListener = new DialogInterface.OnClickListener() {

        // The which index follows the order of the home_drop_down_menu array.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {

                case 0: //Report Inappropriate
                    DialogReport dialogReport = new DialogReport(getActivity(), postReport);
                    if (!dialogReport.isShowing())
                        dialogReport.show();
                    break;


                case 1: //Report a bug
                    // Uses the same dialog class as case 0, but with postBug and the bug-report
                    // title.
                    DialogReport dialogReportBug = new DialogReport(getActivity(), postBug,getString(R.string.report_a_bug));
                    if (!dialogReportBug.isShowing())
                        dialogReportBug.show();
                    break;

                case 2: // open a conversation
                    Intent intent = App.getInstance().getNormalIntentForService();
                    // The reply comes back as RC_API_GET_CHAT_BOT in onReciverCallBack, which
                    // opens the chat.
                    sendService(RC_API_GET_CHAT_BOT, intent);
                    break;
            }
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toolbar view's height is passed to MenuDialogueHelper along with the menu
            // strings.
            AlertDialog dialog = MenuDialogueHelper.getMenuDialogue(getActivity(), getStringArray(R.array.home_drop_down_menu),
                    menuDialogueListener, null, v.getHeight());
            dialog.setCanceledOnTouchOutside(true);
            if (!dialog.isShowing())
                dialog.show();
        }
    };


    /**
     * Used by the inappropriate-content report. It sends the report body for tempItem as
     * RC_API_POST_ABUSES, and does nothing when no item is shown.
     */
    PostReportInterface postReport = new PostReportInterface() {
        @Override
        public void postReportUnappropriate(String body) {
            if( tempItem != null ){
                Intent intent = App.getInstance().getNormalIntentForService();
                intent.putExtra(KEY_ITEM_ID,  tempItem.getItemId());
                intent.putExtra(KEY_BODY,           body);
                sendService(RC_API_POST_ABUSES, intent);
            }
        }

        @Override
        public void dismiss() {

        }
    };


    /**
     * Clears the drawables before dropping the references. It relies on onCreateView having
     * assigned imgUser, likeImage, dislikeImage and searchingImgView.
     */
    @Override
    public void onDestroy() {
        rootView = null;

        imgUser.setImageDrawable(null);
        imgUser = null;

        btnYes = null;
        btnNo = null;
        tvUserName = null;
        rate = null;

        itemBuyDetailsFrame = null;

        tempItem = null;

        mover = null;
        rootFrameMover = null;
        linearLayotController = null;

        likeImage.setImageDrawable(null);
        likeImage = null;

        dislikeImage.setImageDrawable(null);
        dislikeImage = null;

        searchingImgView.setImageDrawable(null);
        searchingImgView = null;
        searching = null;
        element = null;
        btnFilter = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no item is shown, the toolbar menu stays hidden, because the report menu needs
        // tempItem.
        if( tempItem == null )
            if( getToolBar() != null )
               getToolBar().hideMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenName = "Home";

        // When the stored previous version differs from the current one, it is updated before the
        // rating dialog is shown, so the dialog appears once per version change.
        if( (AppPreferences.getInstance().getPreviousVersion() !=
                AppPreferences.getInstance().getAppVersion()) ) {
            AppPreferences.getInstance().setPreviousVersion();
            DialogRating dialog = new DialogRating(getActivity());
            dialog.show();
        }

        rootView = inflater.inflate(R.layout.fragment_test_normal, container, false);
        rootView.setClickable(false);

        setColorStatusBar(getResources().getColor(R.color.status_bar_color));

        searching = (FrameLayout)           rootView.findViewById(R.id.fr_item_buy_imgView_searching);
        searchingImgView = (ImageView)      rootView.findViewById(R.id.fr_item_buy_imgView_searching_animation);
        // The background is set here so that the cast below gets an AnimationDrawable. A different
        // drawable type would throw ClassCastException.
        searchingImgView.setBackgroundResource(R.drawable.loading_small_anim);
        searchingAnimation = (AnimationDrawable) searchingImgView.getBackground();

        redoSwipeImgView    = (ImageView) rootView.findViewById(R.id.fr_item_buy_redo_swipe);
        // Hidden until setCurrentData finds a last swiped item in DataHolder.
        redoSwipeImgView.setVisibility(View.INVISIBLE);

        redoSwipeImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentData is null while the next batch is asked for, so the button does
                // nothing until it has come.
                if( tempItem != null && currentData != null ){
                    // Steps back two places: one past the item on screen, and one more to the item
                    // before it.
                    counter = counter - 2;
                    Item temp = DataHolder.getInstance().getItemOnId(currentData[counter].getItemId());
                    // The restored item is removed from the local wish list every time. The server
                    // is asked to delete it only when the DataHolder copy has a positive like id.
                    EditorDataInSQL.deleteFromWishList(currentData[counter].getItemId());
                    if( temp != null && temp.getLikeId() > 0 ){
                        Intent intent = App.getInstance().getNormalIntentForService();
                        intent.putExtra(KEY_LIKE_ID, temp.getLikeId());
                        sendService(RC_API_DELETE_FROM_WISLIST, intent);
                    }

                    redoSwipeImgView.setVisibility(View.INVISIBLE);
                    // Clearing the last swiped item stops a second redo. Setting the flag makes
                    // the restored item's next swipe skip recording and clear the flag.
                    DataHolder.getInstance().cleanLastSwipedItem();
                    skipThisItemForRedo = true;
                    setCurrentData();
                }
            }
        });

        linearLayotNoData    = (LinearLayout) rootView.findViewById(R.id.fr_item_buy_linearLayoun_noData);
        linearLayotController = (LinearLayout) rootView.findViewById(R.id.fr_normal_item_panel_controller);

        btnYes = (LinearLayout) rootView.findViewById(R.id.fr_item_buy_linear_yes);
        btnNo  = (LinearLayout) rootView.findViewById(R.id.fr_item_buy_linear_no);

        imgUser = (OctagonImageView)rootView.findViewById(R.id.fr_item_buy_imgView_seller_image);
        tvUserName = (TextView)rootView.findViewById(R.id.fr_item_buy_tv_seller_name);
        btnFilter = (Button)rootView.findViewById(R.id.fr_item_buy_new_settings);

        rate = (RatingBar)rootView.findViewById(R.id.fr_item_buy_ratingBar_seller);

        likeImage = (ImageView)rootView.findViewById(R.id.fr_item_buy_new_imgView_like);
        dislikeImage = (ImageView)rootView.findViewById(R.id.fr_item_buy_new_imgView_dislike);

        // A single listener handles these views and the main image, and chooses the action by view
        // id.
        btnYes.setOnClickListener(onClick);
        btnNo.setOnClickListener(onClick);
        imgUser.setOnClickListener(onClick);
        tvUserName.setOnClickListener(onClick);

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSettings fragment = new FragmentSettings();
                Bundle args = new Bundle();
                // The settings screen is opened with KEY_SETTINGS_SHOW_DONE set to true and
                // replaces this fragment using the enter and exit animations.
                args.putBoolean(KEY_SETTINGS_SHOW_DONE, true);
                fragment.setArguments(args);
                replaceMainFragment(fragment, false, R.anim.enter, R.anim.exit);
            }
        });

        // initializeToolBar calls unLockDrawerLayout.
        lockDrawerLayout();

        rootFrameMover = (FrameLayout)rootView.findViewById(R.id.frame_mover_new_root);
        element = (FrameLayout)rootView.findViewById(R.id.frame_mover_new_element);

        // The mover must exist before openScreenFromNotification runs and before any data is bound, because the
        // callbacks and ItemBuyDetailsFrameNews both use it.
        mover = new Mover(rootFrameMover, element);
        // Both listeners are attached before any card is bound, so the first drag already reports
        // to this fragment.
        mover.setOnLikeDislike(onLikeDislike);
        mover.setOnProcentPositionElement(onProcentPositionElement);

        // Shares rootFrameMover and mover, so the item details live inside the draggable frame.
        itemBuyDetailsFrame = new ItemBuyDetailsFrameNews(getActivity(), rootFrameMover, mover);

        // Runs before the data request, so a notification can replace this fragment at once.
        openScreenFromNotification();

        // Online, the server refresh comes first and the loader runs when RC_API_GET_ITEMS
        // returns. Offline, the loader reads whatever DataHolder already holds.
        if( isInternetConnection()) {
            requestToServer();
        } else {
            currentData = null;
            restartLoader();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Unlike showTutorial, this version has an end runnable that enables the mover frame again and
     * resets the card. Swipe tutorials use it because the swipe callbacks disable the frame.
     */
    private void showTutorialWithRunnableEnd(DialogTutorial.TutorialType tutorialType) {
        if( mover != null && tutorialType != null && getActivity() != null){
            DialogTutorial dialog = new DialogTutorial(getActivity(), tutorialType, mover);
            if( dialog != null ) {
                dialog.setRunnableEnd(new Runnable() {
                    @Override
                    public void run() {
                        if( rootFrameMover != null ) {
                            rootFrameMover.setEnabled(true);
                            rootFrameMover.setClickable(true);
                        }
                        if( mover != null )
                            mover.defaultPosition();
                    }
                });
                dialog.show();
            }
        }
    }


    /**
     * The flag alternates. A call that records the item sets it, and the next call only clears it.
     * Starting from false, the first, third and fifth swipes are recorded.
     */
    private void addSwipedLast() {
        if( !skipThisItemForRedo ) {
            DataHolder.getInstance().setLastSwipedItem(tempItem);
            skipThisItemForRedo = true;
        } else {
            skipThisItemForRedo = false;
        }
    }

    /**
     * A detached fragment has no activity, so nothing is loaded. forceLoad is needed because
     * AsyncTaskLoader does not start loading by itself.
     */
    private void restartLoader() {
        if (getActivity() != null){
            getLoaderManager().destroyLoader(idLoader);
            getLoaderManager()
                    .restartLoader(idLoader, null, this)
                    .forceLoad();
        }
    }

    /**
     * Sets up the toolbar with image, drawer indicator and report menu, and unlocks the drawer
     * that onCreateView locked.
     */
    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        toolBarCustom.clearToolBar();
        toolBarCustom.showImage();
        toolBarCustom.setDrawerIndicator(true);
        toolBarCustom.showMenu(menuClickListener);
        unLockDrawerLayout();
    }


    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
        getLoaderManager().destroyLoader(idLoader);
    }

    @Override
    public Loader<Item[]> onCreateLoader(int id, Bundle args) {
        // A new loader is built for each restart; it reads items for the current user and filters.
        return new ItemPreviewAsync( getActivity());
    }


    @Override
    public void onLoadFinished(Loader<Item[]> loader, Item[] data) {
        // With a last swiped item present, counter starts at 1, so the first bind shows index 1.
        // For example, a batch of 5 shows indices 1 to 4.
        if( DataHolder.getInstance().getLastSwipedItem() == null )
            counter = 0;
        else
            counter = 1;
        currentData = data;
        setCurrentData();
    }

    /**
     * Hides the loading overlay only when it is visible, and stops its animation.
     */
    private void stopAnimation(){
        if( searching.getVisibility() == View.VISIBLE )
            searching.setVisibility(View.GONE);
        if( searchingAnimation != null )
            searchingAnimation.stop();
    }

    /**
     * Clearing currentData first makes redo and setCurrentData treat the screen as empty until the
     * new batch loads. The request carries distance, category, used, new and both price limits.
     */
    private void requestToServer() {
        currentData = null;
        if (searching.getVisibility() == View.GONE || searching.getVisibility() == View.INVISIBLE)
            searching.setVisibility(View.VISIBLE);
        if (searchingAnimation != null)
            searchingAnimation.start();

        if (getToolBar() != null)
            getToolBar().hideMenu();

        Intent intent = App.getInstance().getNormalIntentForService();
        intent.putExtra(KEY_SETTING_DISTANCE,   AppPreferences.getInstance().getSettingsDistance());
        intent.putExtra(KEY_SETTING_CATEGORY_FILTER,  AppPreferences.getInstance().getSettingsCategoryFilter());
        intent.putExtra(KEY_SETTING_IS_USED,     AppPreferences.getInstance().getSettingsIsStateUsed());
        intent.putExtra(KEY_SETTING_IS_NEW,      AppPreferences.getInstance().getSettingsIsStateNew());
        intent.putExtra(KEY_SETTING_PRICE_MIN,      AppPreferences.getInstance().getSettingsPriceMin());
        intent.putExtra(KEY_SETTING_PRICE_MAX,      AppPreferences.getInstance().getSettingsPriceMax());
        sendService(RC_API_GET_ITEMS, intent);
    }


    /**
     * Allows one automatic re-request when the server answers RC_API_GET_ITEMSRESET. A non-empty
     * batch in setCurrentData clears it again.
     */
    private boolean alreadyReset = false;
    /**
     * Shows the item at counter and advances counter. A null or empty batch shows the no-data
     * layout. When the index passes the end, a new batch is requested online, or the no-data
     * layout is shown offline.
     */
    @SuppressLint("DefaultLocale")
    private void setCurrentData(){

        updateNotificationsDrawerFragment();
        if (currentData == null || currentData.length == 0) {
            showNoDataLayout();
        } else {

            stopAnimation();
            alreadyReset = false;
            if (getToolBar() != null)
                getToolBar().showMenu();

            linearLayotNoData.setVisibility(View.INVISIBLE);
            rootFrameMover.setVisibility(View.VISIBLE);
            linearLayotController.setVisibility(View.VISIBLE);

            // all loaded items shown: fetch a new batch if possible
            if( counter >= currentData.length) {
                // Example: a batch of 10 has shown indices 0 to 9, so counter is 10 and a new
                // batch is needed.
                if (isInternetConnection())
                    requestToServer();
                else
                    showNoDataLayout();
            } else {
                // A null entry binds nothing and leaves counter in place, so the next call reads
                // the same index.
                tempItem = currentData[counter];
                if (tempItem != null) {

                    if( DataHolder.getInstance().getLastSwipedItem() != null )
                        redoSwipeImgView.setVisibility(View.VISIBLE);
                    else
                        redoSwipeImgView.setVisibility(View.GONE);


                    itemBuyDetailsFrame.setOnClickImgMain(onClick);

                    // Div main content Item
                    itemBuyDetailsFrame.onBindViewHolder(tempItem);
                    // The old bitmap is cleared after binding so the previous item's photo does
                    // not stay on screen while the new one loads.
                    itemBuyDetailsFrame.getImageMain().setImageBitmap(null);
                    itemBuyDetailsFrame.getImageMain().destroyDrawingCache();

                    // Seller avatar
                    imgUser.setImageBitmap(null);
                    imgUser.destroyDrawingCache();

                    if( tempItem.getMainPhoto() != null && tempItem.getMainPhoto().getImageUrl() != null){
                        itemBuyDetailsFrame.startAnimation();
                        // The width is passed for both sides, so the main photo is loaded square.
                        // The cache key is the photo id plus the big-photo suffix.
                        int w = itemBuyDetailsFrame.getImageMain().getWidth();
                        LoaderCacheImage.
                                loadImageCr(itemBuyDetailsFrame.getImageMain(),
                                        tempItem.getMainPhoto().getImageUrl(),
                                        tempItem.getMainPhoto().getPhotoId() + PHOTO_ITEM_SUFFICS_BIG,
                                        w, w);
                    }

                    // The avatar is loaded only when the URL has more than one character;
                    // otherwise the default small person bitmap is used.
                    if( tempItem.getUser() != null &&
                            tempItem.getUser().getAvatarUrl() != null &&
                                tempItem.getUser().getAvatarUrl().length() > 1) {

                        // The smaller side sets the size. For example, a 120 by 100 view gives
                        // 100.
                        int avatarSize = (imgUser.getWidth() > imgUser.getHeight()) ? imgUser.getHeight() : imgUser.getWidth();
                        LoaderCacheImage.loadImageCr(imgUser,
                                tempItem.getUser().getAvatarUrl(),
                                    tempItem.getUser().getAvatarUrl(),
                                        avatarSize, imgUser.getStroleColor(), imgUser.getStrokeWidth());
                    } else {
                        imgUser.setImageBitmap(PERSON_UNKNOWN_SMALL);
                    }

                    tvUserName.setText( tempItem.getUser().getUserName().toUpperCase());
                    rate.setVisibility(View.VISIBLE);
                    rate.setRating(tempItem.getUser().getRating());

                    // Incremented only after a successful bind, so counter then points one past
                    // the visible item.
                    counter++;
                }
            }
        }
    }
    /**
     * The opposite of the data branch in setCurrentData: it hides the card and controls, shows the
     * no-data layout and hides the menu.
     */
    @Override
    protected void showNoDataLayout() {
        if( getToolBar() != null )
            getToolBar().hideMenu();

        stopAnimation();
        linearLayotController.setVisibility(View.INVISIBLE);
        rootFrameMover.setVisibility(View.INVISIBLE);
        linearLayotNoData.setVisibility(View.VISIBLE);
    }
    /**
     * Used by the button paths. It does not disable the mover frame, so no end runnable is needed.
     */
    private void showTutorial(DialogTutorial.TutorialType tutorialType) {
        if( mover != null && tutorialType != null){
            DialogTutorial dialog = new DialogTutorial(getActivity(), tutorialType, mover);
            if( dialog != null )
                dialog.show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Item[]> loader) {

    }



    /**
     * The main image and the item info open the photo viewer when the item has photos. The avatar
     * and name open the seller's details.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.fr_item_buy_new_imgView_main_image:
                case R.id.fr_item_buy_frameLayout_itemInfo:
                    if( tempItem != null && tempItem.getPhotos() != null && tempItem.getPhotos().length > 0 ) {
                        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                        intent.putExtra(KEY_ITEM_ID, tempItem.getItemId());
                        startActivity(intent);
                    }
                    break;

                case R.id.fr_item_buy_imgView_seller_image:
                case R.id.fr_item_buy_tv_seller_name:
                    if( tempItem != null && tempItem.getUser() != null){
                        FragmentUserDetails fragmentUser = new FragmentUserDetails();
                        Bundle argsUser = new Bundle();
                        argsUser.putLong(KEY_USER_ID, tempItem.getUser().getUserId());
                        fragmentUser.setArguments(argsUser);
                        addFragment(fragmentUser);
                    }
                    break;


                case R.id.fr_item_buy_linear_no:
                    // While the first-press flag is set, the tutorial is shown instead of the
                    // dislike animation.
                    if( !AppPreferences.getInstance().isFirstPressDisLike() )
                        mover.onDislikeAnimation();
                    else
                        showTutorial(DialogTutorial.TutorialType.DISLIKE_PRESS);
                    break;

                case R.id.fr_item_buy_linear_yes:
                    if( !AppPreferences.getInstance().isFirstPressLike() )
                        mover.onLikeAnimation();
                    else
                        showTutorial(DialogTutorial.TutorialType.LIKE_PRESS);
                    break;

            }
        }
    };


    /**
     * RC_API_GET_ITEMS starts the loader that reads the fresh batch. RC_API_GET_CHAT_BOT opens the
     * returned conversation in place of this screen.
     */
    @Override
    public void onReciverCallBack(int command, Intent data) {
        super.onReciverCallBack(command, data);
        switch (command) {
            // The first reset triggers one more request; a second reset before any data arrives
            // shows the no-data layout.
            case RC_API_GET_ITEMSRESET:
                if( !alreadyReset ) {
                    alreadyReset = true;
                    requestToServer();
                } else
                    showNoDataLayout();
                break;
            case RC_API_GET_ITEMS:
                restartLoader();
                break;
            case RC_API_GET_CHAT_BOT:
                // A missing extra gives 0 for either id.
                long conversationId = data.getLongExtra(KEY_CONVERSATION_ID, 0L);
                long recipientId    = data.getLongExtra(KEY_USER_ID, 0L);
                FragmentChat chat = getFragmentChat(conversationId, recipientId );
                replaceMainFragment(chat, true);
                break;
            default:
                break;
        }
    }


    /**
     * Reads the notification strings once and parses the ids. A null or non-numeric id, or one
     * outside int range, logs an error and stays 0. Each target screen opens only when its
     * required ids are non-zero.
     */
    private void openScreenFromNotification() {
        Bundle arg = getArguments();

        if( arg != null ){
            String type = arg.getString(KEY_TYPE_ID_NOTIF, null);
            String conversation_id = arg.getString(KEY_CONVERSATION_ID_NOTIF, null);
            String like_id = arg.getString(KEY_LIKE_ID_NOTIF, null);
            String item_id = arg.getString(KEY_ITEM_ID_NOTIF, null);
            String buyer_id = arg.getString(KEY_BUYER_ID_NOTIF, null);
            // Clearing the arguments after reading stops the same notification from opening again
            // when the view is recreated.
            arg.clear();
            // This check is needed because a switch on a null String throws NullPointerException.
            if (type != null ){
                long itemId = 0;
                long conversationId = 0;
                long likeId = 0;
                long buyerId = 0;
                try{
                    itemId = Integer.valueOf(item_id);
                } catch (Exception e){
                    Log.e(e.getMessage(), e.toString());
                }
                try{
                    conversationId = Integer.valueOf(conversation_id);
                } catch (Exception e){
                    Log.e(e.getMessage(), e.toString());
                }
                try{
                    likeId = Integer.valueOf(like_id);
                } catch (Exception e){
                    Log.e(e.getMessage(), e.toString());
                }
                try{
                    buyerId = Integer.valueOf(buyer_id);
                } catch (Exception e){
                    Log.e(e.getMessage(), e.toString());
                }
                // Type 0 opens the chat, 1 the buyer catch, 2 the seller catch, 3 the bought
                // item and 4 the sold item. Any other type does nothing.
                switch (type){
                    // The buyer id goes to the chat as the recipient. It may be 0 if it was
                    // missing.
                    case KEY_NOTIF_CHAT:
                        if( !(conversationId == 0) ){
                            FragmentChat fragment = getFragmentChat(conversationId, buyerId);
                            replaceMainFragment(fragment, true); }
                        break;
                    case KEY_NOTIF_CAUGHT_SELLER:
                        if ( !(itemId == 0) ){
                            FragmentCatchSeller fragment = new FragmentCatchSeller();
                            Bundle args = new Bundle();
                            args.putLong(KEY_ITEM_ID, itemId);
                            args.putLong(KEY_CONVERSATION_ID, conversationId);
                            fragment.setArguments(args);
                            replaceMainFragment(fragment, true);
                        }
                        break;
                    case KEY_NOTIF_CAUGHT_BUYER:
                        // The buyer screen needs both the item id and the like id to be non-zero.
                        if ( !(itemId == 0) && !(likeId == 0) ){
                            FragmentCatchBuyer fragment = new FragmentCatchBuyer();
                            Bundle args = new Bundle();
                            args.putLong(KEY_LIKE_ID, likeId);
                            args.putLong(KEY_ITEM_ID, itemId);
                            fragment.setArguments(args);
                            replaceMainFragment(fragment, true);
                        }
                        break;
                    case KEY_NOTIF_IS_BOUGHT:
                    case KEY_NOTIF_SELL:
                        if ( !(itemId == 0) ){
                            // Both types share the checks and arguments and differ only in the
                            // fragment class.
                            BaseFragment fragment = type.equals(KEY_NOTIF_IS_BOUGHT) ? new FragmentItemBought() : new FragmentSellListItemSold();
                            Bundle args = new Bundle();
                            args.putLong(KEY_ITEM_ID, itemId);
                            args.putLong(KEY_LIKE_ID, likeId);
                            fragment.setArguments(args);
                            replaceMainFragment(fragment, true);
                        }
                        break;
                }
            }
        }
    }



    /**
     * All arguments are passed as strings and parsed later by openScreenFromNotification, so any of them may be
     * null.
     */
    public static FragmentTestNormalItem newInstance(String conversation_id, String like_id, String item_id, String type, String buyer_id) {
        // Stores the values as strings under the notification keys. openScreenFromNotification
        // reads and clears them when the view is created.
        FragmentTestNormalItem fragmentTestNormalItem = new FragmentTestNormalItem();
        Bundle args = new Bundle();
        args.putString(KEY_CONVERSATION_ID_NOTIF, conversation_id);
        args.putString(KEY_LIKE_ID_NOTIF, like_id);
        args.putString(KEY_ITEM_ID_NOTIF, item_id);
        args.putString(KEY_TYPE_ID_NOTIF, type);
        args.putString(KEY_BUYER_ID_NOTIF, buyer_id);
        fragmentTestNormalItem.setArguments(args);

        return fragmentTestNormalItem;
    }

    /**
     * Being a static nested class, it keeps no reference to the fragment, so a load that outlives
     * the view does not hold it.
     */
    static final class ItemPreviewAsync extends AsyncTaskLoader<Item[]> {
        public ItemPreviewAsync(Context context) {
            super(context);
        }

        /**
         * Reads the user id and filters at load time, so a settings change takes effect on the
         * next restartLoader.
         */
        @Override
        public Item[] loadInBackground() {
            // This runs on a background thread. Price filters are not passed here, although the
            // server request sends them.
            return DataHolder.getInstance().getItems(DataHolder.getInstance().getCurrentUserId(),
                    AppPreferences.getInstance().getSettingsIsStateNew(),
                    AppPreferences.getInstance().getSettingsIsStateUsed(),
                    AppPreferences.getInstance().getSettingsCategoryFilter(),
                    AppPreferences.getInstance().getSettingsDistance());
        }
    }

}
