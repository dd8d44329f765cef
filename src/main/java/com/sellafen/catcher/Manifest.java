/*
 * Holds the permission name MainActivity requires of broadcasters when it registers its push
 * receiver.
 */
package com.sellafen.catcher;

public final class Manifest {
    public static final class permission {
        /**
         * Permission Name for C2D_MESSAGE
         */
        public static final String C2D_MESSAGE = "com.sellafen.catcher"
                + ".permission.C2D_MESSAGE";
    }
}
