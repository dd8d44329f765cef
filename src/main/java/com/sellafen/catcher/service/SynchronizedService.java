/*
 * Started-only Android service that creates a ServerConnect and a CommanderService in onCreate,
 * handing the commander a reference back to itself, and then forwards each non-null start intent
 * to it. Results go back to the rest of the app as broadcasts that carry an int command under
 * KeyField.KEY_LINE_COMMAND. Text results can also appear as notifications. onCreate must run
 * before onStartCommand, because commanderService is null until then.
 */
package com.sellafen.catcher.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.api.ServerConnect;

public class SynchronizedService extends Service implements SenderActivityService {
    private ServerConnect serverConnect;
    private CommanderService commanderService;
    /**
     * Read once when the class loads, through the App singleton, so App.getInstance() must already
     * return a live instance the first time this class is used.
     */
    private static int baseColour = App.getInstance().getResources().getColor(R.color.ic_launch_backround_colour);
    public static int getBaseColour() {
        return baseColour;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can reach this service only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serverConnect = new ServerConnect();
        commanderService = new CommanderService(serverConnect, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            commanderService.enterCommand(intent);
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public boolean sendMessage(int lineCommand) {
        Intent intent = App.getInstance().getNormalIntentForBroadcastReceiver();
        intent.putExtra(KeyField.KEY_LINE_COMMAND, lineCommand);
        sendBroadcast(intent);
        // Returns true unconditionally, because sendBroadcast gives no feedback about delivery.
        return true;
    }

    @Override
    public boolean sendMessage(int lineCommand, Intent intent) {
        // The caller's intent is changed in place: the command extra is added to it before it is
        // broadcast.
        intent.putExtra(KeyField.KEY_LINE_COMMAND, lineCommand);
        sendBroadcast(intent);
        return true;
    }

    /**
     * Incremented before each notify, so ids start at 1. Each message gets its own id and stays
     * separate instead of replacing the previous one. The counter resets when the service instance
     * is recreated.
     */
    int mId = 0;
    @Override
    public void sendNotification(String message) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message);

        mBuilder.setSmallIcon(getNotificationIcon());
        mBuilder.setAutoCancel(true);

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(getApplicationContext(),0,
                new Intent(), 0);
        mBuilder.setContentIntent(notifyPendingIntent);
        NotificationManager mNotificationManager  = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(++mId, mBuilder.build());

    }

    /**
     * On Lollipop and later the dedicated notification icon is used; older versions fall back to
     * the launcher icon.
     */
    public static int getNotificationIcon() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                R.drawable.ic_notification_lolitop : R.drawable.ic_launcher;
    }
}
