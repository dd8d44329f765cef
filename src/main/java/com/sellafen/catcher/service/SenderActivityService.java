/*
 * Contract for sending int command codes out as broadcasts, optionally on a caller-supplied
 * intent, and for posting a text notification.
 */
package com.sellafen.catcher.service;

import android.content.Intent;

public interface SenderActivityService {
    boolean sendMessage(int lineCommand);
    boolean sendMessage(int lineCommand, Intent intent);
    void sendNotification(String message);
}
