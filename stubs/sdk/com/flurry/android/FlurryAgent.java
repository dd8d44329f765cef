// Stand-in for the Flurry analytics SDK's FlurryAgent: records nothing.
package com.flurry.android;

import android.content.Context;

/**
 * Every call here does nothing, unlike the Flurry SDK, which records and sends events.
 */
public final class FlurryAgent {
    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogEvents(boolean enabled) {
    }

    public static void setUserId(String userId) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }
}
