/*
 * Single activity that hosts the screen container, the navigation drawer and a custom toolbar,
 * with controllerFragment deciding which screen shows. Startup picks the tutorial, the login
 * screen (carrying any notification ids from the launch intent) or the restored screen. Push
 * broadcasts received while resumed trigger data-refresh commands and notification handling.
 * Notification extras go first to the current fragment and then, for a logged-in user, open the
 * matching detail screen. Results from the picker, camera and crop started here return to the
 * current fragment, while other results go to the Facebook callback manager.
 */
package com.sellafen.catcher;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.fragment.drawer.DrawerFragment;
import com.sellafen.catcher.fragment.login.AuthentificateFragment;
import com.sellafen.catcher.fragment.push.FragmentCatchBuyer;
import com.sellafen.catcher.fragment.push.FragmentCatchSeller;
import com.sellafen.catcher.fragment.push.FragmentItemBought;
import com.sellafen.catcher.fragment.sell.FragmentSellListItemSold;
import com.sellafen.catcher.fragment.tutorials.FragmentTutorial;
import com.sellafen.catcher.gcm.CallBackBroadcastPushe;
import com.sellafen.catcher.gcm.GcmSetting;
import com.sellafen.catcher.gui.FailCropCallBack;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.utils.MyLocationListener;
import com.facebook.CallbackManager;
import com.flurry.android.FlurryAgent;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class MainActivity extends BaseActivity {
    /**
     * request code CAMERA
     */
    public static final int REQUEST_CODE_PHOTO = 99;
    /**
     * request code GALLERY
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 100;
    /**
     * resize code
     */
    public static final int REQUEST_CODE_PIC_CROP = 101;
    /**
     * Action and extra keys sent to an external crop activity by callCropImage.
     */
    public static final String CROP_INTENT = "com.android.camera.action.CROP";
    public static final String IMAGE_TYPE = "image/*";
    public static final String PAR_CROP = "crop";
    public static final String VALUE_TRUE = "true";
    public static final String PAR_ASPECT_X = "aspectX";
    public static final String PAR_ASPECT_Y = "aspectY";
    public static final String PAR_OUTPUT_X = "outputX";
    public static final String PAR_OUTPUT_Y = "outputY";
    private static final String ERROR_CROP = "Whoops - your device doesn't support the crop action!";
    private static final String IMAGE = "image/*";
    private ActionBarDrawerToggle mDrawerToggle;
    // ToolBar style v7
    private Toolbar toolbar;
    private ToolBarCustom toolBarCustom;
    private DrawerFragment drawerFragment;
    private CallbackManager callbackManager;
    private CallBackBroadcastPushe callBackBroadcastPushe;
    /**
     * Blocks notification navigation while true; onCreate sets it on a fresh launch and clears it
     * again at its end.
     */
    private boolean notifIsShown = false;
    /**
     * обрабатываем СОБЫТИЕ КОГДА ПРИХОДИТ PUSH сообщение
     */
    private CallBackBroadcastPushe.OnCallBackReceiverPush onCallBackReceiver = new CallBackBroadcastPushe.OnCallBackReceiverPush() {
        @Override
        public void onPusheCatch(Intent intent, String typePush) {
            Intent intentData;
            // Codes 0 and 2 also send a command to the service so unread counts refresh; codes 1
            // to 4 open a notification screen.
            switch (typePush) {
                // получаем сообщение
                case KEY_NOTIF_CHAT:
                    intentData = App.getInstance().getNormalIntentForService();
                    sendMessage(RC_API_GET_ALL_CONVERSATIONS,
                            intentData);
                    break;
                // получаем товар
                case KEY_NOTIF_CAUGHT_SELLER:
                    intentData = App.getInstance().getNormalIntentForService();
                    sendMessage(RC_API_GET_SELL_LIST,
                            intentData);
                    // A caught-seller push both refreshes the sell list and goes through
                    // notification, which may open FragmentCatchSeller.
                    notification(intent.getExtras());
                    break;
                case KEY_NOTIF_CAUGHT_BUYER:
                case KEY_NOTIF_SELL:
                    notification(intent.getExtras());
                    break;
                case KEY_NOTIF_IS_BOUGHT:
                    notification(intent.getExtras());
                    // Log.e in this package has an empty body, so this call writes nothing.
                    Log.e("PusheCatch", "KEY_NOTIF_IS_BOUGHT "
                                    + intent.getExtras().toString()

                    );
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // unregister our broadcastreceiver
        try {
            // The receiver is registered in onResume; unregistering one that is not registered
            // throws IllegalArgumentException, which is caught here.
            unregisterReceiver(callBackBroadcastPushe);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendMessage(RC_STATUS_BLOCK);

        // register the receiver
        IntentFilter intFilt = new IntentFilter(
                CallBackBroadcastPushe.BROADCAST_ACTION);
        // Only broadcasters holding the C2D_MESSAGE permission can deliver. callBackBroadcastPushe
        // is created in onCreate, which runs before this.
        registerReceiver(callBackBroadcastPushe, intFilt, Manifest.permission.C2D_MESSAGE, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Calls the DataHolder singleton early in startup, before any screen is created.
        DataHolder.getInstance();
        setColorStatusBar(getResources().getColor(R.color.status_bar_color));
        conteiner = (ViewGroup) findViewById(R.id.conteiner);

        initializeFields();
        callbackManager = CallbackManager.Factory.create();
        drawerFragment = (DrawerFragment) getFragmentManager()
                .findFragmentById(R.id.left_drawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before initializeActionBar, which calls
        // methods on getSupportActionBar().
        setSupportActionBar(toolbar);
        initializeActionBar(getSupportActionBar());

        // There are three start paths. A first launch shows the tutorial whatever the saved state
        // is. A fresh start shows the login screen. A recreation keeps the restored fragment and
        // only rebuilds its toolbar through setMainFragment.
        if (AppPreferences.getInstance().getFirstStart()) {
            replaceFragment(new FragmentTutorial(), false);
        } else if (savedInstanceState == null) {

            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // никакие данные не переданы
                replaceFragment(new AuthentificateFragment(), false);
            } else {
                // Missing extras stay null and are passed to the login screen as null.
                String conversation_id = extras.getString(KEY_CONVERSATION_ID_NOTIF,
                        null);
                String like_id = extras.getString(KEY_LIKE_ID_NOTIF, null);
                String item_id = extras.getString(KEY_ITEM_ID_NOTIF, null);
                String buyer_id = extras.getString(KEY_BUYER_ID_NOTIF, null);
                String type = extras.getString(KEY_TYPE_ID_NOTIF,
                        null);
                replaceFragment(AuthentificateFragment
                                .newInstance(conversation_id, like_id, item_id, type,
                                        buyer_id),
                        false
                );
            }
            // если передан Intent не переходим к фрагменту из нотификации
            notifIsShown = true;

        } else {
            controllerFragment.setMainFragment();

        }

        // The drawer profile and push registration are set up on every path, after the first
        // screen is requested.
        drawerFragment.updateUserProfile();
        // Check device for Play Services APK. If check succeeds,
        // proceed with
        // GCM registration.
        GcmSetting gcmSetting = new GcmSetting(this);
        // GcmSetting.checker runs only when checkPlayServices succeeds; the else branch logs
        // through the empty Log class.
        if (gcmSetting.checkPlayServices()) {
            gcmSetting.checker();
        } else {
            Log.e("Activity", "No valid Google Play Services APK found.");
        }
        // Reset here, so notifications that arrive after onCreate are allowed to navigate.
        notifIsShown = false;
        // The receiver wraps onCallBackReceiver; it is registered in onResume and unregistered in
        // onPause.
        callBackBroadcastPushe = new CallBackBroadcastPushe(onCallBackReceiver);

    }

    @Override
    protected void onReciverMain(int command, Intent data) {
        super.onReciverMain(command, data);
        // Responses to the refresh commands sent by the push handler update the drawer's counters.
        switch (command) {
            // add count to drawer
            case RC_API_GET_ALL_CONVERSATIONS:
            case RC_API_GET_SELL_LIST:
                drawerFragment.updateNotificationsDrawerFragment();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent counts as a notification only when it carries the KEY_INTENT_NOTIF extra;
        // notification itself still requires a type.
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().getString(KEY_INTENT_NOTIF, null) != null) {

            notification(intent.getExtras());
        }

        super.onNewIntent(intent);
    }

    public ToolBarCustom getToolBarCustom() {
        return toolBarCustom;
    }

    public DrawerFragment getDrawerFragment() {
        return drawerFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has
        // occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Builds the drawer toggle that onConfigurationChanged, onPostCreate and onOptionsItemSelected
     * use, so it must run in onCreate before them; each drawer open or close invalidates the
     * options menu.
     */
    private void initializeActionBar(ActionBar supportActionBar) {

        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                drawerLayout, /* DrawerLayout object */
                R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                MainActivity.this.invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.this.invalidateOptionsMenu();

            }
        };
        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // add custom ToolBar
        View toolBarView = getLayoutInflater().inflate(R.layout.toolbar_view,
                toolbar, false);
        // The custom view is inflated without attaching, then added to the toolbar once, and
        // ToolBarCustom receives both views.
        toolbar.addView(toolBarView);

        toolBarCustom = new ToolBarCustom(toolbar, toolBarView);
        // now give it min params use in swither
        toolBarCustom.initializeStepSecond(mDrawerToggle, getSupportActionBar());
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Extras without a type are ignored. Otherwise the five ids are repacked into a new intent for
     * the current fragment. Then, when the user is logged in and navigation is not blocked, the
     * type picks a detail screen that is pushed onto the back stack.
     */
    private void notification(Bundle extras) {
        if (extras != null) {
            String conversation_id = extras.getString(KEY_CONVERSATION_ID_NOTIF, null);
            String like_id = extras.getString(KEY_LIKE_ID_NOTIF, null);
            String item_id = extras.getString(KEY_ITEM_ID_NOTIF, null);
            String buyer_id = extras.getString(KEY_BUYER_ID_NOTIF, null);
            String type = extras.getString(KEY_TYPE_ID_NOTIF, null);

            if (type != null) {
                // уведомление
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra(KEY_CONVERSATION_ID_NOTIF, conversation_id);
                intent.putExtra(KEY_LIKE_ID_NOTIF, like_id);
                intent.putExtra(KEY_ITEM_ID_NOTIF, item_id);
                intent.putExtra(KEY_TYPE_ID_NOTIF, type);
                intent.putExtra(KEY_BUYER_ID_NOTIF, buyer_id);
                // Hands the notification data to the current fragment by direct call with request
                // code RC_NOTIFICATION before any navigation.
                onActivityResult(RC_NOTIFICATION, 0, intent);
                if (DataHolder.getInstance().isLogin() && !notifIsShown) {

                    // Zero means missing: Integer.valueOf throws on null text, non-numeric text
                    // and values outside the int range, which leaves the default. For example,
                    // item_id "3000000000" leaves itemId at 0, so no item screen opens.
                    long itemId = 0;

                    long conversationId = 0;

                    long likeId = 0;

                    long buyerId = 0;

                    try {
                        itemId = Integer.valueOf(item_id);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    try {
                        conversationId = Integer.valueOf(conversation_id);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    try {
                        likeId = Integer.valueOf(like_id);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    try {
                        buyerId = Integer.valueOf(buyer_id);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // Each case opens its screen only if its required ids are non-zero; a chat
                    // needs only conversationId, and buyerId may still be 0.
                    switch (type) {

                        case KEY_NOTIF_CAUGHT_BUYER:
                            if (itemId != 0 && likeId != 0) {
                                FragmentCatchBuyer fragment = new FragmentCatchBuyer();
                                Bundle args = new Bundle();
                                args.putLong(KEY_LIKE_ID, likeId);
                                args.putLong(KEY_ITEM_ID, itemId);
                                fragment.setArguments(args);
                                replaceFragment(fragment, true);
                            }
                            break;
                        case KEY_NOTIF_CHAT:
                            if (conversationId != 0) {
                                FragmentChat fragmentChat = BaseFragment
                                        .getFragmentChat(conversationId, buyerId);
                                replaceFragment(fragmentChat, true);
                            }
                            break;
                        case KEY_NOTIF_CAUGHT_SELLER:
                            if (itemId != 0) {

                                FragmentCatchSeller fragment = new FragmentCatchSeller();
                                Bundle args = new Bundle();
                                args.putLong(KEY_ITEM_ID, itemId);
                                args.putLong(
                                        KEY_CONVERSATION_ID,
                                        conversationId);
                                fragment.setArguments(args);
                                replaceFragment(fragment, true);
                            }
                            break;
                        case KEY_NOTIF_IS_BOUGHT:
                        case KEY_NOTIF_SELL:
                            if (itemId != 0) {

                                // Both types share the same arguments; only the screen class
                                // depends on the type.
                                BaseFragment fragment = type.equals(KEY_NOTIF_IS_BOUGHT) ? new FragmentItemBought() : new FragmentSellListItemSold();
                                Bundle args = new Bundle();
                                args.putLong(KEY_ITEM_ID, itemId);
                                args.putLong(KEY_LIKE_ID, likeId);
                                fragment.setArguments(args);
                                replaceFragment(fragment, true);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current screen alone gets the four request codes used for notifications, the picker,
        // the camera and crop. Other codes, or any code when no screen is found, go to the
        // Facebook callback manager.
        Fragment fragment = controllerFragment.getMainFragment();
        if (fragment != null) {

            if (requestCode == RC_NOTIFICATION) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            } else if (requestCode == REQUEST_CODE_PHOTO) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;

            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            } else if (requestCode == REQUEST_CODE_PIC_CROP) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }

        }

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise a BaseFragment may consume Back, then one
        // back-stack entry is popped, and the default Back runs only when none of these applies.
        boolean isOpen = drawerLayout.isDrawerOpen(Gravity.START);
        if (isOpen) {
            drawerLayout.closeDrawers();

        } else {

            if (controllerFragment.getMainFragment() != null) {
                if (controllerFragment.getMainFragment() instanceof BaseFragment) {

                    BaseFragment baseFragment = (BaseFragment) controllerFragment
                            .getMainFragment();

                    if (!baseFragment.onBackPressed()) {
                        if (!controllerFragment.popBackStack()) {

                            super.onBackPressed();
                        }
                    }
                } else {

                    super.onBackPressed();
                }
            } else {


                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the drawer-indicator tap first.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (controllerFragment.getMainFragment() != null) {
            // Every other item is also offered to the current screen, but its return value is
            // ignored.
            controllerFragment.getMainFragment().onOptionsItemSelected(item);
        }

        // Handle action buttons
        switch (item.getItemId()) {
            // Home goes through the same Back chain and returns false; unknown items fall through
            // to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return false;
    }

    /**
     * вызов стандартного системного пикера
     */
    @SuppressLint("InlinedApi")
    public void callSystemTakePhoto() {
        try {

            // API 19 and up uses the document picker. Older versions use ACTION_GET_CONTENT and
            // start only when an activity resolves. Either way, the result arrives with
            // REQUEST_CODE_TAKE_PHOTO and goes to the current screen.
            if (Build.VERSION.SDK_INT >= 19) {
                // For Android 4.4
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);

                intent.setType(IMAGE);

                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            } else {
                Intent intent = new Intent();
                intent.setType(IMAGE);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                //запускаем только если сможем
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);

                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            // Any failure to start, such as no matching activity, shows a toast instead of
            // propagating.
            Toast.makeText(this, R.string.gallery_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * вызов стандартной системной камеры
     *
     * @param uri - куда сохранить файл
     */
    public void callSystemCamera(Uri uri) {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // подходит только для Android 4.3
            if (Build.VERSION.SDK_INT >= 18) {
                cameraIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            }

            // The grants let the camera app write to the caller's uri, which EXTRA_OUTPUT names as
            // the target; the result arrives with REQUEST_CODE_PHOTO.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // чтоб фотка была обязательно в портретном режиме
            cameraIntent.putExtra("android.intent.extra.screenOrientation", 1);

            startActivityForResult(cameraIntent, REQUEST_CODE_PHOTO);

        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(this, R.string.camera_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * // осуществляем crop котрый есть на телефоне
     *
     * @param picUri - uri для обработки
     */
    public void callCropImage(Uri picUri, FailCropCallBack failCropCallBack) {
        try {

            // вызываем croper
            Intent cropIntent = new Intent(CROP_INTENT);
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, IMAGE_TYPE);

            // set crop properties
            cropIntent.putExtra(PAR_CROP, VALUE_TRUE);
            // indicate aspect of desired crop
            cropIntent.putExtra(PAR_ASPECT_X, 1);
            cropIntent.putExtra(PAR_ASPECT_Y, 1);
            // indicate output X and Y
            cropIntent.putExtra(PAR_OUTPUT_X, 750);
            cropIntent.putExtra(PAR_OUTPUT_Y, 750);
            // The crop output is written back to the source uri.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

            // When no activity handles the crop action, failCropCallBack receives the uri instead
            // and nothing is started.
            if (cropIntent.resolveActivity(getPackageManager()) != null) {

                startActivityForResult(cropIntent, REQUEST_CODE_PIC_CROP);
            } else {
                // respond to users whose devices do not support the crop action
                failCropCallBack.call(picUri);
            }
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(this, R.string.camera_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        // Ends the Flurry session and stops location updates before super.onStop, the reverse of
        // onStart.
        FlurryAgent.onEndSession(this);
        MyLocationListener.updateStop();

        super.onStop();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Location updates start on every start and stop in onStop.
        MyLocationListener.getInstance().setUpLocationListener();
        FlurryAgent.onStartSession(this);

    }
}
