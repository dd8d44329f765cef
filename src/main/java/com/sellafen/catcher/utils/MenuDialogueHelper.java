/*
 * Builds a list AlertDialog placed at the top-right of the screen at vertical offset posY, and
 * returns it unshown. DismissCallback reports visibility: call(true) fires as soon as the dialog
 * is built, and call(false) fires whenever it is dismissed.
 */
package com.sellafen.catcher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class MenuDialogueHelper {

    public interface DismissCallback{
        void call(boolean toShow);
    }

    public static final AlertDialog getMenuDialogue(Context context, String[] item, DialogInterface.OnClickListener listener,
                                                    final DismissCallback dismissCallback, int posY) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setItems(item, listener);
        AlertDialog dialog = adb.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dismissCallback != null) {
                    dismissCallback.call(false);
                }
            }
        });
        // Window features must be requested before the dialog's content is installed, which
        // happens when it is first shown.
        dialog.requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
        wmlp.y = posY;
        dialog.setCanceledOnTouchOutside(true);
        // This fires at build time, not at show time, so a caller that never shows the dialog gets
        // true with no later false.
        if (dismissCallback != null) {
            dismissCallback.call(true);
        }
        return dialog;
    }
}
