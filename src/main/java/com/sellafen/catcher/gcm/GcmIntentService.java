/*
 * Handles incoming cloud messages on a worker thread, turning only regular data messages that
 * carry a notification type into a status-bar notification. onHandleIntent reads the ids and the
 * type from the extras, getMessage builds the display text from the type, and sendNotification
 * sends in-app update broadcasts and then posts the notification. The static NOTIF counter is
 * shared by all messages handled in the process and gives non-chat notifications distinct ids.
 * Chat notifications instead reuse an id derived from the conversation, so a later push for the
 * same conversation replaces the earlier one.
 */
package com.sellafen.catcher.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.sellafen.catcher.App;
import com.sellafen.catcher.Log;
import com.sellafen.catcher.MainActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.service.SynchronizedService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import static com.sellafen.catcher.service.CodeResult.RC_NOTIFICATION;
import static com.sellafen.catcher.service.KeyField.*;

public class GcmIntentService extends IntentService {

    /**
     * Incremented before each notification and used directly as the id for non-chat ones, so each
     * such push shows as a separate entry; it starts again at 0 when the process is recreated.
     */
    protected static int NOTIF = 0;
    /**
     * Offset added to conversation ids so chat notification ids sit apart from the small counter
     * values used for other types.
     */
    protected static int CHAT_NOTIF = 1000;
    protected final static String MESSAGE = "message";
    /**
     * Format for the tap intent's action, filled with the notification id so that each id gets its
     * own distinct intent.
     */
    private final static String SET_ACTION = "action = %s";

    public GcmIntentService() {
        super("GcmMessageHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
                // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
                String messageType = gcm.getMessageType(intent);
                if (!extras.isEmpty()) { // has effect of unparcelling Bundle
                    /**
                     * Filter messages based on message type: only regular messages are handled,
                     * any other message types are ignored.
                     **/
                    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                        // All ids are optional strings; absent ones stay null and are forwarded as
                        // null extras.
                        String message = extras.getString(MESSAGE);
                        String conversation_id = extras.getString(KEY_CONVERSATION_ID_NOTIF,null);
                        String like_id= extras.getString(KEY_LIKE_ID_NOTIF,null);
                        String item_id= extras.getString(KEY_ITEM_ID_NOTIF,null);
                        String type = extras.getString(KEY_TYPE_ID_NOTIF,null);
                        String buer_id = extras.getString(KEY_BUYER_ID_NOTIF, null);

                        // Messages without a type produce no notification and no broadcasts.
                        if (type != null) {
                            Log.e("notif", "cor = " + conversation_id + "\nlike = " + like_id + "\nitemId = " + item_id + "\ntype = " + type+"\nbuyer = "+buer_id);
                            Log.e("Diana", "cor = " + conversation_id + "\nlike = " + like_id + "\nitemId = " + item_id + "\ntype = " + type+"\nbuyer = "+buer_id);
                            sendNotification(getMessage(type,message),conversation_id,item_id,like_id,type,buer_id);
                        }
                    }
                }
                // Release the wake lock provided by the WakefulBroadcastReceiver.
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }

    /**
     * Chooses the display text from the type. Sale and purchase types insert the server message
     * into a localized template, and the two caught types replace it with fixed strings. Any other
     * type keeps the server text as received, which may be null.
     */
    private String getMessage(String type, String message) {
        if (type == null) {
            if (message == null) {
                message = "";
            }
        /*-- type = 4 - продан товар*/
        } else if (type.equals(KEY_NOTIF_SELL)) {
            message = String.format(App.getInstance().getResources().getString(R.string.p_sell), message);
            /*-- type = 2 - селлер принимает сообщения - нет новых сообщений*/
        } else if (type.equals(KEY_NOTIF_CAUGHT_SELLER)) {
            message = App.getInstance().getResources().getString(R.string.p_seller_no_message);
            /*-- type = 1 - покупатель принимает сообщения - нет новых сообщений*/
        } else if (type.equals(KEY_NOTIF_CAUGHT_BUYER)) {
            message = App.getInstance().getResources().getString(R.string.p_buyer_no_message);
            /*-- type = 3 - покупка*/
        } else if (type.equals(KEY_NOTIF_IS_BOUGHT)) {
            message = String.format(App.getInstance().getResources().getString(R.string.p_buy), message);
        }
        return message;
    }

    // Put the message into a notification and post it.

    public void sendNotification(String message, String conversationId, String itemID, String likeID, String type , String buer_id) {

        if (type != null) {

                // Chat pushes first notify any open chat screen through the application's chat
                // broadcast, in addition to the general push broadcast sent below.
                if (type.equals(KEY_NOTIF_CHAT)) {
                    Intent intentChat = App.getInstance().
                            getNormalIntentForBroadcastReceiverChat();
                    sendBroadcast(intentChat);
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(message);
                mBuilder.setSmallIcon(SynchronizedService.getNotificationIcon());
                mBuilder.setColor(SynchronizedService.getBaseColour());
            /*-- Увлеченичение счетчика что бы каждое сообщенние было отдельным ноотификейшном*/
                NOTIF++;
                /*-- Если пришел пуш сообщения в чат то перебиваем id оповещения */
                int event = NOTIF;
                // Example: conversation id "42" gives event 1042; a missing or non-numeric id
                // gives 1000, so all such chat pushes share one notification.
                if (type.equals(KEY_NOTIF_CHAT)) {
                    try{
                        /*-- Определяем id оповещения ноотфикейна=id комнаты */
                        if (conversationId != null)
                            event = Integer.valueOf(conversationId);
                        else
                            event = 0;
                    }catch (NumberFormatException e){
                        event = 0;
                    }
                    /*-- чтоб не перебить id других оповещений прибавляем к id комнаты посстоные значение*/
                    event += CHAT_NOTIF;
                }

            /*-- Определяем интент который открывает экран по нотификейшну*/
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra(KEY_CONVERSATION_ID_NOTIF, conversationId);
                intent.putExtra(KEY_LIKE_ID_NOTIF, likeID);
                intent.putExtra(KEY_ITEM_ID_NOTIF, itemID);
                intent.putExtra(KEY_TYPE_ID_NOTIF, type);
                intent.putExtra(KEY_INTENT_NOTIF, KEY_INTENT_NOTIF);
                intent.putExtra(KEY_BUYER_ID_NOTIF, buer_id);
                // Intents that differ only in extras count as equal when pending intents are
                // matched, and every pending intent here uses the same request code with
                // FLAG_UPDATE_CURRENT. The id-based action keeps different notifications from
                // sharing one pending intent and overwriting each other's extras.
                intent.setAction(String.format(SET_ACTION, event));


            /*-- Определяем интент для обновления данных онлайн*/
                Intent intentPush = App.getInstance().
                        getNormalIntentForBroadcastReceiverPush();
                // Carries the same extras as the tap intent, so screens already in the foreground
                // can refresh their data without the user opening the notification.
                intentPush.putExtra(KEY_CONVERSATION_ID_NOTIF, conversationId);
                intentPush.putExtra(KEY_LIKE_ID_NOTIF, likeID);
                intentPush.putExtra(KEY_ITEM_ID_NOTIF, itemID);
                intentPush.putExtra(KEY_TYPE_ID_NOTIF, type);
                intentPush.putExtra(KEY_INTENT_NOTIF, KEY_INTENT_NOTIF);
                intentPush.putExtra(KEY_BUYER_ID_NOTIF, buer_id);
                sendBroadcast(intentPush);

            /*-- Создаем стекбилдер и в него добавляем интент который открывает экран*/
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(intent);

            /*-- Создаем пендинг интент который открывает экран когда приложения в бекграунде*/
                PendingIntent pIntent = PendingIntent.getActivity(App.getInstance(), RC_NOTIFICATION,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pIntent);

                mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                mBuilder.setAutoCancel(true);
                // The first value is the delay before vibrating, then on and off durations
                // alternate: wait 150 ms, buzz 150 ms, pause 150 ms, buzz 150 ms.
                mBuilder.setVibrate(new long[]{150, 150, 150, 150});


                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            /*-- Показываем ноотификейшн*/
                if (type.equals(KEY_NOTIF_CHAT))
                    mNotificationManager.notify(event, mBuilder.build());
                else
                    mNotificationManager.notify(NOTIF, mBuilder.build());

        }
    }
}
