/*
 * Tests how the app handles push messages. It broadcasts the GCM receive intent itself with string
 * extras, then checks the notification posted, the drawer badge, and the screen that a tap or an
 * in-app message opens. Counterpart users are OtherUser instances at the same latitude as the
 * app's device. The server is driven directly, so a like, confirmation or sale already exists
 * before the push that refers to it arrives. push returns only after the receiver's wake lock is
 * released, so the message has been handled by then. The extras used are message, p (type 0 to 4),
 * c (a conversation id), l (a like id), i (an item id) and b (a user id).
 */
package com.sellafen.catcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.fragment.push.FragmentCatchBuyer;
import com.sellafen.catcher.fragment.push.FragmentCatchSeller;
import com.sellafen.catcher.fragment.push.FragmentItemBought;
import com.sellafen.catcher.fragment.sell.FragmentSellList;
import com.sellafen.catcher.fragment.sell.FragmentSellListItemSold;
import com.sellafen.catcher.model.DataHolder;

import org.apache.http.client.methods.HttpPut;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /**
     * Static, so the count carries over between the tests of a run; each signUp takes the next
     * slot.
     */
    private static int places;
    private double lat;

    /** Signs up the app's user at a place of this test's own. */
    private void signUp() throws Exception {
        // Slots are 2 degrees apart: the first signUp uses latitude 10, the next 12, then 14,
        // always at longitude 150, so each test has a place of its own.
        lat = 10 + 2 * places++;
        placeDevice(lat, 150);
        signUpAndLogIn("Bob");
    }

    /** The app's user puts up an approved item and opens the sell list; gives the item's id. */
    private long sellMine(String name) throws Exception {
        // The item is created on the server as the app's own user. Drawer entry 3 is then opened
        // and its sell-list reply awaited, so the list is loaded before the id is returned.
        long id = OtherUser.app().sell(name, 40, true, 1);
        replies.clear();
        drawer(3);
        reply(RC_API_GET_SELL_LIST);
        idle();
        return id;
    }

    private static long me() {
        return DataHolder.getInstance().getCurrentUserId();
    }

    private static long confirm(long like) throws Exception {
        // Confirming a like replies with the new conversation, and its id is returned.
        return OtherUser.app().confirm(like).getJSONObject("conversation").getLong("id");
    }

    private static long likeMine(long item) throws Exception {
        return OtherUser.app().like(item).getLong("id");
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow NotificationManager lists the notifications currently posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** GCM delivers a message with these extras; waits until the app has handled it and gives the notification it posted, or null. */
    private Notification push(Object... extras) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras alternate key and value, and every value is sent as a string: "p", 1 becomes
        // p="1". The keys must be strings.
        for (int k = 0; k < extras.length; k += 2) intent.putExtra((String) extras[k], String.valueOf(extras[k + 1]));
        List<Notification> before = notifications();
        // The lock held before the broadcast is remembered, so the wait below can tell a newly
        // taken lock from the old one.
        PowerManager.WakeLock last = ShadowPowerManager.getLatestWakeLock();
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // the receiver holds a wake lock until the service is done with the message
        waitFor(() -> ShadowPowerManager.getLatestWakeLock() != last && !ShadowPowerManager.getLatestWakeLock().isHeld());
        idle();
        // Copying and removing the earlier notifications leaves only what this message added; the
        // first of those is returned, or null when nothing was added.
        List<Notification> added = new ArrayList<Notification>(notifications());
        added.removeAll(before);
        return added.isEmpty() ? null : added.get(0);
    }

    private static Intent tap(Notification notification) {
        // The saved intent is what the activity receives when the notification is tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private void waitForText(int id, String text) throws Exception {
        // view(id) is null until the fragment is laid out, so it is checked before the text is
        // compared.
        waitFor(() -> view(id) != null && text.equals(text(id)));
    }

    private boolean chatShows(String body) {
        ListView list = view(R.id.fr_chat_expandableList);
        // Only rows currently built as children of the list are searched, and the loop stops at
        // once if the list is not on screen.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(R.id.item_chat_text_body);
            if (v != null && body.equals(v.getText().toString())) return true;
        }
        return false;
    }

    private void assertChat(long conversation, long recipient) {
        assertTrue(activity.getCurrentFragment() instanceof FragmentChat);
        // The chat fragment receives the conversation and the recipient through its arguments.
        assertEquals(conversation, activity.getCurrentFragment().getArguments().getLong("conversationId"));
        assertEquals(recipient, activity.getCurrentFragment().getArguments().getLong("recipientID"));
    }

    @Test
    public void theInstallsTokenIsRegisteredAfterSignIn() throws Exception {
        signUp();
        // The registration id the app holds must appear in the server's android_devices list once
        // POST_DEVICE succeeds.
        String token = DataHolder.getInstance().getPushRegId();
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_POST_DEVICE));
        String devices = OtherUser.app().get("android_devices");
        assertTrue(devices, devices.contains("\"token\":\"" + token + "\""));
    }

    @Test
    public void eachTypeIsNotifiedWithItsTextAndAMessageWithoutATypeIsNot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // texts[type] is the expected text: type 0 shows the message itself, types 1 and 2 fixed
        // strings, and types 3 and 4 a format filled with "Lamp".
        String[] texts = {"Hi", app.getString(R.string.p_buyer_no_message), app.getString(R.string.p_seller_no_message),
                app.getString(R.string.p_buy, "Lamp"), app.getString(R.string.p_sell, "Lamp")};
        for (int type = 0; type < 5; type++) {
            // Every type from 0 to 4 posts a notification. The c, l, i and b values here are plain
            // numbers that are not created on the server.
            Notification n = push("message", type == 0 ? "Hi" : "Lamp", "p", type, "c", 7, "l", 8, "i", 9, "b", 10);
            assertEquals(texts[type], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // a chat's notification is replaced by the next one of the same conversation
        push("message", "Hi again", "p", 0, "c", 7);
        // Conversation 7 already has a notification from the type-0 push, so the count stays at 5.
        assertEquals(5, notifications().size());
        // A message without p posts nothing, and neither does one whose message_type is
        // deleted_messages, even with p set.
        assertNull(push("message", "Hi"));
        assertNull(push("message", "Hi", "p", 0, "message_type", "deleted_messages"));
    }

    @Test
    public void aChatMessageIsCountedItsTapOpensTheChatAndAnOpenChatShowsTheNext() throws Exception {
        signUp();
        long item = sellMine("Lamp");
        OtherUser xena = new OtherUser("Xena", lat, 150);
        long conversation = xena.like(item).getJSONObject("conversation").getLong("id");
        xena.write(conversation, me(), "Still there?");
        replies.clear();
        Notification n = push("message", "Still there?", "p", 0, "c", conversation, "b", xena.id);
        // The chat push makes the app reload the conversations, and the badge updates once that
        // reply is handled.
        reply(RC_API_GET_ALL_CONVERSATIONS);
        idle();
        // Drawer row 4's indicator must count the one unread message as "1" and be visible.
        TextView badge = ((ListView) view(R.id.fr_drawer_list)).getChildAt(4).findViewById(R.id.item_drawer_text_indicator);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Passing the tapped notification's intent to the running activity is how a tap reaches it
        // in the foreground.
        controller.newIntent(tap(n));
        idle();
        assertChat(conversation, xena.id);
        waitFor(() -> chatShows("Still there?"));
        xena.write(conversation, me(), "Hello?");
        // While the chat is open, the next push of the same conversation must appear in the open
        // list.
        push("message", "Hello?", "p", 0, "c", conversation, "b", xena.id);
        waitFor(() -> chatShows("Hello?"));
    }

    @Test
    public void caughtABuyerShowsTheItemKeepPlayingGoesBackAndContactOpensTheChat() throws Exception {
        signUp();
        long item = sellMine("Lamp");
        OtherUser xena = new OtherUser("Xena", lat, 150);
        long like = xena.like(item).getLong("id");
        // The like is confirmed before the push so the conversation exists; its id is what the
        // contact button must open.
        long conversation = confirm(like);
        // in the app
        push("message", "", "p", 1, "l", like, "i", item, "b", xena.id);
        assertTrue(activity.getCurrentFragment() instanceof FragmentCatchBuyer);
        waitForText(R.id.fr_catch_buyer_textView_item_name, "Lamp");
        // 40 is the price sellMine gives, shown with the euro sign.
        assertEquals("40 €", text(R.id.fr_catch_buyer_textView_item_price));
        click(R.id.fr_catch_buyer_btn_keep_playing);
        assertTrue(activity.getCurrentFragment() instanceof FragmentSellList);

        // a tap while the app is in the background
        controller.pause();
        // While paused, the message only posts a notification, and the screen opens once its
        // intent arrives and the activity resumes.
        Notification n = push("message", "", "p", 1, "l", like, "i", item, "b", xena.id);
        controller.newIntent(tap(n)).resume();
        idle();
        waitForText(R.id.fr_catch_buyer_textView_item_name, "Lamp");
        // The send button gets its listener only after the buyer data has loaded, so a click made
        // earlier would do nothing.
        waitFor(() -> view(R.id.fr_catch_buyer_btn_send_message).hasOnClickListeners());
        click(R.id.fr_catch_buyer_btn_send_message);
        assertChat(conversation, xena.id);
    }

    @Test
    public void contactFindsTheBuyersConversationWhenTheLikeOnScreenHasNone() throws Exception {
        signUp();
        long item = sellMine("Lamp");
        OtherUser xena = new OtherUser("Xena", lat, 150);
        long like = xena.like(item).getLong("id");
        // Here the like is not confirmed yet, so the catch screen holds a like without a
        // conversation.
        push("message", "", "p", 1, "l", like, "i", item, "b", xena.id);
        waitFor(() -> view(R.id.fr_catch_buyer_btn_send_message).hasOnClickListeners());
        // the seller accepts the buyer on another phone, and the app refreshes its sell list
        long conversation = confirm(like);
        replies.clear();
        // The refreshed sell list carries the confirmed like's conversation, which the contact
        // button then finds.
        activity.sendMessage(RC_API_GET_SELL_LIST, App.getInstance().getNormalIntentForService());
        reply(RC_API_GET_SELL_LIST);
        idle();
        click(R.id.fr_catch_buyer_btn_send_message);
        assertChat(conversation, xena.id);
    }

    @Test
    public void caughtASellerRefreshesTheSellListShowsTheItemAndContactOpensTheChat() throws Exception {
        signUp();
        OtherUser sam = new OtherUser("Sam", lat, 150);
        long item = sam.sell("Lamp", 30, false, 1);
        // The roles are swapped: Sam sells, the app's user likes, and Sam's confirmation creates
        // the conversation.
        long like = likeMine(item);
        long conversation = sam.confirm(like).getJSONObject("conversation").getLong("id");
        replies.clear();
        // b carries the app's own user id in this message.
        push("message", "", "p", 2, "c", conversation, "l", like, "i", item, "b", me());
        assertTrue(activity.getCurrentFragment() instanceof FragmentCatchSeller);
        // The catch-seller screen reloads the sell list, and the item name appears only after that
        // reply.
        reply(RC_API_GET_SELL_LIST);
        waitForText(R.id.fr_catch_seller_textView_item_name, "Lamp");
        // Sam put the item up with used=false, so its state reads state_new.
        assertEquals(activity.getString(R.string.state_new), text(R.id.fr_catch_seller_textView_item_state));
        click(R.id.fr_catch_seller_btn_send_message);
        assertChat(conversation, sam.id);
    }

    @Test
    public void didYouBuyItFromANewStartSignsInAndNoGoesBack() throws Exception {
        signUp();
        OtherUser sam = new OtherUser("Sam", lat, 150);
        long item = sam.sell("Lamp", 30, true, 1);
        long like = likeMine(item);
        sam.confirm(like);
        // Marking the item sold to the app's user sets up the type-3 message below.
        sam.call(new HttpPut(root() + "/api/v3/items/" + item), "{\"sold\":true,\"buyer_id\":" + me() + "}");
        // The activity is destroyed first, so the tap below starts the app from scratch.
        controller.pause().stop().destroy();

        Notification n = push("message", "Lamp", "p", 3, "l", like, "i", item);
        replies.clear();
        launch(tap(n));
        // On that fresh start the stored user is signed in again, reported under
        // RC_MESSAGE_IN_ACTIVITY.
        assertEquals(STATUS_SUCCESSFUL, reply(RC_MESSAGE_IN_ACTIVITY));
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FragmentItemBought);
        waitForText(R.id.fr_item_bought_tv_name, "Lamp");
        // Answering no leads back to the feed.
        click(R.id.fr_item_bought_img_sold_no);
        assertTrue(activity.getCurrentFragment() instanceof FragmentTestNormalItem);
    }

    @Test
    public void soldOpensWasItSoldInTheAppAndFromANewStartAndYesChoosesTheBuyer() throws Exception {
        signUp();
        long item = sellMine("Lamp");
        OtherUser xena = new OtherUser("Xena", lat, 150);
        // A confirmed buyer is needed so the sold screen's buyer list has a row to show.
        confirm(xena.like(item).getLong("id"));
        // With the activity resumed, type 4 opens FragmentSellListItemSold at once. The
        // notification it posts is kept for the tap after the restart.
        Notification n = push("message", "Lamp", "p", 4, "i", item);
        assertTrue(activity.getCurrentFragment() instanceof FragmentSellListItemSold);
        assertEquals("Lamp", text(R.id.fr_item_sold_tv_name));
        replies.clear();
        click(R.id.fr_item_sold_img_sold_yes);
        // Answering yes loads the item's likes, from which the buyers list is built.
        reply(RC_API_GET_ITEM_LIKES);
        idle();
        ListView buyers = view(R.id.fr_item_sold_buyers_list_view);
        assertEquals("Xena", ((TextView) buyers.getChildAt(0).findViewById(R.id.item_sold_buyer_tv_name)).getText().toString());

        // The same notification, tapped after a fresh start, must open the same screen for the
        // same item.
        controller.pause().stop().destroy();
        replies.clear();
        launch(tap(n));
        reply(RC_MESSAGE_IN_ACTIVITY);
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FragmentSellListItemSold);
        assertEquals("Lamp", text(R.id.fr_item_sold_tv_name));
    }
}
