/*
 * Robolectric tests that drive the settings, profile and drawer screens as a user would, through
 * clicks, typing, raw touch events and the drawer, and then check both the screens and what
 * reached the server. Bob signs up through helpers inherited from AppTest, and signIn can first
 * put another user's items up for sale a set distance north of him. Server calls are checked by
 * clearing the recorded replies, acting, and asserting the status that reply gives for the
 * expected request code. The helpers chain: profile reaches the details screen, edit opens the
 * editor from there, and done submits it.
 */
package com.sellafen.catcher;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sellafen.catcher.fragment.addnew.FragmentAddNewItem;
import com.sellafen.catcher.fragment.chat.FragmentMessages;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.fragment.profile.FragmentFacebookAlbum;
import com.sellafen.catcher.fragment.profile.FragmentProfileDetails;
import com.sellafen.catcher.fragment.profile.FragmentProfileEditNew;
import com.sellafen.catcher.fragment.sell.FragmentSellList;
import com.sellafen.catcher.fragment.settings.FragmentSettings;
import com.sellafen.catcher.fragment.wish.FragmentWishlist;
import com.sellafen.catcher.model.Category;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.User;

import org.apache.http.client.methods.HttpPost;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsProfileTest extends AppTest {

    /**
     * Static so the count carries over while JUnit builds a fresh instance of the class for each
     * test; every test that takes a place reads it and moves it on.
     */
    private static int places;

    /** Bob signs up at a place of this test's own; Sam sells there, that many degrees north of him. */
    private void signIn(double north, Object... items) throws Exception {
        // The first call in a run gets latitude 10, the next 12, then 14, so each test's place
        // lies two degrees, about 220 km, from any other's.
        double lat = 10 + 2 * places++;
        OtherUser sam = new OtherUser("Sam", lat + north, -150);
        // Items come in groups of four, cast in order to String, Integer, Boolean and Integer and
        // passed to sell; a length that is not a multiple of four ends in
        // ArrayIndexOutOfBoundsException, and no items leave Sam with nothing for sale.
        for (int i = 0; i < items.length; i += 4) {
            sam.sell((String) items[i], (Integer) items[i + 1], (Boolean) items[i + 2], (Integer) items[i + 3]);
        }
        // The device goes to the base latitude at Sam's longitude, so Sam's offset from Bob is
        // purely northward.
        placeDevice(lat, -150);
        signUpAndLogIn("Bob");
    }

    private boolean on(Class<?> screen) {
        // Also true for subclasses of the given screen, since isInstance checks assignability, and
        // false when there is no current fragment.
        return screen.isInstance(activity.getCurrentFragment());
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    private static User me() {
        return DataHolder.getInstance().getCurrentUser();
    }

    /** A finger put down and lifted at (x, middle). */
    private void tap(View v, float x) {
        // Both events share the down time t, and the up comes 50 ms later at the same point, so
        // the view sees a short tap with no movement; idle then runs whatever the touch posted.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the seek bar where it shows that progress. */
    private void seek(int progress) {
        SeekBar bar = view(R.id.fr_settings_seekBar);
        // The track excludes the padding on both sides, and the float cast keeps the ratio from
        // being cut to zero by integer division; with a 1000 px track and a maximum of 3000, for
        // example, progress 1500 lands 500 px past the left padding.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        tap(bar, bar.getPaddingLeft() + width * (float) progress / bar.getMax());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's exact runtime class, so a field declared in
        // a superclass throws NoSuchFieldException; setAccessible lets private fields be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The one marker on the map stand-in. */
    private LatLng marker() throws Exception {
        // Reads the current fragment's googleMap field, then that object's markers list; the
        // assertion fails the test unless exactly one marker is present, and that marker's
        // position field is returned.
        List<?> markers = (List<?>) field(field(activity.getCurrentFragment(), "googleMap"), "markers");
        assertEquals(1, markers.size());
        return (LatLng) field(markers.get(0), "position");
    }

    private static int width(View image) {
        Object d = ((ImageView) image).getDrawable();
        // Anything that is not a BitmapDrawable, including no drawable at all, counts as width 0,
        // so a wait on a width only passes once a bitmap of that size is shown.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    /** From the drawer header to my profile. */
    private void profile() throws Exception {
        // Clearing the recorded replies first leaves only those that follow this click, so the
        // status checked belongs to the profile request.
        replies.clear();
        click(R.id.fr_drawer_header);
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_GET_USER_PROFILE));
        idle();
        assertTrue(on(FragmentProfileDetails.class));
    }

    private void edit() {
        // The same toolbar action opens the editor on the details screen and submits it on the
        // editor, so edit must start from the screen that profile reaches.
        click(R.id.toolbar_text_custom_action);
        assertTrue(on(FragmentProfileEditNew.class));
    }

    private void done(int command) throws Exception {
        // Used on the profile editor and the map-point screen, where the toolbar action submits;
        // command is the request code whose reply must succeed, such as RC_API_POST_AVATAR or
        // RC_API_POST_LAT_LNG.
        replies.clear();
        click(R.id.toolbar_text_custom_action);
        assertEquals(STATUS_SUCCESSFUL, reply(command));
        idle();
    }

    private static int cover(AbsListView albums, int row) {
        // Width of the cover bitmap in the album row at that child position; the row must already
        // be laid out, or getChildAt returns null.
        return width(albums.getChildAt(row).findViewById(R.id.item_facebool_album_image_main));
    }

    /** A tap on the toolbar's navigation button. */
    private void up() {
        ((Toolbar) view(R.id.toolbar)).getChildAt(0).performClick();
        // The navigation button is taken to be the toolbar's first child; idle lets the screen
        // react before the caller asserts.
        idle();
    }

    /** The host draws no frames: the drawer's slide goes on as frames would move it. */
    private void slide(DrawerLayout drawer) {
        // Ten rounds of pending work and scroll steps; isDrawerOpen is asserted only after these
        // have run.
        for (int i = 0; i < 10; i++) {
            idle();
            drawer.computeScroll();
        }
    }

    /**
     * A 0.02-degree offset puts Lamp inside the 10 km shown at first but outside the 2 km set by
     * the bar, so after Back the feed goes from showing it to the no-data view.
     */
    @Test
    public void theSeekBarSetsTheDistanceAndTheFeedFollowsIt() throws Exception {
        signIn(0.02, "Lamp", 10, true, 1);
        waitForCard("Lamp");
        // Drawer entry 5 opens the settings screen, as the drawer test confirms for
        // FragmentSettings.
        drawer(5);
        assertEquals("10km", text(R.id.fr_settings_tv_seekBar_value));
        seek(1500);
        assertEquals("2km", text(R.id.fr_settings_tv_seekBar_value));
        float distance = prefs().getSettingsDistance();
        assertEquals(2, distance, 0.1);
        activity.onBackPressed();
        // Lamp is 2.2 km away
        waitFor(() -> view(R.id.fr_item_buy_linearLayoun_noData).getVisibility() == View.VISIBLE);

        // a touch on the thumb where it stands keeps the distance
        drawer(5);
        // Tapping at the bar's current progress must leave the stored distance within 0.01 of the
        // value set above.
        seek(((SeekBar) view(R.id.fr_settings_seekBar)).getProgress());
        assertEquals(distance, prefs().getSettingsDistance(), 0.01);
    }

    /**
     * Three items sit 0.005 degrees north, about 550 m away; after the condition switches and a
     * single category are set, Desk is the card the feed must show.
     */
    @Test
    public void conditionAndCategoriesKeepAChoiceAndTheFeedFollowsThem() throws Exception {
        signIn(0.005, "Lamp", 10, true, 1, "Chair", 10, false, 2, "Desk", 10, true, 2);
        drawer(5);
        click(R.id.fr_settings_tv_state_used);
        // new was the only one on: used takes its place (Chair is new)
        click(R.id.fr_settings_tv_state_new);

        AbsListView grid = view(R.id.fr_settings_gridview_categories);
        Category[] categories = DataHolder.getInstance().getCategories();
        // The adapter holds one entry more than there are categories, the "all" entry at position
        // 0, so grid position 2 stands for categories[1].
        waitFor(() -> grid.getAdapter().getCount() == categories.length + 1);
        Category all = (Category) grid.getAdapter().getItem(0);
        assertEquals(activity.getString(R.string.fr_settings_category_all), all.getName());
        // a row handed on to another category shows that one
        View row = grid.getAdapter().getView(2, grid.getAdapter().getView(1, null, grid), grid);
        assertEquals(categories[1].getName().toUpperCase(), text(row, R.id.item_settings_tv_name));
        assertTrue(all.isSelected());
        // Clicks the category, then "all", then the category again; the end state has "all" off
        // and the stored filter holding only categories[1]'s id.
        for (int position : new int[]{2, 0, 2}) {
            grid.performItemClick(null, position, position);
        }
        assertFalse(all.isSelected());
        assertEquals(String.valueOf(categories[1].getCategoryId()), prefs().getSettingsCategoryFilter());
        activity.onBackPressed();
        waitForCard("Desk");
    }

    @Test
    public void onlyNewItemsAreAskedOfTheServerPastAPageOfNearerUsedOnes() throws Exception {
        // Same place scheme as signIn, written out here because several sellers are needed.
        double lat = 10 + 2 * places++;
        OtherUser sam = null;
        // sam is replaced at i = 0, 3, 6 and 9, giving four sellers with 3, 3, 3 and 1 Lamps, all
        // 0.005 degrees north; the assignment at i = 0 runs before the first sell, so sam is never
        // null there.
        for (int i = 0; i < 10; i++) {
            // a seller puts up three items at most
            if (i % 3 == 0) {
                sam = new OtherUser("Sam", lat + 0.005, -150);
            }
            sam.sell("Lamp", 10, true, 1);
        }
        // Sue's Vase is 0.02 degrees north, farther away than every one of the ten Lamps.
        new OtherUser("Sue", lat + 0.02, -150).sell("Vase", 10, false, 1);
        placeDevice(lat, -150);
        signUpAndLogIn("Bob");
        drawer(5);
        click(R.id.fr_settings_tv_state_used);
        activity.onBackPressed();
        waitForCard("Vase");
    }

    @Test
    public void thePriceChecksClearOrSwapTheBoundsAndTheFeedFollowsThem() throws Exception {
        signIn(0.005, "Lamp", 15, true, 1, "Chair", 30, true, 1, "Desk", 60, true, 1);
        waitForCard("Lamp");
        click(R.id.fr_item_buy_new_settings);
        // A minimum of 20000 is refused: the validation dialog shows, the screen stays on settings
        // and the field is emptied.
        type(R.id.fr_settings_edittext_price_min, "20000");
        click(R.id.fr_settings_btn_done);
        assertEquals(activity.getString(R.string.min_price_validation_setting), dialogText());
        assertTrue(on(FragmentSettings.class));
        assertEquals("", text(R.id.fr_settings_edittext_price_min));

        // a minimum above the maximum swaps them, and so does a maximum below the minimum
        type(R.id.fr_settings_edittext_price_max, "20");
        type(R.id.fr_settings_edittext_price_min, "50");
        click(R.id.fr_settings_btn_done);
        waitForCard("Chair");
        click(R.id.fr_item_buy_new_settings);
        type(R.id.fr_settings_edittext_price_max, "12");
        click(R.id.fr_settings_btn_done);
        waitForCard("Lamp");
    }

    @Test
    public void aPointFromASuggestionOrATapOnTheMapOrTheDevicePositionIsSent() throws Exception {
        // The device stands at longitude 151.0, where the custom-location marker starts and what
        // the device-location option sends at the end.
        placeDevice(-33.95, 151.0);
        signUpAndLogIn("Bob");
        drawer(5);
        click(R.id.fr_settings_tv_location_custom);
        assertEquals(151.0, marker().longitude, 1e-4);

        AutoCompleteTextView street = view(R.id.fragment_map_street);
        street.setText("bondi");
        // Exactly one suggestion must be listed before it is selected and completed.
        waitFor(() -> street.getAdapter().getCount() == 1);
        // the host never makes the window visible, so the widget does not open its list itself
        street.showDropDown();
        idle();
        street.setListSelection(0);
        street.performCompletion();
        idle();
        assertEquals(151.274292, marker().longitude, 1e-6);

        View map = ((ViewGroup) view(R.id.fr_selectPoint_map_conteiner)).getChildAt(0);
        // The tap lands 64 px right of the map's centre at mid-height.
        tap(map, map.getWidth() / 2f + 64);
        LatLng point = marker();
        // 256 << 10 is 262144, so 64 units span 64 * 360 / 262144, about 0.0879 degrees, before
        // the division by screen density.
        assertEquals(-33.890842, point.latitude, 1e-6);
        // 64 dp east at zoom 10
        assertEquals(151.274292 + 64 * 360.0 / (256 << 10) / activity.getResources().getDisplayMetrics().density,
                point.longitude, 1e-6);
        // done submits the point; afterwards the current user's coordinates must match the marker
        // within 1e-4.
        done(RC_API_POST_LAT_LNG);
        assertTrue(on(FragmentSettings.class));
        assertEquals(point.latitude, me().getLat(), 1e-4);
        assertEquals(point.longitude, me().getLng(), 1e-4);

        replies.clear();
        // The device option posts at once, with no submit step, and puts the longitude back to the
        // device's 151.0.
        click(R.id.fr_settings_tv_location_device);
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_POST_LAT_LNG));
        assertEquals(151.0, me().getLng(), 1e-4);
    }

    @Test
    public void withoutALocationPermissionATapOnTheMapSetsThePoint() throws Exception {
        // No device position is set before sign-up; the map still takes a tap, and the tapped
        // point is what gets posted.
        signUpAndLogIn("Bob");
        drawer(5);
        click(R.id.fr_settings_tv_location_custom);
        View map = ((ViewGroup) view(R.id.fr_selectPoint_map_conteiner)).getChildAt(0);
        tap(map, map.getWidth() / 2f + 64);
        LatLng point = marker();
        done(RC_API_POST_LAT_LNG);
        assertEquals(point.latitude, me().getLat(), 1e-4);
        assertEquals(point.longitude, me().getLng(), 1e-4);
    }

    @Test
    public void editingSendsNameDescriptionAndAPhotoFromTheCameraOrTheGallery() throws Exception {
        signIn(0);
        profile();
        // Entry 0 takes a 110 px photo from the camera through menu item 0, and entry 1 a 90 px
        // one from the gallery through item 1; the sizes differ so each wait can tell the new
        // image from the previous round's.
        for (int entry = 0; entry < 2; entry++) {
            int size = 110 - 20 * entry;
            edit();
            type(R.id.fr_profile_edit_tv_name, "Bo " + entry);
            type(R.id.fr_profile_edit_tv_description, "Likes lamps " + entry);
            menu(R.id.fr_profile_edit_img_view_edit, entry);
            if (entry == 0) {
                shoot(size, size);
            } else {
                pickFromGallery(size);
            }
            waitFor(() -> width(view(R.id.fr_profile_edit_img_view_main)) == size);
            done(RC_API_POST_AVATAR);
            assertTrue(on(FragmentProfileDetails.class));
            assertEquals("Bo " + entry, text(R.id.fr_profile_detail_tv_name));
            assertEquals("Likes lamps " + entry, text(R.id.fr_profile_detail_tv_description));
            // the avatar comes from the server
            waitFor(() -> width(view(R.id.fr_profile_detail_img_view_main)) == size);
            // The drawer header must also pick up the new name and the avatar at that size.
            assertEquals("Bo " + entry, text(R.id.fr_drawer_name));
            waitFor(() -> width(view(R.id.fr_drawer_avatar)) == size);
        }
    }

    @Test
    public void aFacebookUserTakesTheAvatarFromAnAlbumPhoto() throws Exception {
        facebookSignIn();
        profile();
        edit();
        // A Facebook user's name field is not focusable in the editor.
        assertFalse(view(R.id.fr_profile_edit_tv_name).isFocusable());
        // a gallery photo first; the album photo picked afterwards takes its place
        menu(R.id.fr_profile_edit_img_view_edit, 1);
        pickFromGallery(70);
        waitFor(() -> width(view(R.id.fr_profile_edit_img_view_main)) == 70);
        menu(R.id.fr_profile_edit_img_view_edit, 2);
        assertTrue(on(FragmentFacebookAlbum.class));
        AbsListView albums = view(R.id.fr_facebook_album_list_view);
        // both covers come from the stand-in server
        waitFor(() -> albums.getChildCount() == 2 && cover(albums, 0) + cover(albums, 1) == 240);
        // the albums are gone when the screen comes back: the list shows none
        String folder = System.getProperty("facebook.albums");
        // Points the album folder property at a new empty directory; the finally block restores
        // the previous value, so the reload below and any later test see the albums again.
        System.setProperty("facebook.albums", Files.createTempDirectory("albums").toString());
        try {
            // Pausing and resuming the activity makes the album screen load again, this time from
            // the empty folder.
            controller.pause().resume();
            waitFor(() -> albums.getAdapter().getCount() == 0);
            assertEquals(activity.getString(R.string.facebook_albooms_absent), dialogText());
        } finally {
            System.setProperty("facebook.albums", folder);
        }
        controller.pause().resume();
        waitFor(() -> albums.getChildCount() == 2);
        View holidays = albums.getChildAt(1);
        assertEquals("Holidays", ((TextView) holidays.findViewById(R.id.item_facebool_album_tv_name)).getText().toString());
        // Row 1 is the "Holidays" album, and clicking it opens that album's photo grid.
        albums.performItemClick(holidays, 1, 1);
        idle();

        AbsListView photos = view(R.id.fr_facebook_photos_grid_view);
        waitFor(() -> photos.getChildCount() == 2);
        // Picking the second photo returns to the editor with it as the new avatar.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        idle();
        assertTrue(on(FragmentProfileEditNew.class));
        done(RC_API_POST_AVATAR);
        // The saved avatar URL must serve exactly the bytes of 1002.png in the Holidays folder.
        assertArrayEquals(Files.readAllBytes(new File("stubs/facebook/albums/Holidays/1002.png").toPath()),
                new URL(me().getAvatarUrl()).openStream().readAllBytes());
    }

    @Test
    public void theDrawerOpensEachScreenMyProfileAndTheInviteAndBackAndUpFollowItsOrder() throws Exception {
        signIn(0);
        // screens[i] is opened by drawer entry (i + 1) % 6, so entries 1 to 5 open the first five
        // in order and entry 0 wraps round to FragmentTestNormalItem, the screen Back returns to
        // later.
        Class<?>[] screens = {FragmentAddNewItem.class, FragmentWishlist.class, FragmentSellList.class,
                FragmentMessages.class, FragmentSettings.class, FragmentTestNormalItem.class};
        for (int i = 0; i < screens.length; i++) {
            drawer((i + 1) % screens.length);
            assertTrue(on(screens[i]));
        }

        // Rae rates Bob with a value of 4 directly over the API; the profile's rating bar must
        // then show exactly 4, and an empty description shows the add_description text.
        String rating = "{\"like_id\":1,\"value\":4,\"user_id\":" + me().getUserId() + "}";
        new OtherUser("Rae", 0, 0).call(new HttpPost(root() + "/api/v3/ratings"), rating);
        profile();
        assertEquals("Bob", text(R.id.fr_profile_detail_tv_name));
        assertEquals(4, ((RatingBar) view(R.id.fr_profile_detail_ratingBar)).getRating(), 0);
        assertEquals(activity.getString(R.string.add_description), text(R.id.fr_profile_detail_tv_description));

        // Drawer entry 6 starts a chooser whose wrapped ACTION_SEND intent carries an invite link
        // under root()/invites/.
        drawer(6);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(root() + "/invites/"));

        // Back and Up: the drawer first, then the screen's own way, then the stack
        DrawerLayout drawer = view(R.id.drawer_layout);
        // On settings, Up opens the drawer, the first Back only closes it, and the second Back
        // returns to the feed screen.
        drawer(5);
        up();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(on(FragmentSettings.class));
        activity.onBackPressed();
        idle();
        assertTrue(on(FragmentTestNormalItem.class));

        profile();
        edit();
        // the edit screen shows the back arrow: Up pops it
        up();
        assertTrue(on(FragmentProfileDetails.class));
        activity.onBackPressed();
        idle();
        assertTrue(on(FragmentTestNormalItem.class));
        assertFalse(activity.isFinishing());
        // Back from the details screen reached the feed, and a further Back there finishes the
        // activity, so the feed is the bottom of the stack.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
