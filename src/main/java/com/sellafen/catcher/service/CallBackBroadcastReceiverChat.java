/*
 * Receiver that runs the given Runnable on each broadcast and ignores the context and intent, so
 * the callback cannot tell broadcasts apart; a null Runnable makes it a no-op.
 */
package com.sellafen.catcher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallBackBroadcastReceiverChat extends BroadcastReceiver {

    public static final String BROADCAST_ACTION = "CallBackBroadcastReceiverChat";
    private Runnable runnable;


    public CallBackBroadcastReceiverChat(Runnable runnable){
        this.runnable = runnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
