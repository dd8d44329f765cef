package com.sellafen.catcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.sellafen.catcher.gcm.GcmIntentService;
import com.sellafen.catcher.service.CallBackBroadcastReceiver;
import com.sellafen.catcher.service.KeyField;
import com.sellafen.catcher.service.SynchronizedService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static com.sellafen.catcher.service.CodeResult.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host: the activity, the started services (the test does the system's part
 * and hands each started intent to a real service) and the stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The build gives the stand-in server's port and points the app at it (pom.xml). */
    protected static final int PORT = Integer.getInteger("standin.port");
    /**
     * Started once per class loader. A later sandbox may hit BindException and use the server that
     * is already listening.
     */
    private static StandInServer server;
    /** App singletons that outlive one test in the shared sandbox. */
    private static final String[][] STATICS = {
            {"com.sellafen.catcher.model.DataHolder", "dataHolder", "tokenFacebook"},
            {"com.sellafen.catcher.AppPreferences", "appPreferences"},
            {"com.sellafen.catcher.sql.SYBD", "sybd", "db", "db_Writable", "db_Readable"},
            {"com.sellafen.catcher.utils.MyLocationListener", "myLocationListener", "locationManager"},
            {"com.sellafen.catcher.api.ServerConnect", "stringToken"},
            {"com.sellafen.catcher.fragment.addnew.FragmentAddNewItem", "tempUri", "tempBitmapData", "main",
                    "first", "second", "third"},
            {"com.sellafen.catcher.fragment.profile.FragmentProfileEditNew", "bitmapData"},
    };

    /** The device's media store: gives the Uri of a file that the app hands to the camera. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Grows by one provider per test on purpose: holding them keeps their finalizers from running.
     */
    private static final List<Object> PROVIDERS = new ArrayList<Object>();
    /**
     * Static so that each e-mail is new to the server for the whole run.
     */
    private static int users;
    /**
     * Counts sellerNearby calls so that each one gets its own latitude.
     */
    private static int places;

    /** The service's answers, as command and status pairs. */
    protected final List<int[]> replies = new ArrayList<int[]>();
    protected ActivityController<MainActivity> controller;
    protected OtherUser seller;
    protected MainActivity activity;
    private ServiceController<SynchronizedService> service;

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            try {
                server = StandInServer.start(PORT, null);
            } catch (BindException e) {
                // the server that an earlier sandbox started answers
            }
        }
        // "media" is the MediaStore authority, so the app's calls to the media store reach the
        // Media provider.
        Robolectric.setupContentProvider(Media.class, "media");
        // The Facebook identity and login of an earlier test must not carry into this one.
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.user.name");
        LoginManager.getInstance().logOut();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra is recorded as 0.
                replies.add(new int[]{intent.getIntExtra(KeyField.KEY_LINE_COMMAND, 0), intent.getIntExtra(KeyField.KEY_CODE_MESSAGE, 0)});
            }
        }, new IntentFilter(CallBackBroadcastReceiver.BROADCAST_ACTION));
    }

    protected static String root() {
        return "http://127.0.0.1:" + PORT;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A staff call to the stand-in server, e.g. "users/7/block". */
    protected static void admin(String call) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root() + "/admin/" + call).openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
    }

    /** A new e-mail address for each call. */
    protected static String newEmail() {
        return "user" + (++users) + "@mail.example";
    }

    @After
    public void stopHost() throws Exception {
        // The activity is ended first, so it cannot start new requests while the pools drain.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // the service's requests end before the next test's app starts
        if (service != null) {
            Object binding = field(field(service.get(), "commanderService"), "bindingApi");
            for (String pool : new String[]{"executorServerConnect", "executorServerConnectAddItem"}) {
                ExecutorService executor = (ExecutorService) field(binding, pool);
                // shutdown lets queued requests finish and refuses new ones. The wait is capped at
                // 60 s, and its result is not checked.
                executor.shutdown();
                executor.awaitTermination(60, TimeUnit.SECONDS);
            }
        }
        // A provider's finalizer closes the shared database handle, so none is let go.
        PROVIDERS.add(RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.sellafen.catcher").getLocalContentProvider());
        for (String[] statics : STATICS) {
            // Starts at 1 because index 0 holds the class name.
            for (int i = 1; i < statics.length; i++) {
                Field field = Class.forName(statics[0]).getDeclaredField(statics[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Starts the app as the launcher does. */
    protected MainActivity launch() {
        return launch(null);
    }

    protected MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Hands on the started services' intents and runs the main looper, 100 ms on. */
    protected void idle() {
        deliverServices();
        // idleFor moves the clock 100 ms on, so messages posted with that much delay also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Gives the device its position (and the app the permissions it asks for) before a start. */
    protected void placeDevice(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted here so the app never shows a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time so it counts as recent.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Lets the services, their threads and the main looper work until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 60 s of real time.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            // A real sleep lets the service's worker threads make progress between looper runs.
            Thread.sleep(20);
        }
    }

    private void deliverServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // The loop runs until the queue is empty, so intents started while earlier ones are
        // handled are delivered too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
                // Each GcmIntentService intent gets a fresh service. SynchronizedService is
                // created once and reused, so all requests share its executors, which stopHost
                // drains.
                Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
            } else {
                if (service == null) {
                    service = Robolectric.buildService(SynchronizedService.class).create();
                }
                service.get().onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Waits for the service's answer to the command and gives its status. */
    protected int reply(final int command) throws Exception {
        waitFor(() -> status(command) != null);
        // The first matching reply wins, so callers clear replies before waiting for a fresh
        // answer to the same command.
        return status(command);
    }

    protected Integer status(int command) {
        for (int[] reply : replies) {
            if (reply[0] == command) {
                return reply[1];
            }
        }
        return null;
    }

    /** The text of the latest dialog's message. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_notification_textView)).getText().toString();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Starts the app past the tutorial, on the welcome screen. */
    protected void launchToWelcome() {
        launch();
        // The tutorial view is not there on every launch, so it is tapped only when findViewById
        // finds it.
        if (view(R.id.fr_tutorial_tv_start) != null) {
            click(R.id.fr_tutorial_tv_start);
        }
    }

    /** Signs up a new user on the welcome screen and logs in with e-mail; gives the e-mail. */
    protected String signUpAndLogIn(String name) throws Exception {
        String email = newEmail();
        launchToWelcome();
        signUp(name, email);
        // The same password that signUp sets.
        logIn(email, "secret1");
        return email;
    }

    /** Fills in the sign-up form from the welcome screen; gives the answer's status. */
    protected int signUp(String name, String email) throws Exception {
        click(R.id.signIn);
        type(R.id.fr_sign_up_persone_name, name);
        type(R.id.fr_sign_up_email, email);
        type(R.id.fr_sign_up_password, "secret1");
        type(R.id.fr_sign_up_comfirm_password, "secret1");
        click(R.id.fr_sign_up_button_sign_up);
        int status = reply(RC_API_SIGN_IN);
        idle();
        return status;
    }

    protected void logIn(String email, String password) throws Exception {
        click(R.id.connectWithEmail);
        type(R.id.fr_sign_up_email, email);
        type(R.id.fr_sign_up_password, password);
        click(R.id.fr_sign_up_button_sign_up);
        reply(RC_API_SIGN_UP_EMAIL);
        idle();
    }

    /** Signs in from the welcome screen as a new Facebook user, Fay Book; gives the answer's status. */
    protected int facebookSignIn() throws Exception {
        // Hashing a new e-mail gives a new Facebook user id on every call.
        System.setProperty("facebook.user.id", "fb" + newEmail().hashCode());
        System.setProperty("facebook.user.name", "Fay Book");
        launchToWelcome();
        click(R.id.connectWithFbButton);
        int status = reply(RC_MESSAGE_IN_ACTIVITY);
        idle();
        return status;
    }

    /**
     * Signs up Bob at a place of this test's own (the server is shared by the whole run), with
     * Sam 555 m away selling the items (price 25 up, used and new in turn, category 1); gives
     * their ids.
     */
    protected long[] sellerNearby(double lng, String... items) throws Exception {
        // Each call moves 2 degrees north: the first at -80, the second at -78, and 90 is reached
        // on the 86th call. 0.005 degrees of latitude is about 555 m, which puts Sam that far
        // north.
        double lat = -80 + 2 * places++;
        seller = new OtherUser("Sam", lat + 0.005, lng);
        long[] ids = new long[items.length];
        for (int i = 0; i < items.length; i++) {
            // Prices are 25, 26 and so on; the first item is used, the second new, and so on.
            ids[i] = seller.sell(items[i], 25 + i, i % 2 == 0, 1);
        }
        placeDevice(lat, lng);
        signUpAndLogIn("Bob");
        return ids;
    }

    protected void waitForCard(final String name) throws Exception {
        waitFor(() -> view(R.id.frame_mover_new_root).getVisibility() == View.VISIBLE
                && name.equals(text(R.id.fr_item_buy_new_tv_item_name)));
    }

    protected static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image; only its size matters to the tests.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The camera or crop app writes a photo of that size where it was asked to and answers. */
    protected void shoot(int w, int h) throws Exception {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The Media provider hands out file Uris, so getPath is a file path the test can write to.
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), png(w, h));
        // The camera writes to EXTRA_OUTPUT, so the result carries no data intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The gallery answers with a document of its own. */
    protected void pickFromGallery(int size) throws Exception {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        Uri doc = Uri.parse("content://documents/photo" + size);
        shadowOf(activity.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(png(size, size)));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(doc));
        idle();
    }

    /** The text of the parent's view, or "" while that view is hidden. */
    protected static String text(View parent, int id) {
        TextView v = parent.findViewById(id);
        // INVISIBLE and GONE both read as "".
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    protected String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Unchecked: a wrong T fails with ClassCastException where the caller assigns the result.
        return (T) activity.findViewById(id);
    }

    /** Taps the view that opens a list menu and picks the menu's entry. */
    protected void menu(int id, int entry) {
        click(id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    /** Opens the drawer's entry at the position. */
    protected void drawer(int position) {
        ListView list = view(R.id.fr_drawer_list);
        // The position is also passed as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    protected void click(int id) {
        View v = view(id);
        v.performClick();
        idle();
    }
}
