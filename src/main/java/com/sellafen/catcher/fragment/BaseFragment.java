/*
 * Base class for the app's screens. It decodes shared bitmaps, a font and a price string once at
 * class load, logs screen opens and button clicks to Flurry, and forwards requests to the hosting
 * BaseActivity through sendService. A subclass inflates rootView itself and then calls
 * super.onCreateView, which logs the screen, fills the toolbar through the abstract
 * initializeToolBar hook and asks for the block status. Replies come back through
 * onReciverCallBack, which drives one block dialog held in a static field shared by all fragments
 * and passes message codes on to the overridable messageServiceAndStatusResponse. One image at a
 * time is loaded through a fixed loader id, and its result goes to setImageLoader.
 */
package com.sellafen.catcher.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sellafen.catcher.App;
import com.sellafen.catcher.AppPreferences;
import com.sellafen.catcher.BaseActivity;
import com.sellafen.catcher.Log;
import com.sellafen.catcher.MainActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.SwitcherFragment;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.api.DownloadingFiles;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.api.ServerConnect;
import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.gui.PostReportInterface;
import com.sellafen.catcher.model.Category;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.sql.TableColumnDB;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;

import static com.sellafen.catcher.parser.BaseParser.ERROR_JSON;
import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE_ARRAY;
import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public abstract class BaseFragment extends Fragment {
    public static final int LOADING_ANIMATED = R.drawable.loading_big_anim;
    public static final int LOADING_SMALL_ANIMATED = R.drawable.loading_small_anim;
    protected static final String messageInDialogBlock = "Wait...";
    /**
     * These constants are read through App.getInstance() when the class initialises, so the
     * application instance must exist before any subclass is first touched.
     */
    protected static final Typeface GOTHAM_NARROW_MEDIUM = Typeface.createFromAsset(App.getInstance().getAssets(),
            "GothamNarrow-Medium.ttf");
    protected static final String PRICE_IN_EURO = App.getInstance().getResources().getString(R.string.price_in_euro);
    /**
     * Each bitmap is decoded once and shared by every fragment that shows it, so no caller may
     * recycle it or alter it in place.
     */
    public static final Bitmap LOADING = BitmapFactory.decodeResource(App.getInstance().getResources(),
            R.drawable.loading_big);
    public static final Bitmap LOADING_SMALL = BitmapFactory.decodeResource(App.getInstance().getResources(),
            R.drawable.loading_small);
    public static final Bitmap PERSON_UNKNOWN = BitmapFactory.decodeResource(App.getInstance().getResources(),
            R.drawable.person_unknown);
    public static final Bitmap PERSON_UNKNOWN_SMALL = BitmapFactory.decodeResource(App.getInstance().getResources(),
            R.drawable.person_unknown_small);
    public static final Bitmap CATEGORY_ALL = BitmapFactory.decodeResource(App.getInstance().getResources(),
            R.drawable.category_all);
    private static final Field sChildFragmentManagerField;
    private static final String TAG = "BaseFragment";
    /**
     * One dialog for all fragment instances, so a hide sent to any fragment dismisses a dialog
     * that another fragment showed.
     */
    private static volatile ProgressDialog pDialogBlock;

    // Reflective access to the framework's child fragment manager, cleared on detach
    static {
        Field f = null;
        try {
            // If the framework has no field by this name, f stays null and onDetach skips the
            // clearing step.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        sChildFragmentManagerField = f;
    }

    public final String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    private static final String CLICK_BUTTON = "Click Button - %s";

    protected static final String OPEN_SCREEN = "Open Screen - %s";

    protected View rootView;
    /**
     * The id is fixed, so each restartLoader call replaces any pending load and only the last URL
     * and key requested produce a result.
     */
    private int idLoaderBitmap = 100000;
    /**
     * onCreateLoader reads this URL and key when it builds the loader, so both are assigned before
     * restartLoader is called.
     */
    protected String urlBitmapLoader;
    protected String keyBitmap;
    protected String screenName;
    /**
     * Sends the report text to the service under RC_API_POST_BUG; dismiss does nothing.
     */
    protected PostReportInterface postBug = new PostReportInterface() {
        @Override
        public void postReportUnappropriate(String message) {
            Intent intent = App.getInstance().getNormalIntentForService();
            intent.putExtra(KEY_BODY, message);
            sendService(RC_API_POST_BUG, intent);
        }

        @Override
        public void dismiss() {

        }
    };

    protected LoaderManager.LoaderCallbacks<Bitmap> onBitmapLoader = new LoaderManager.LoaderCallbacks<Bitmap>() {
        @Override
        public void onLoaderReset(Loader<Bitmap> loader) {

        }

        // Runs on the main thread and hands the bitmap to the subclass hook; data may be null if
        // the load failed.
        @Override
        public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
            setImageLoader(data);
        }

        // A positive KEY_HEIGHT picks the scaled load; null args (the two-argument
        // startBitmapLoader) or a height of 0 pick the unscaled load.
        @Override
        public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
            if (args != null) {
                int height = args.getInt(KEY_HEIGHT);
                if (height > 0) {
                    return new BitmapLoader(getActivity(), urlBitmapLoader, keyBitmap, height);
                }
            }
            return new BitmapLoader(getActivity(), urlBitmapLoader, keyBitmap);
        }
    };


    /**
     * rootView must already be set by the subclass, or setClickable throws. A clickable root
     * consumes touches, so taps do not reach views of a fragment lying underneath.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (screenName != null)
            setEventOpenScreen(screenName);
        initializeToolBar();
        hideKeyBoard();
        rootView.setClickable(true);
        // Asks the host for the block status each time a view is created.
        sendService(RC_STATUS_BLOCK);
        return rootView;
    }

    public final void initializeToolBar() {
        if (getActivity() instanceof MainActivity) {
            initializeToolBar(getToolBar());
        }
    }

    protected abstract void initializeToolBar(ToolBarCustom toolBar);


    /**
     * Returns null off MainActivity; initializeToolBar calls the abstract hook only under
     * MainActivity, so overrides get a non-null toolbar.
     */
    protected final ToolBarCustom getToolBar() {
        return getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getToolBarCustom() : null;
    }


    /**
     * Any dialog already shown is dismissed and replaced, so at most one is visible. It cannot be
     * cancelled with back, and nothing happens while the fragment is detached.
     */
    protected synchronized void showBlockDialog(String messageDialog) {
        if (getActivity() != null) {
            if (pDialogBlock != null && getActivity() != null) {
                pDialogBlock.dismiss();
            }
            pDialogBlock = new ProgressDialog(getActivity());
            pDialogBlock.setMessage(messageDialog);
            pDialogBlock.setIndeterminate(false);
            pDialogBlock.setCancelable(false);
            pDialogBlock.show();
        }
    }


    protected synchronized void hideBlockDialog() {
        // The dialog is dismissed whether or not this fragment is still attached, and the
        // reference is dropped so that the static field keeps neither it nor its activity.
        if (pDialogBlock != null) {
            pDialogBlock.dismiss();
            pDialogBlock = null;
        }
    }

    /**
     * Hook for subclasses; it receives the KEY_CODE_MESSAGE extra, or 0 when the reply had no
     * intent.
     */
    protected void messageServiceAndStatusResponse(int codeStatus) {

    }


    /**
     * The default only hides the keyboard and returns false; subclasses override it to change back
     * handling.
     */
    public boolean onBackPressed() {
        hideKeyBoard();
        return false;
    }


    protected void unLockDrawerLayout() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).unLockDrawerLayout();
        }
    }

    protected void lockDrawerLayout() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).lockDrawerLayout();
        }
    }

    /**
     * Returns false when the fragment is detached, no connectivity service is available, or no
     * network is active and connected.
     */
    public boolean isInternetConnection() {
        if (getActivity() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * The key is normalised through DownloadingFiles.getKeyFile before it is stored. forceLoad is
     * needed because an AsyncTaskLoader does not start loading on its own. When detached, the
     * fields change but no load starts.
     */
    protected void startBitmapLoader(String urlBitmapLoader, String keyBitmap) {
        this.urlBitmapLoader = urlBitmapLoader;
        this.keyBitmap = DownloadingFiles.getKeyFile(keyBitmap);
        if (getActivity() != null) {
            getLoaderManager().restartLoader(idLoaderBitmap, null, onBitmapLoader).forceLoad();
        }
    }

    /**
     * Same as the two-argument form, but passes the height so that onCreateLoader picks the scaled
     * load.
     */
    protected void startBitmapLoader(String urlBitmapLoader, String keyBitmap, int height) {
        this.urlBitmapLoader = urlBitmapLoader;
        this.keyBitmap = DownloadingFiles.getKeyFile(keyBitmap);
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_HEIGHT, height);
            getLoaderManager().restartLoader(idLoaderBitmap, bundle, onBitmapLoader).forceLoad();
        }
    }

    public void updateUserProfileDrawerFragment() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getDrawerFragment().updateUserProfile();
        }
    }

    public void updateNotificationsDrawerFragment() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getDrawerFragment().updateNotificationsDrawerFragment();
        }
    }

    public void callSystemCamera(Uri uri) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).callSystemCamera(uri);
        }
    }

    protected void setImageLoader(Bitmap data) {

    }


    /**
     * Static nested class, so it holds no reference to the fragment; URL, key and height are fixed
     * at construction, and a height of 0 means unscaled.
     */
    static final class BitmapLoader extends AsyncTaskLoader<Bitmap> {
        private String url;
        private String key;
        private int height;

        public BitmapLoader(Context context, String url, String key) {
            super(context);
            this.url = url;
            this.key = key;
            this.height = 0;
        }

        public BitmapLoader(Context context, String url, String key, int height) {
            super(context);
            this.url = url;
            this.key = key;
            this.height = height;
        }

        @Override
        public Bitmap loadInBackground() {
            // Runs on the loader's worker thread, so the blocking loadImageCurrentThread call is
            // allowed here.
            return height > 0 ? LoaderCacheImage.loadImageCurrentThread(url, key, height) :
                    LoaderCacheImage.loadImageCurrentThread(url, key);

        }
    }


    protected void showAdminBlock() {
        DialogNotification dialog = new DialogNotification(getActivity(), getString(R.string.admin_block),
                getString(R.string.admin_email));
        // The dialog is shown only when it does not already report being shown, and it is marked
        // as shown before it appears.
        if (!dialog.isShown()) {
            dialog.setIsShown();
            dialog.show();
        }
    }


    /**
     * The loader is destroyed before the view goes, so a late result cannot reach setImageLoader
     * after the views are torn down.
     */
    @Override
    public void onDestroyView() {
        onDestroyLoader();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The block dialog is released with the screen, so an activity that goes (a rotation) does
        // not leak its window, and no later hide dismisses a window that is gone.
        hideBlockDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected final void hideKeyBoard() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideKeyBoard();
        }
    }

    /**
     * The entry count is read once and that many pops are queued. The step is skipped when the
     * host reports save-instance mode or is not a BaseActivity.
     */
    protected void clearAllStack() {
        if (getActivity() instanceof BaseActivity && !((BaseActivity) getActivity()).getSaveInstanceMode()) {
            FragmentManager manager = getActivity().getFragmentManager();
            if (manager != null) {
                int count = manager.getBackStackEntryCount();
                for (int i = 0; i < count; i++) {
                    manager.popBackStack();
                }
            }
        }
    }

    /**
     * Nulls the framework's child fragment manager, so a later attach builds a new one instead of
     * reusing one tied to the old host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns false when the host is not a SwitcherFragment; otherwise it returns whatever the
     * host's replaceFragment reports.
     */
    protected final boolean replaceMainFragment(BaseFragment fragment, boolean addInBackStack) {
        hideKeyBoard();
        return getActivity() instanceof SwitcherFragment &&
                ((SwitcherFragment) getActivity()).replaceFragment(fragment, addInBackStack);
    }

    protected final boolean replaceMainFragment(BaseFragment fragment, boolean addInBackStack, int enter, int exit) {
        hideKeyBoard();
        return getActivity() instanceof SwitcherFragment &&
                ((SwitcherFragment) getActivity()).replaceFragment(fragment, addInBackStack, enter, exit);
    }

    protected final boolean addFragment(BaseFragment fragment) {
        hideKeyBoard();
        return getActivity() instanceof SwitcherFragment && ((SwitcherFragment) getActivity()).addFragment(fragment);
    }

    protected final void sendMessageToast(String stringMessage) {
        // Uses the application context, so the toast still shows after the fragment is detached.
        Toast.makeText(App.getInstance(), stringMessage, Toast.LENGTH_SHORT).show();
    }

    protected final void sendMessageToastLongTime(String stringMessage) {
        Toast.makeText(App.getInstance(), stringMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * The admin-block check runs before the switch and for every code, and ERROR_JSON is the
     * default when the extra is missing. Codes other than the three cases are ignored.
     */
    public void onReciverCallBack(int codeMessage, Intent data) {
        // 403 in the result means the account was blocked by an administrator
        if (data != null && data.getIntExtra(KEY_CODE_MESSAGE, ERROR_JSON) == ADMIN_BLOCK) {
            showAdminBlock();
            // Hook left empty here; subclasses override it to show their empty state after an
            // admin block.
            showNoDataLayout();
        }
        switch (codeMessage) {
            case RC_SHOW_BLOCK_DIALOG:
                showBlockDialog(messageInDialogBlock);
                break;
            case RC_HIDE_BLOCK_DIALOG:
                hideBlockDialog();
                break;
            case RC_MESSAGE_IN_ACTIVITY:
                // The first message of this kind also starts the one-time prefetch of category
                // images.
                initSettingImages();
                messageServiceAndStatusResponse(data != null ? data.getIntExtra(KEY_CODE_MESSAGE,
                        0) : 0);
                break;
        }
    }

    /**
     * Per-instance flag, so each fragment prefetches at most once per instance.
     */
    private boolean isCategoryLoaded = false;

    /**
     * Warms the image cache on a new thread, using each category's URL as both URL and key. The
     * flag is set right after the thread starts, not when it finishes. If no categories are held
     * yet, nothing is set, so a later message tries again.
     */
    private void initSettingImages() {
        if (!isCategoryLoaded) {
            final Category[] categories = DataHolder.getInstance().getCategories();
            if (categories != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (Category temp : categories) {
                            LoaderCacheImage.loadImageCurrentThread(temp.getImageUrl(), temp.getImageUrl());
                        }
                    }
                }).start();
                isCategoryLoaded = true;
            }
        }
    }

    protected void showNoDataLayout() {

    }

    /**
     * Called from onDestroyView; overrides must call super to free the loader id.
     */
    protected void onDestroyLoader() {
        getLoaderManager().destroyLoader(idLoaderBitmap);
    }

    /**
     * Casts the host to BaseActivity whenever attached; while detached, the request is only logged
     * and dropped.
     */
    protected final void sendService(int codeService) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessage(codeService);
        } else {
            Log.e(TAG, "sendService(int codeResult); activity = null");
        }
    }

    protected final void sendService(int codeService, Intent intent) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessage(codeService, intent);
        } else {
            Log.e(TAG, "sendService(int codeResult, Intent intent); activity = null");
        }
    }

    /**
     * Logs an event named "Click Button - " followed by the given name.
     */
    public static void setEventClickButto(@NonNull String name) {
        FlurryAgent.logEvent(String.format(CLICK_BUTTON, name));
    }

    public static void setEventOpenScreen(@NonNull String name) {
        FlurryAgent.logEvent(String.format(OPEN_SCREEN, name));
    }


    /**
     * For ERROR_MESSAGE_ARRAY the message holds several parts joined by SPLIT, and each part
     * becomes its own entry in the dialog.
     */
    protected void showSignFailNotification(String message, int codeRespons) {
        DialogNotification dialogue;
        if (ERROR_MESSAGE_ARRAY == codeRespons) {
            dialogue = new DialogNotification(getActivity(), message.split(SPLIT));
        } else {
            dialogue = new DialogNotification(getActivity(), message);
        }
        dialogue.show();
    }

    protected void showNoInternetMessage() {
        DialogNotification dialog = new DialogNotification(getActivity(), getString(R.string.no_internet_try_later));
        dialog.show();
    }


    /**
     * Marks the user as logged in and refreshes the drawer. A non-empty push registration id is
     * then sent to the service, and last the back stack is cleared, with a NullPointerException
     * only printed.
     */
    protected void loginSuccessfull() {
        DataHolder.getInstance().setLogin(true);
        updateUserProfileDrawerFragment();
        updateNotificationsDrawerFragment();
        String regId = DataHolder.getInstance().getPushRegId();
        if (regId != null && regId.length() > 0) {
            Intent intent = App.getInstance().getNormalIntentForService();
            intent.putExtra(KEY_DEVICE_ID_STRING, regId);
            sendService(RC_API_POST_DEVICE, intent);
        }
        try {
            clearAllStack();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs out of the Facebook SDK and clears the back stack first. It then wipes local state: the
     * login flag, the user profile table, the preferences and the server token.
     */
    protected void logOut() {
        LoginManager.getInstance().logOut();
        try {
            clearAllStack();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        DataHolder.getInstance().setLogin(false);
        EditorDataInSQL.deleteAllFromTable(TableColumnDB.TABLE_USER_PROFILE);
        AppPreferences.getInstance().deletePref();
        ServerConnect.cleanStringToken();
    }


    /**
     * The recipient id is stored only when positive, and the item name is set to an empty string.
     * The other two variants set a handle-back flag or the given item name instead.
     */
    public static FragmentChat getFragmentChat(long conversationID, long recipientID) {
        FragmentChat chat = new FragmentChat();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CONVERSATION_ID, conversationID);
        if (recipientID > 0) {
            bundle.putLong(KEY_RECIPIEN_ID, recipientID);
        }
        bundle.putString(KEY_ITEM_NAME, "");
        chat.setArguments(bundle);
        return chat;
    }

    public static FragmentChat getFragmentChat(long conversationID, long recipientID, boolean isHandleBack) {
        FragmentChat chat = new FragmentChat();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CONVERSATION_ID, conversationID);
        if (recipientID > 0)
            bundle.putLong(KEY_RECIPIEN_ID, recipientID);
        bundle.putBoolean(KEY_HANDLE_BACK, isHandleBack);
        chat.setArguments(bundle);
        return chat;
    }


    public static FragmentChat getFragmentChat(long conversationID, long recipientID, String itemName) {
        FragmentChat chat = new FragmentChat();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CONVERSATION_ID, conversationID);
        if (recipientID > 0)
            bundle.putLong(KEY_RECIPIEN_ID, recipientID);
        bundle.putString(KEY_ITEM_NAME, itemName);
        chat.setArguments(bundle);
        return chat;
    }

    /**
     * Shares the invite link as text through the apps the user picks.
     */
    public void sendFriendsMessage(String inviteUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, inviteUrl);
        startActivity(Intent.createChooser(intent, getString(R.string.drawer_invite_friends)));
    }

    protected void setColorStatusBar(int color) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setColorStatusBar(color);
        }
    }

    /**
     * Returns null when the host is not a BaseActivity.
     */
    public BaseFragment getCurrentFragment() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getCurrentFragment() : null;
    }

}
