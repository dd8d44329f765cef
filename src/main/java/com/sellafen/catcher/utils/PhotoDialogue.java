/*
 * Shows list dialogs of photo actions for items and for user profiles, and routes the chosen row
 * by its position. Labels load from resources once, when the class initializes, through
 * App.getInstance(), so that instance must exist before this class is first used. Item dialogs
 * choose the array that includes delete when a callback is given. User dialogs choose their array
 * by PhotoDialogueUserTypes. In every list, rows 0–3 map to callSystemCamera, callSystemTakePhoto,
 * callSpecificAction and delete, so each resource array must keep that order. The CallCameraResult
 * overload creates a file and gives its Uri to that callback before starting the activity action.
 */
package com.sellafen.catcher.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.sellafen.catcher.App;
import com.sellafen.catcher.MainActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.api.DownloadingFiles;
import com.sellafen.catcher.fragment.addnew.FragmentAddNewItem;

public class PhotoDialogue {

    public enum PhotoDialogueUserTypes {
        USER_NO_FACEBOOK,
        USER_FACEBOOK
    }

    /**
     * Resolved once at class load, so a later change of language does not update these labels.
     */
    private static final String CANCEL = App.getInstance().getResources().getString(R.string.cancel);

    private static final String[] ITEM_NO_EDIT = App.getInstance().getResources().getStringArray(R.array.item_no_delete);
    private static final String[] ITEM_EDIT = App.getInstance().getResources().getStringArray(R.array.item_delete);
    private static final String[] USER_NO_FACEBOOK = App.getInstance().getResources().
            getStringArray(R.array.user_no_facebook);
    private static final String[] USER_FACEBOOK = App.getInstance().getResources().
            getStringArray(R.array.user_facebook);

    public static void showDialogueItem(final MainActivity activity, final Uri uri,
                                        final AdditionalActionPhotoDialogue deletePhotoCallback) {

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);

        // With a null callback, rows 2 and 3, if the array has them, do nothing when tapped.
        if (deletePhotoCallback != null) {
            adb.setItems(ITEM_EDIT, getListener(activity, uri, deletePhotoCallback));
        } else {
            adb.setItems(ITEM_NO_EDIT, getListener(activity, uri, deletePhotoCallback));
        }
        adb.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    public static void showDialogueUser(MainActivity activity, PhotoDialogueUserTypes type, Uri uri,
                                        AdditionalActionPhotoDialogue facebookCallBack) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        // type must be non-null: a switch on a null enum throws NullPointerException before any
        // dialog is built.
        switch (type) {
            case USER_NO_FACEBOOK:
                adb.setItems(USER_NO_FACEBOOK, getListener(activity, uri, facebookCallBack));
                break;
            case USER_FACEBOOK:
                adb.setItems(USER_FACEBOOK, getListener(activity, uri, facebookCallBack));
                break;
        }
        adb.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Maps row positions to actions. A null activity makes rows 0 and 1 no-ops, and a null
     * callback does the same for rows 2 and 3. Only row 0 passes the Uri on.
     */
    private static DialogInterface.OnClickListener getListener(final MainActivity activity, final Uri uri,
                                                               final AdditionalActionPhotoDialogue additionalActionPhotoDialogue) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions above 3 are ignored; the Cancel button uses its own listener, which
                // only dismisses.
                switch (which) {
                    case 0:
                        if (activity != null) {
                            activity.callSystemCamera(uri);
                        }
                        break;
                    case 1:
                        if (activity != null) {
                            activity.callSystemTakePhoto();
                        }
                        break;
                    case 2:
                        if (additionalActionPhotoDialogue != null) {
                            additionalActionPhotoDialogue.callSpecificAction();
                        }
                        break;
                    case 3:
                        if (additionalActionPhotoDialogue != null) {
                            additionalActionPhotoDialogue.delete();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Same dialog as the Uri overload, but the target file is created only when a camera row is
     * tapped. callCameraResult must be non-null whenever activity is non-null.
     */
    public static void showDialogueItem(final MainActivity activity, final FragmentAddNewItem.CallCameraResult callCameraResult,
                                        final AdditionalActionPhotoDialogue deletePhotoCallback) {

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);

        if (deletePhotoCallback != null) {
            adb.setItems(ITEM_EDIT, getListener(activity, callCameraResult, deletePhotoCallback));
        } else {
            adb.setItems(ITEM_NO_EDIT, getListener(activity, callCameraResult, deletePhotoCallback));
        }
        adb.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    private static DialogInterface.OnClickListener getListener(final MainActivity activity,
                                                               final FragmentAddNewItem.CallCameraResult callCameraResult,
                                                               final AdditionalActionPhotoDialogue additionalActionPhotoDialogue) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (activity != null) {
                            // The Uri is stored in callCameraResult before the activity call, so
                            // it is already set when the result comes back.
                            Uri uri = Uri.fromFile(DownloadingFiles.createNewFileGallery());
                            callCameraResult.setDetails(uri);
                            activity.callSystemCamera(uri);
                        }
                        break;
                    case 1:
                        if (activity != null) {
                            // This Uri reaches only callCameraResult; callSystemTakePhoto takes no
                            // argument.
                            Uri uri = Uri.fromFile(DownloadingFiles.createNewFile());
                            callCameraResult.setDetails(uri);
                            activity.callSystemTakePhoto();
                        }
                        break;
                    case 2:
                        if (additionalActionPhotoDialogue != null) {
                            additionalActionPhotoDialogue.callSpecificAction();
                        }
                        break;
                    case 3:
                        if (additionalActionPhotoDialogue != null) {
                            additionalActionPhotoDialogue.delete();
                        }
                        break;
                }
            }
        };
    }

}
