// Stand-in for the Facebook SDK's FacebookSdk.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * No setup, unlike the SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}
