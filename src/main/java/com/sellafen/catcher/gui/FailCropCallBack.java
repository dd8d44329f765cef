/*
 * Single-method callback that hands an implementer one Uri argument.
 */
package com.sellafen.catcher.gui;

import android.net.Uri;

public interface FailCropCallBack {
    void call(Uri uri);
}
