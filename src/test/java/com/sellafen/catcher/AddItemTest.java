/*
 * Drives the add-item form end to end under Robolectric, through the helpers and server access
 * that AppTest provides: sign-in, the photo menu of each slot, the filter screen, the selection
 * dialogs and publishing. The helpers share the activity, controller and replies fields from
 * AppTest. Most steps end in idle or waitFor, so that posted work and server replies finish before
 * anything is asserted. The tests cover publishing with and without a crop app, a gallery result
 * that reaches a recreated process, the input checks, and the item limit that asks for invites.
 */
package com.sellafen.catcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellafen.catcher.api.ServerConnect;
import com.sellafen.catcher.fragment.addnew.FragmentAddFilter;
import com.sellafen.catcher.fragment.addnew.FragmentAddNewItem;
import com.sellafen.catcher.fragment.dialogues.DialogueInvite;
import com.sellafen.catcher.fragment.sell.FragmentSellList;
import com.sellafen.catcher.model.DataHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import javax.imageio.ImageIO;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddItemTest extends AppTest {

    private void signIn() throws Exception {
        placeDevice(70, -120);
        signUpAndLogIn("Ida");
    }

    /** Opens the form from the drawer, once the profile came back. */
    private void openForm() throws Exception {
        // replies is cleared before the drawer click, so the reply awaited next can only be the
        // profile request that opening the form makes.
        replies.clear();
        drawer(1);
        reply(RC_API_GET_USER_PROFILE);
        idle();
    }

    /** On the filter screen: applies the grey filter or not, then Done, back on the unblocked form. */
    private Bitmap filter(boolean grey) throws Exception {
        // The filter screen comes up asynchronously after a photo is taken or picked, so the
        // helper waits for it instead of asserting at once.
        waitFor(() -> activity.getCurrentFragment() instanceof FragmentAddFilter);
        Bitmap before = bitmap(R.id.fr_add_filter_image);
        if (grey) {
            click(R.id.fr_add_filter_grey);
            // A filter draws into a new bitmap, so the object shown must differ from the one shown
            // before.
            assertNotSame(before, bitmap(R.id.fr_add_filter_image));
        }
        Bitmap shown = bitmap(R.id.fr_add_filter_image);
        replies.clear();
        // The toolbar's custom action is Done, which returns to the form; the form reloads the
        // profile, so that reply is awaited before idling.
        click(R.id.toolbar_text_custom_action);
        reply(RC_API_GET_USER_PROFILE);
        idle();
        // Returned so callers can check that the form slot holds this very bitmap object.
        return shown;
    }

    private Bitmap bitmap(int id) {
        ImageView image = view(id);
        // Null when the view holds no bitmap drawable, which the tests read as an empty slot.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private void choose(int field, int position) {
        click(field);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_selection_listview);
        // The ListView gets no layout pass under the test, so its rows are built by hand before
        // one can be clicked.
        shadowOf(list).populateItems();
        // Clicks the row at the given position, then confirms, because the dialog writes its
        // choice only on confirm.
        list.performItemClick(list.getChildAt(position), position, position);
        dialog.findViewById(R.id.dialog_selection_sucsess).performClick();
        idle();
    }

    @Test
    public void publishSendsEveryPhotoAndTheSellListShowsTheItemInReview() throws Exception {
        signIn();
        openForm();
        // Registers an activity that answers the crop intent, so the form finds a cropper and
        // sends the camera shot through it.
        ComponentName cropper = new ComponentName("com.example.gallery", "Crop");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter(MainActivity.CROP_INTENT);
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        crop.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cropper, crop);

        // On an empty slot, entry 0 is answered by shoot and entry 1 by pickFromGallery. With a
        // cropper present, the second shoot answers the crop, so the slot ends up with the 120 by
        // 120 square.
        menu(R.id.fr_addItem_frame_main_img, 0);
        shoot(160, 120);
        shoot(120, 120);
        // assertSame proves the form slot shows the exact bitmap the filter screen ended with.
        assertSame(filter(true), bitmap(R.id.add_item_main_img));
        // the third photo without the first and second
        menu(R.id.fr_addItem_frame_small_img_3, 1);
        pickFromGallery(90);
        filter(false);
        // The picked image's width of 90 carries through the filter screen unchanged into the
        // third small slot.
        assertEquals(90, bitmap(R.id.add_item_img_small3).getWidth());
        type(R.id.add_item_text_name, "Lamp");
        // Category row 2 is checked again below against the category_id the server stored.
        choose(R.id.add_item_text_category, 2);
        choose(R.id.add_item_text_state, 1);
        type(R.id.add_item_text_price, "25");
        click(R.id.add_item_btn_publish);
        // Publishing replaces the form with the sell list at once; reply then returns the status
        // of the list's response, which must be successful.
        assertTrue(activity.getCurrentFragment() instanceof FragmentSellList);
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_GET_SELL_LIST));

        ListView list = view(R.id.view_item_preview_list_view);
        // Rows appear only after the adapter is filled, so the test waits for the first one.
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Lamp", ((TextView) row.findViewById(R.id.wishlist_item_name)).getText().toString());
        assertEquals(activity.getString(R.string.label_review),
                ((TextView) row.findViewById(R.id.wishlist_textView_notification)).getText().toString());
        // The row image loads in the background, so the test waits until it is set before reading
        // the item.
        waitFor(() -> ((ImageView) row.findViewById(R.id.wishlist_image)).getDrawable() instanceof BitmapDrawable);
        // Reads the item as another user sees it, using the id the row keeps under tag_id.
        JSONObject item = new JSONObject(new OtherUser("Viewer", 0, 0).get("items/" + row.getTag(R.id.tag_id)));
        // The price typed as 25 comes back as 25.0, and category_id must equal the category behind
        // row 2 of the dialog.
        assertEquals("25.0 true " + DataHolder.getInstance().getCategories()[2].getCategoryId(),
                item.get("price") + " " + item.get("used") + " " + item.get("category_id"));
        JSONArray photos = item.getJSONArray("photos");
        // Only the main slot and the third small slot were filled, so exactly two photos are sent,
        // with the main one first.
        assertEquals(2, photos.length());
        assertTrue(photos.getJSONObject(0).getBoolean("main"));
        // the cropped square, not the camera's upright shot
        assertEquals(120, ImageIO.read(new URL(root() + photos.getJSONObject(0).getString("image_url"))).getHeight());
        assertEquals(90, ImageIO.read(new URL(root() + photos.getJSONObject(1).getString("image_url"))).getWidth());

        // Reopening the form after a publish must show it empty again.
        openForm();
        assertNull(bitmap(R.id.add_item_main_img));
        assertNull(bitmap(R.id.add_item_img_small3));
        // The three texts are concatenated so one assertion covers all three fields being empty.
        assertEquals("", text(R.id.add_item_text_name) + text(R.id.add_item_text_category) + text(R.id.add_item_text_price));
    }

    @Test
    public void withoutACropAppTheCameraPhotoIsKeptAndCanBeEditedAndDeleted() throws Exception {
        signIn();
        openForm();
        int slot = R.id.fr_addItem_frame_small_img_2;
        menu(slot, 0);
        shoot(160, 120);
        // With no cropper registered, the camera shot goes straight to the filter screen.
        filter(false);
        // the landscape shot is turned upright
        assertEquals(160, bitmap(R.id.add_item_img_small2).getHeight());

        click(slot);
        // A filled slot offers four menu entries; below, entry 2 opens the filter screen again and
        // entry 3 empties the slot.
        assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        menu(slot, 2);
        assertSame(filter(true), bitmap(R.id.add_item_img_small2));
        menu(slot, 3);
        assertNull(bitmap(R.id.add_item_img_small2));
        click(slot);
        // After deletion the slot is empty, so its menu is back to two entries.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    /** The system ends the app's process and starts it again from the state it saved. */
    private void endProcess() throws Exception {
        Bundle state = new Bundle();
        // The state is saved first, and the activity is then taken down in lifecycle order, as the
        // system would do.
        controller.saveInstanceState(state).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a parcel and reading it back keeps only what could survive a real
        // process end.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        state = parcel.readBundle(getClass().getClassLoader());
        // These static fields of FragmentAddNewItem would otherwise live on in the test's single
        // JVM. They are nulled by reflection so that they start empty, as in a new process.
        for (String name : new String[]{"tempUri", "tempBitmapData", "main", "first", "second", "third"}) {
            Field field = FragmentAddNewItem.class.getDeclaredField(name);
            field.setAccessible(true);
            // A null target works in field.set because the fields are static.
            field.set(null, null);
        }
        // A new activity is built from the restored bundle, as when the system starts the app
        // again.
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        activity = controller.get();
        idle();
    }

    @Test
    public void aGalleryPhotoThatComesBackToANewProcessFillsItsSlot() throws Exception {
        signIn();
        openForm();
        menu(R.id.fr_addItem_frame_main_img, 1);
        pickFromGallery(120);
        filter(false);
        menu(R.id.fr_addItem_frame_small_img_1, 1);
        endProcess();
        Uri doc = Uri.parse("content://documents/photo90");
        // The gallery result is a content uri, and the shadow resolver serves a 90 by 90 image for
        // it.
        shadowOf(activity.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(png(90, 90)));
        // The result reaches the new activity, whose form must still know that the first small
        // slot asked for it.
        shadowOf(activity).callOnActivityResult(MainActivity.REQUEST_CODE_TAKE_PHOTO, Activity.RESULT_OK, new Intent().setData(doc));
        idle();
        filter(false);
        assertEquals(90, bitmap(R.id.add_item_img_small1).getWidth());
        // The main photo filled before the restart is still shown, so it was restored from the
        // saved state too.
        assertEquals(120, bitmap(R.id.add_item_main_img).getWidth());
    }

    @Test
    public void theChecksBeforePublishingShowTheirMessages() throws Exception {
        signIn();
        openForm();
        // Publishing an empty form brings up one dialog that lists all five failed checks.
        click(R.id.add_item_btn_publish);
        for (int message : new int[]{R.string.item_add_validation_main_img, R.string.item_add_validation_name,
                R.string.item_add_validation_category, R.string.item_add_validation_state, R.string.item_add_validation_price}) {
            assertTrue(dialogText().contains(activity.getString(message)));
        }
        // Each pair is a field and the message its bad value brings up; i % 2 alternates between
        // the name and price checks, so i from 0 to 3 runs each of them twice.
        int[][] checks = {{R.id.add_item_text_name, R.string.forbidden_word_used}, {R.id.add_item_text_price, R.string.min_price_validation}};
        String[] values = {"Counterfeit watch", "0"};
        // each notice is closed with Back the first time and comes again the second
        for (int i = 0; i < 4; i++) {
            type(checks[i % 2][0], values[i % 2]);
            ((EditText) view(checks[i % 2][0])).onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
            assertEquals(activity.getString(checks[i % 2][1]), dialogText());
            // A rejected value is also cleared from the field.
            assertEquals("", text(checks[i % 2][0]));
            if (i < 2) {
                ShadowDialog.getLatestDialog().onBackPressed();
            } else {
                // The second round closes the notice with its button instead of Back.
                ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notification_imgButon).performClick();
            }
        }
        // new char[51] holds 51 zero chars, so the name becomes 51 letters a, which publishing
        // rejects as too long.
        type(R.id.add_item_text_name, new String(new char[51]).replace('\0', 'a'));
        click(R.id.add_item_btn_publish);
        assertEquals(activity.getString(R.string.name_too_long), dialogText());
    }

    @Test
    public void withNoItemsLeftTheFormStaysBlockedAndOffersTheInvitesLeft() throws Exception {
        signIn();
        // Three items are added directly through ServerConnect before the form is opened.
        for (int i = 0; i < 3; i++) {
            new ServerConnect().addItem(new LinkedList<Object>(Arrays.asList("Old", 1L, false, 5f, new HashMap<Integer, String>())));
        }
        openForm();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogueInvite);
        assertEquals(String.format(activity.getString(R.string.invite_is_required), 5), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notification_imgButon).performClick();
        // The invite button starts a chooser, and the actual share intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(DataHolder.getInstance().getCurrentUser().getInviteUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(root() + "/invites/"));

        // Sets the user's remaining invites to 0 on the server. drawer(3) then moves to another
        // entry, so openForm loads the form again.
        admin("users/" + DataHolder.getInstance().getCurrentUser().getUserId() + "/invites?left=0");
        drawer(3);
        openForm();
        assertEquals(activity.getString(R.string.allowed_limit_reached), dialogText());
        Dialog notice = ShadowDialog.getLatestDialog();
        click(R.id.fr_addItem_frame_main_img);
        // Tapping a photo slot on the blocked form brings up a fresh notice instead of the photo
        // menu.
        assertNotSame(notice, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.allowed_limit_reached), dialogText());
    }
}
