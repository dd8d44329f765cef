/*
 * Listener that CallBackBroadcastReceiver passes every received broadcast to.
 */
package com.sellafen.catcher.service;

import android.content.Context;
import android.content.Intent;

public interface OnCallBackReceiver {
    void onReceive(Context context, Intent intent);
}
