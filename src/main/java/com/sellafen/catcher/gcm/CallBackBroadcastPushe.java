/*
 * Broadcast receiver that forwards each received intent carrying a notification type extra to the
 * callback given at construction; intents without that extra, or received while the callback is
 * null, are dropped.
 */
package com.sellafen.catcher.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellafen.catcher.service.KeyField;

public class CallBackBroadcastPushe extends BroadcastReceiver {

    private OnCallBackReceiverPush onCallBackReceiver;

    public interface OnCallBackReceiverPush {
        void onPusheCatch(Intent intent, String type);
    }

    private static final String TAG = "CallBackBroadcastPushe";

    public CallBackBroadcastPushe(OnCallBackReceiverPush onCallBackReceiver) {
        this.onCallBackReceiver = onCallBackReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onCallBackReceiver != null) {
            String type = intent.getStringExtra(KeyField.KEY_TYPE_ID_NOTIF);
            // The type is passed separately so the callback can branch on it without reading the
            // extra again.
            if (type != null) {
                onCallBackReceiver.onPusheCatch(intent, type);
            }
        }
    }

    public static final String BROADCAST_ACTION = "CallBackBroadcastPushe";
}
