// Stand-in for the Facebook SDK's AccessToken.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Always false here, unlike the Facebook SDK, which checks the expiry date.
     */
    public boolean isExpired() {
        return false;
    }
}
