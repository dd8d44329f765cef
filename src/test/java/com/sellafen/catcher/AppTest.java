package com.sellafen.catcher;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.login.LoginManager;
import com.sellafen.catcher.gcm.GcmIntentService;
import com.sellafen.catcher.service.SynchronizedService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host: the activity, the started services (the test does the system's part
 * and hands each started intent to a real service) and the stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;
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

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private ServiceController<SynchronizedService> service;

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = StandInServer.start(0, new File("stubs/facebook/albums"));
            String root = "http://127.0.0.1:" + server.getPort();
            System.setProperty("catcher.server", root);
            System.setProperty("facebook.graph", root);
            System.setProperty("facebook.albums", new File("stubs/facebook/albums").getAbsolutePath());
            System.setProperty("places.file", "stubs/places.txt");
        }
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.user.name");
        for (String[] statics : STATICS) {
            for (int i = 1; i < statics.length; i++) {
                Field field = Class.forName(statics[0]).getDeclaredField(statics[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        LoginManager.getInstance().logOut();
    }

    @After
    public void stopHost() {
        if (controller != null) {
            controller.pause().stop().destroy();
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

    protected void idle() {
        deliverServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the services, their threads and the main looper work until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    private void deliverServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
                Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
            } else {
                if (service == null) {
                    service = Robolectric.buildService(SynchronizedService.class).create();
                }
                service.get().onStartCommand(intent, 0, 1);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected void click(int id) {
        View v = view(id);
        v.performClick();
        idle();
    }
}
