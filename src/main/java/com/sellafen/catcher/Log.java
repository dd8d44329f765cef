/*
 * Replacement for android.util.Log whose methods all have empty bodies, so calls from this package
 * log nothing.
 */
package com.sellafen.catcher;

public class Log {
    // all logs removed
    public static final void e(String tag, String msg) {
    }

    public static final void d(String tag, String msg) {
    }

    public static final void w(String tag, String msg) {
    }

    public static final void v(String tag, String msg) {
    }
}
