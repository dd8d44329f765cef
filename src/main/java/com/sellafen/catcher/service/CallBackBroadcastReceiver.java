/*
 * Broadcast receiver that hands every received intent, with its context, to the OnCallBackReceiver
 * given at construction; with a null listener broadcasts are dropped.
 */
package com.sellafen.catcher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallBackBroadcastReceiver extends BroadcastReceiver {

    /**
     * Public action name, equal to the class name string.
     */
    public static final String BROADCAST_ACTION = "CallBackBroadcastReceiver";
    private static final String TAG = "CallBackBroadcastReceiver";

    private OnCallBackReceiver onCallBackReceiver;


    public CallBackBroadcastReceiver(OnCallBackReceiver onCallBackReceiver){
        this.onCallBackReceiver = onCallBackReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onCallBackReceiver != null) {
            onCallBackReceiver.onReceive(context, intent);
        }
    }
}
