/*
 * Tests of the home feed of item cards. Each test calls sellerNearby to place the device and a
 * seller's items at a spot of its own, waits for the first card, then works the card with touch
 * events, clicks, the drawer or the toolbar menu. It checks the results in three places: the
 * service's answers in replies, the seller's view of the shared server through seller.get, and the
 * views and fragments that the activity shows. The first like or dislike brings up a tutorial
 * dialog, which acceptTutorial closes before the answer is awaited.
 */
package com.sellafen.catcher;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellafen.catcher.fragment.FragmentUserDetails;
import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.fragment.dialogues.DialogRating;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.fragment.settings.FragmentSettings;
import com.sellafen.catcher.model.DataHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFeedTest extends AppTest {

    /**
     * All tests use one longitude; sellerNearby gives each test a latitude 2 degrees from the
     * last, so items from different tests on the shared server are not mixed.
     */
    private static final double EAST = 20;

    /** A finger on the card, moved across the screen and lifted. */
    private void swipe(boolean right) {
        // Ten moves of 30 px each, 100 ms apart, make a slow drag that ends 300 px off the centre
        // at 1100 ms; the lift comes at that same spot, so the drag carries no extra jump.
        FrameLayout root = view(R.id.frame_mover_new_root);
        long t = SystemClock.uptimeMillis();
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x + (right ? 30 : -30) * i, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x + (right ? 300 : -300), y, 0));
        idle();
    }

    /** A quick throw of the card to the right, lifted at once; the looper is not run. */
    private void fling() {
        // Three moves of 100 px each, 10 ms apart, and a lift at 400 px after 40 ms make a fast
        // throw. Because idle is not called, a second fling reaches the card before the first
        // card's motion has moved on.
        FrameLayout root = view(R.id.frame_mover_new_root);
        long t = SystemClock.uptimeMillis();
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + 100 * i, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 400, y, 0));
    }

    /**
     * The target's centre is turned into the root's own coordinates by subtracting the root's
     * window position from the target's. For example, a root at (0, 200) and a 100x80 target at
     * (40, 260) give (90, 100). A down and an up 50 ms apart with no move between them read as a
     * tap, not a drag.
     */
    private void tap(View target) {
        FrameLayout root = view(R.id.frame_mover_new_root);
        int[] r = new int[2], v = new int[2];
        root.getLocationInWindow(r);
        target.getLocationInWindow(v);
        float x = v[0] - r[0] + target.getWidth() / 2f, y = v[1] - r[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The latest dialog is taken to be the tutorial, so this must run right after the first choice
     * and before any other dialog opens.
     */
    private void acceptTutorial() {
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.dialog_tutorial_btn_accept).performClick();
        idle();
    }

    @Test
    public void browseShowsNearbyCardsAndAsksForMoreWhenTheyRunOut() throws Exception {
        // Lamp is used and costs 25, and Chair is new and costs 26. Sam stands 0.005 degrees of
        // latitude north, about 555 m away, which is why the distance pattern accepts any value
        // from 550 to 559.
        sellerNearby(EAST, "Lamp", "Chair");
        waitForCard("Lamp");
        assertEquals(activity.getString(R.string.state_used), text(R.id.fr_item_buy_new_tv_item_used));
        assertEquals("25" + activity.getString(R.string.euro), text(R.id.fr_item_buy_new_tv_item_price));
        assertTrue(text(R.id.fr_item_buy_new_tv_item_distance).matches("55\\d M"));
        assertEquals("SAM", text(R.id.fr_item_buy_tv_seller_name));

        click(R.id.fr_item_buy_linear_no);
        acceptTutorial();
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_SET_DISLIKE));
        waitForCard("Chair");
        assertEquals(activity.getString(R.string.state_new), text(R.id.fr_item_buy_new_tv_item_used));
        // status returns the first matching reply in the list, so older answers are cleared to
        // keep them from meeting the waits below.
        replies.clear();
        click(R.id.fr_item_buy_linear_no);
        // the batch is used up: the next one is asked for, and the server's reset brings them back;
        // the undo does nothing till then
        waitFor(() -> view(R.id.fr_item_buy_imgView_searching).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.fr_item_buy_redo_swipe).getVisibility());
        click(R.id.fr_item_buy_redo_swipe);
        // The next batch may come back as a plain fetch or as a reset, so the answer to either
        // command is accepted.
        waitFor(() -> status(RC_API_GET_ITEMS) != null || status(RC_API_GET_ITEMSRESET) != null);
        waitFor(() -> view(R.id.frame_mover_new_root).getVisibility() == View.VISIBLE && text(R.id.fr_item_buy_new_tv_item_name).length() > 0);
    }

    @Test
    public void nothingNearbyShowsTheNoDataView() throws Exception {
        // No items are given, so the feed at this spot is empty.
        sellerNearby(EAST);
        waitFor(() -> view(R.id.fr_item_buy_linearLayoun_noData).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, view(R.id.frame_mover_new_root).getVisibility());
    }

    @Test
    public void aSwipeRightLikesTheItemAndAFlungCardIgnoresTouchesInFlight() throws Exception {
        // A third item is sold only to show that the second of two quick flings leaves it without
        // a like.
        long[] ids = sellerNearby(EAST, "Lamp", "Chair", "Desk");
        waitForCard("Lamp");
        swipe(true);
        acceptTutorial();
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_SET_LIKE));
        waitForCard("Chair");
        assertTrue(seller.get("items/" + ids[0] + "/likes").contains("\"name\":\"Bob\""));

        // the second throw comes while the first still flies
        replies.clear();
        fling();
        fling();
        // Only one like answer is awaited for the two flings, and Desk's empty "[]" list below
        // shows that the touches made in flight did nothing.
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_SET_LIKE));
        waitFor(() -> seller.get("items/" + ids[1] + "/likes").contains("Bob"));
        assertEquals("[]", seller.get("items/" + ids[2] + "/likes"));
    }

    @Test
    public void aSwipeLeftDislikesTheItem() throws Exception {
        sellerNearby(EAST, "Lamp", "Chair");
        waitForCard("Lamp");
        swipe(false);
        acceptTutorial();
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_SET_DISLIKE));
        waitForCard("Chair");
    }

    @Test
    public void undoBringsTheCardBackAndWithdrawsItsLike() throws Exception {
        long[] ids = sellerNearby(EAST, "Lamp", "Chair");
        waitForCard("Lamp");
        click(R.id.fr_item_buy_linear_yes);
        acceptTutorial();
        reply(RC_API_SET_LIKE);
        waitForCard("Chair");
        waitFor(() -> seller.get("items/" + ids[0] + "/likes").contains("Bob"));
        assertEquals(View.VISIBLE, view(R.id.fr_item_buy_redo_swipe).getVisibility());

        // The undo must bring Lamp back and also remove its like on the server and in DataHolder,
        // where a like id of 0 means no like.
        click(R.id.fr_item_buy_redo_swipe);
        waitForCard("Lamp");
        waitFor(() -> seller.get("items/" + ids[0] + "/likes").equals("[]"));
        assertEquals(0, DataHolder.getInstance().getItemOnId(ids[0]).getLikeId());
    }

    @Test
    public void aBatchOfOneAfterASwipeIsShown() throws Exception {
        sellerNearby(EAST, "Lamp", "Chair");
        waitForCard("Lamp");
        click(R.id.fr_item_buy_linear_yes);
        acceptTutorial();
        reply(RC_API_SET_LIKE);
        waitForCard("Chair");
        // Opening another drawer entry and then the first one builds the feed again; with Lamp
        // already judged, Chair is its only card, and the undo stays offered.
        drawer(5);
        drawer(0);
        waitForCard("Chair");
        assertEquals(View.VISIBLE, view(R.id.fr_item_buy_redo_swipe).getVisibility());
    }

    @Test
    public void theCardShowsItsPhotosAndItsSeller() throws Exception {
        long[] ids = sellerNearby(EAST, "Lamp");
        waitForCard("Lamp");
        // The photo is reached through touch events on the card's root, the way a finger would,
        // rather than by calling performClick on the image.
        tap(view(R.id.fr_item_buy_new_imgView_main_image));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ids[0], viewer.getLongExtra("itemID", 0));
        // The test starts the viewer activity from the captured intent itself; its pager holds one
        // page for this item.
        ImageViewerActivity photos = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.image_viewer_pager)).getAdapter().getCount());

        click(R.id.fr_item_buy_tv_seller_name);
        assertTrue(activity.getCurrentFragment() instanceof FragmentUserDetails);
        assertEquals("Sam", text(R.id.fr_user_detail_tv_name));
    }

    @Test
    public void theFilterShortcutChangesTheFeed() throws Exception {
        sellerNearby(EAST, "Lamp", "Chair");
        waitForCard("Lamp");
        click(R.id.fr_item_buy_new_settings);
        assertTrue(activity.getCurrentFragment() instanceof FragmentSettings);
        assertEquals(View.VISIBLE, view(R.id.fr_settings_btn_done).getVisibility());
        click(R.id.fr_settings_tv_state_used);
        click(R.id.fr_settings_btn_done);
        assertTrue(activity.getCurrentFragment() instanceof FragmentTestNormalItem);
        waitForCard("Chair");
    }

    @Test
    public void theMenuReportsTheItemOrABugAndOpensTheBot() throws Exception {
        sellerNearby(EAST, "Lamp");
        waitForCard("Lamp");
        // Each command's position in this array matches its menu entry, 0 for the item report and
        // 1 for the bug report.
        int[] commands = {RC_API_POST_ABUSES, RC_API_POST_BUG};
        for (int entry = 0; entry < 2; entry++) {
            menu(R.id.toolbar_image_menu, entry);
            Dialog report = ShadowDialog.getLatestDialog();
            ((TextView) report.findViewById(R.id.dialog_report_editText_message)).setText("Not what it says");
            report.findViewById(R.id.dialog_report_sucsess).performClick();
            assertEquals(STATUS_SUCCESSFUL, reply(commands[entry]));
        }
        menu(R.id.toolbar_image_menu, 2);
        // The bot's chat id comes from the service's answer, so the fragment is checked only after
        // that answer and one more looper run.
        reply(RC_API_GET_CHAT_BOT);
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FragmentChat);
        long bot = DataHolder.getInstance().getChatIdBot();
        assertTrue(bot > 0);
        assertEquals(bot, activity.getCurrentFragment().getArguments().getLong("conversationId"));
    }

    @Test
    public void aNewVersionAsksOnceToRateTheApp() throws Exception {
        sellerNearby(EAST, "Lamp");
        waitForCard("Lamp");
        // The first run of this version must not ask for a rating.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogRating);
        controller.pause().stop().destroy();

        // The installed versionCode is raised to 2 after the first activity is destroyed, so the
        // next launch sees a new version and shows the rating dialog.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        launch();
        waitFor(() -> activity.getCurrentFragment() instanceof FragmentTestNormalItem);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof DialogRating);
        rating.findViewById(R.id.dialog_confirmation_yes).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Saying yes opens the app's store page through a market link.
        assertEquals("market://details?id=com.sellafen.catcher", store.getDataString());
    }
}
