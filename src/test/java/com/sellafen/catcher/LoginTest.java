/*
 * Drives the app through its sign-in flows using AppTest's helpers. Each outcome is checked twice:
 * by the status recorded for a server command, and by the screen or dialog that follows. Every
 * test starts from a fresh email or user, so accounts on the server do not collide between tests.
 * To make a later launch start from a chosen state, several tests tear the activity down with
 * controller.pause().stop().destroy() and drop the stored token before launching again.
 */
package com.sellafen.catcher;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sellafen.catcher.api.ServerConnect;
import com.sellafen.catcher.fragment.login.AuthentificateFragment;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.sql.EditorDataInSQL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE;
import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE_ARRAY;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void registrationCreatesTheAccountOnceOnly() throws Exception {
        // Both passes use one address, so the second sign-up meets an account that already exists.
        String email = newEmail();
        for (int i = 0; i < 2; i++) {
            launchToWelcome();
            // Pass 0 expects STATUS_SUCCESSFUL. Pass 1 expects ERROR_MESSAGE_ARRAY because the
            // email is already taken.
            assertEquals(i == 0 ? STATUS_SUCCESSFUL : ERROR_MESSAGE_ARRAY, signUp("Ann", email));
            if (i == 0) {
                assertEquals(activity.getString(R.string.account_created), dialogText());
                assertTrue(activity.getCurrentFragment() instanceof AuthentificateFragment);
            }
            // Clearing replies keeps the first pass's recorded statuses from answering the second
            // pass's checks.
            replies.clear();
        }
        // After the loop, the latest dialog is the one shown for the refused second sign-up.
        assertTrue(dialogText().contains("Email has already been taken"));
    }

    @Test
    public void eMailLoginOpensTheFeedAndAWrongPasswordShowsTheError() throws Exception {
        String email = signUpAndLogIn("Bea");
        assertTrue(activity.getCurrentFragment() instanceof FragmentTestNormalItem);
        assertEquals("Bea", ((TextView) view(R.id.fr_drawer_name)).getText().toString());

        // Destroying the activity, clearing the token and deleting the preferences leaves no
        // stored session, so the relaunch lands on the welcome screen instead of the feed.
        controller.pause().stop().destroy();
        ServerConnect.cleanStringToken();
        AppPreferences.getInstance().deletePref();
        launchToWelcome();
        replies.clear();
        logIn(email, "wrong");
        // A wrong password is reported under the RC_API_SIGN_UP_EMAIL code, with ERROR_MESSAGE as
        // its status, and the app stays on SignUpFragment.
        assertEquals(ERROR_MESSAGE, reply(RC_API_SIGN_UP_EMAIL));
        assertTrue(activity.getCurrentFragment() instanceof com.sellafen.catcher.fragment.login.SignUpFragment);
        assertTrue(dialogText().length() > 0);
    }

    @Test
    public void passwordRestoreSendsTheMailForAKnownAddressOnly() throws Exception {
        String email = newEmail();
        // Index 0 is the registered address and index 1 a fresh one the server has never seen.
        String[] addresses = {email, newEmail()};
        launchToWelcome();
        signUp("Cid", email);
        click(R.id.connectWithEmail);
        for (int i = 0; i < 2; i++) {
            replies.clear();
            click(R.id.fr_sign_up_linear_fail_login);
            // The restore dialog is the latest one, opened by the click just above.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.dialog_restore_psw_edit_text_email)).setText(addresses[i]);
            dialog.findViewById(R.id.dialog_restore_psw_sucsess).performClick();
            // Pass 0 (known address) expects STATUS_SUCCESSFUL and pass 1 (unknown address)
            // expects ERROR_MESSAGE.
            assertEquals(i == 0 ? STATUS_SUCCESSFUL : ERROR_MESSAGE, reply(RC_API_SIGN_UP_RESTORE_EMAIL));
            idle();
            // Only the known address ends with the restore_email_sent text. For the unknown one
            // the dialog text must differ from it.
            assertEquals(i == 0, dialogText().equals(activity.getString(R.string.restore_email_sent)));
        }
    }

    @Test
    public void facebookSignInOpensTheFeedWithTheUserInTheDrawer() throws Exception {
        // The drawer must then show the name of the account that facebookSignIn signs in with.
        assertEquals(STATUS_SUCCESSFUL, facebookSignIn());
        assertTrue(activity.getCurrentFragment() instanceof FragmentTestNormalItem);
        assertEquals("Fay Book", ((TextView) view(R.id.fr_drawer_name)).getText().toString());
    }

    @Test
    public void aStoredUserIsLoggedInAgainWhenTheAppComesBack() throws Exception {
        signUpAndLogIn("Dan");
        // Only the token is dropped here, not the preferences, so the relaunch has to sign the
        // stored user in again by itself.
        controller.pause().stop().destroy();
        ServerConnect.cleanStringToken();
        replies.clear();
        launch();
        // The automatic re-login is reported under RC_MESSAGE_IN_ACTIVITY.
        assertEquals(STATUS_SUCCESSFUL, reply(RC_MESSAGE_IN_ACTIVITY));
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FragmentTestNormalItem);
    }

    @Test
    public void aBlockedUserIsToldSo() throws Exception {
        signUpAndLogIn("Eve");
        // The user is blocked on the server through the admin call, and the app only learns of it
        // on its next profile request.
        admin("users/" + DataHolder.getInstance().getCurrentUser().getUserId() + "/block");
        replies.clear();
        // Tapping the drawer header requests the profile, which is now refused with ADMIN_BLOCK.
        click(R.id.fr_drawer_header);
        assertEquals(ADMIN_BLOCK, reply(RC_API_GET_USER_PROFILE));
        idle();
        // A block refusal leaves the current user in DataHolder.
        assertNotNull(DataHolder.getInstance().getCurrentUser());
        // The expected notice is the admin_block format filled with the admin_email string.
        String blocked = String.format(activity.getString(R.string.admin_block), activity.getString(R.string.admin_email));
        assertEquals(blocked, dialogText());
        // closed with Back, the notice comes again on the next refusal
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.onBackPressed();
        replies.clear();
        drawer(1);
        assertEquals(ADMIN_BLOCK, reply(RC_API_GET_USER_PROFILE));
        idle();
        // The second refusal must show a new dialog object, not the one closed with Back.
        assertNotSame(notice, ShadowDialog.getLatestDialog());
        assertEquals(blocked, dialogText());
        ShadowDialog.getLatestDialog().onBackPressed();
    }

    @Test
    public void theDeviceAndCategoryCommandsReachTheServer() throws Exception {
        signUpAndLogIn("Fred");
        replies.clear();
        activity.sendMessage(RC_API_POST_DEVICE, new Intent(activity, com.sellafen.catcher.service.SynchronizedService.class)
                .putExtra("deviceId", "token-1"));
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_POST_DEVICE));
        // Each pair is {command sent, code its answer is recorded under}. The all-devices request
        // is answered under RC_API_GET_DEVICE, and the other commands under their own code.
        int[][] commands = {{RC_API_GET_ALL_DEVICES, RC_API_GET_DEVICE}, {RC_API_GET_DEVICE, RC_API_GET_DEVICE}, {RC_API_DELETE_DEVICE, RC_API_DELETE_DEVICE}, {RC_API_DELETE_ALL_DEVICES, RC_API_DELETE_ALL_DEVICES}};
        for (int[] command : commands) {
            replies.clear();
            activity.sendMessage(command[0], new Intent(activity, com.sellafen.catcher.service.SynchronizedService.class)
                    .putExtra("deviceId", App.getInstance().getAndroidId()));
            assertEquals(STATUS_SUCCESSFUL, reply(command[1]));
        }
        // Emptying the Category table forces the categories to be read again from the server,
        // after which exactly six are expected.
        EditorDataInSQL.deleteAllFromTable("Category");
        activity.sendMessage(RC_API_GET_CATEGORIES);
        reply(RC_API_GET_CATEGORIES);
        assertEquals(6, DataHolder.getInstance().getCategories().length);
    }
}
