/*
 * Robolectric tests of the wish list and the chat screens, where the seller acts through the app's
 * web API while Bob works the UI. Each test puts items up with sellerNearby, which also stores
 * Bob's user id in me, then makes likes and conversations over the API, opens a screen through the
 * drawer and waits for rows, badges or message text to appear. Rows, the drawer badge and the chat
 * history are read back through small helpers that see only laid-out views and adapter contents,
 * and request results are read with reply.
 */
package com.sellafen.catcher;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellafen.catcher.adapter.ChatAdapter;
import com.sellafen.catcher.adapter.MessagesAdapterListView;
import com.sellafen.catcher.fragment.FragmentUserDetails;
import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.fragment.chat.FragmentMessages;
import com.sellafen.catcher.fragment.wish.FragmentSellerInfo;
import com.sellafen.catcher.fragment.wish.FragmentWishlistDetail;
import com.sellafen.catcher.model.Chat;
import com.sellafen.catcher.model.DataHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WishlistChatTest extends AppTest {

    /**
     * Bob's user id, set by the one-argument sellerNearby and used as the recipient of the
     * seller's messages; it is zero until that method has run.
     */
    private long me;

    /** Sam sells the items near Bob, who signs up; gives the items' ids. */
    private long[] sellerNearby(String... items) throws Exception {
        // Delegates to the inherited two-argument form with 100; the current user id is read only
        // after it returns, once Bob is signed up.
        long[] ids = sellerNearby(100, items);
        me = DataHolder.getInstance().getCurrentUserId();
        return ids;
    }

    /** Bob's like over the API (it opens a conversation with the seller). */
    private static JSONObject like(long item) throws Exception {
        // Returns the server's JSON for the new like; conversation reads the nested conversation
        // id from it, and the like's own id goes to seller.confirm.
        return OtherUser.app().like(item);
    }

    private static long conversation(JSONObject like) throws Exception {
        return like.getJSONObject("conversation").getLong("id");
    }

    /**
     * Null when the list view is not on the current screen, which row checks for.
     */
    private ListView list() {
        return view(R.id.view_item_preview_list_view);
    }

    /** The shown wish-list row of the item, or null. */
    private View row(String name) {
        ListView list = list();
        // Only children laid out right now are searched, and rows whose visibility is anything but
        // VISIBLE are skipped, so a hidden row reads as absent.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && name.equals(text(row, R.id.wishlist_item_name))) {
                return row;
            }
        }
        return null;
    }

    private TextView badge() {
        // Child 4 of the drawer list is the entry that drawer(4) uses to open the chat list; the
        // indicator on it holds the unread count.
        return ((ListView) view(R.id.fr_drawer_list)).getChildAt(4).findViewById(R.id.item_drawer_text_indicator);
    }

    private String messages() {
        ChatAdapter adapter = (ChatAdapter) ((ListView) view(R.id.fr_chat_expandableList)).getAdapter();
        StringBuilder all = new StringBuilder();
        // Each body is followed by '|', so a single message "Hi Bob" gives "Hi Bob|" and two give
        // "Hi Bob|Is it new?|".
        for (int i = 0; i < adapter.getCount(); i++) {
            all.append(adapter.getItem(i).getBody()).append('|');
        }
        return all.toString();
    }

    /** Opens the only conversation of the chat list, once its messages came. */
    private void openChat() throws Exception {
        drawer(4);
        waitFor(() -> list().getChildCount() == 1 && list().getChildAt(0).getVisibility() == View.VISIBLE);
        // Replies are cleared before the click, so the count below sees only the message requests
        // made by this opening.
        replies.clear();
        list().getChildAt(0).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FragmentChat);
        waitFor(() -> view(R.id.toolbar_image_menu).getVisibility() == View.VISIBLE);
        // the screen asks for the messages when it opens and again with the chat's details
        waitFor(() -> replies.stream().filter(r -> r[0] == RC_API_MESSAGE_GET).count() == 2);
    }

    /**
     * The seller confirms Chair's like but not Lamp's, which comes from the feed's yes button
     * after the tutorial dialog; Lamp's row then shows the review label and a tap on it only opens
     * a dialog, while Chair's row opens the detail screen.
     */
    @Test
    public void theWishListShowsTheLikedItemsAndWhichAreInReview() throws Exception {
        long[] ids = sellerNearby("Lamp", "Chair");
        seller.confirm(like(ids[1]).getLong("id"));
        waitForCard("Lamp");
        click(R.id.fr_item_buy_linear_yes);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tutorial_btn_accept).performClick();
        reply(RC_API_SET_LIKE);
        // Lamp, liked in the feed, has no like here until the wish list comes; its row is hidden till then
        drawer(2);
        waitFor(() -> row("Lamp") != null && row("Chair") != null);
        TextView review = row("Lamp").findViewById(R.id.wishlist_textView_notification);
        assertEquals(View.VISIBLE, review.getVisibility());
        assertEquals(activity.getString(R.string.label_review), review.getText().toString());
        assertEquals(View.GONE, row("Chair").findViewById(R.id.wishlist_textView_notification).getVisibility());
        assertEquals("25 €", text(row("Lamp"), R.id.wishlist_price_tv));

        row("Lamp").performClick();
        idle();
        assertEquals(activity.getString(R.string.send_review_wish_list), dialogText());
        row("Chair").performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FragmentWishlistDetail);
    }

    /**
     * The toolbar action turns on edit mode and then reads "done"; deleting the row posts the
     * removal, empties the list, and leaves the server with no likes for the item.
     */
    @Test
    public void editModeRemovesAnItemFromTheWishList() throws Exception {
        long[] ids = sellerNearby("Lamp");
        like(ids[0]);
        drawer(2);
        waitFor(() -> row("Lamp") != null);
        click(R.id.toolbar_text_custom_action);
        assertEquals(activity.getString(R.string.done), text(R.id.toolbar_text_custom_action));
        replies.clear();
        row("Lamp").findViewById(R.id.wishlist_delete_item).performClick();
        assertEquals(STATUS_SUCCESSFUL, reply(RC_MESSAGE_IN_ACTIVITY));
        waitFor(() -> view(R.id.fr_item_preview_linearLayoun_noData).getVisibility() == View.VISIBLE);
        assertEquals("[]", seller.get("items/" + ids[0] + "/likes"));
    }

    /**
     * From a confirmed like, the detail screen shows the item, contacts the seller through the
     * like's own conversation, opens the photo viewer with the item id, and leads through the
     * seller info to the seller's user screen.
     */
    @Test
    public void aWishedItemShowsItsPhotosAndSellerAndContactsTheSeller() throws Exception {
        long[] ids = sellerNearby("Lamp");
        // the seller puts up a photo of himself
        seller.avatar(OtherUser.PHOTO);
        JSONObject like = like(ids[0]);
        seller.confirm(like.getLong("id"));
        drawer(2);
        waitFor(() -> row("Lamp") != null);
        row("Lamp").performClick();
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_ITEM_DETAIL));
        assertEquals("Lamp", text(R.id.view_item_tv_name));
        assertEquals("25 €", text(R.id.view_item_tv_price));
        assertEquals(activity.getString(R.string.state_used), text(R.id.view_item_tv_item_used));

        click(R.id.item_like_btn_contact_seller);
        assertTrue(activity.getCurrentFragment() instanceof FragmentChat);
        assertEquals(conversation(like), activity.getCurrentFragment().getArguments().getLong("conversationId"));
        activity.onBackPressed();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FragmentWishlistDetail);

        // The test waits until the image has a click listener before clicking it; the seller's
        // image below is handled the same way.
        waitFor(() -> view(R.id.view_item_main_image).hasOnClickListeners());
        click(R.id.view_item_main_image);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ids[0], viewer.getLongExtra("itemID", 0));

        click(R.id.item_like_btn_seller);
        assertTrue(activity.getCurrentFragment() instanceof FragmentSellerInfo);
        assertEquals("Sam", text(R.id.item_seller_name));
        waitFor(() -> view(R.id.item_seller_main_image).hasOnClickListeners());
        click(R.id.item_seller_main_image);
        assertTrue(activity.getCurrentFragment() instanceof FragmentUserDetails);
        assertEquals("Sam", text(R.id.fr_user_detail_tv_name));
    }

    @Test
    public void theConversationsShowTheirUnreadCountsAndSoDoesTheDrawer() throws Exception {
        long[] ids = sellerNearby("Lamp", "Chair");
        long lamp = conversation(like(ids[0])), chair = conversation(like(ids[1]));
        seller.write(chair, me, "Still for sale");
        seller.write(lamp, me, "Hi Bob");
        seller.write(lamp, me, "Come and see it");
        drawer(4);
        waitFor(() -> list().getChildCount() == 2 && "3".equals(badge().getText().toString()));
        View first = list().getChildAt(0), second = list().getChildAt(1);
        assertEquals("Sam (Lamp)", text(first, R.id.item_message_tv_name_item));
        assertEquals("Come and see it", text(first, R.id.item_message_tv_message));
        assertEquals("2", text(first, R.id.item_message_tv_unreadCount));
        assertEquals("Sam (Chair)", text(second, R.id.item_message_tv_name_item));
        assertEquals("1", text(second, R.id.item_message_tv_unreadCount));
        assertEquals(View.VISIBLE, badge().getVisibility());

        // a recycled row hidden for a conversation with an unknown user shows the next good one
        MessagesAdapterListView adapter = (MessagesAdapterListView) list().getAdapter();
        Chat[] chats = DataHolder.getInstance().getAllChats();
        // Handing the same recycled view back after the real chats return checks that the adapter
        // resets the visibility it set to GONE.
        adapter.changeData(new Chat[]{new Chat(1, 0, me, 999999, "", 0, 1, "?", "")});
        assertEquals(View.GONE, adapter.getView(0, first, list()).getVisibility());
        adapter.changeData(chats);
        assertEquals(View.VISIBLE, adapter.getView(0, first, list()).getVisibility());

        // Reading Lamp's two messages marks them read: after Back and the refreshed conversation
        // list, the badge drops to Chair's 1 and Lamp's row hides its count.
        first.performClick();
        idle();
        waitFor(() -> messages().contains("Come and see it"));
        replies.clear();
        activity.onBackPressed();
        reply(RC_API_GET_ALL_CONVERSATIONS);
        waitFor(() -> "1".equals(badge().getText().toString())
                && list().getChildAt(0).findViewById(R.id.item_message_tv_unreadCount).getVisibility() == View.GONE);
    }

    @Test
    public void aConversationShowsTheSellerAndItemAndSendsAndRefreshes() throws Exception {
        long[] ids = sellerNearby("Lamp");
        long conversation = conversation(like(ids[0]));
        seller.write(conversation, me, "Hi Bob");
        openChat();
        waitFor(() -> messages().equals("Hi Bob|") && "25 €".equals(text(R.id.fr_chat_textView_item_price)));
        assertEquals("Sam", text(R.id.toolbar_text_title));
        assertTrue(text(R.id.toolbar_text_subtext).matches("Lamp \\(55\\d m away\\)"));

        type(R.id.fr_chat_edite_textMessage, "Is it new?");
        click(R.id.fr_chat_button_SendMessage);
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_MESSAGE_POST));
        waitFor(() -> messages().equals("Hi Bob|Is it new?|"));
        assertTrue(seller.get("conversations/" + conversation + "/messages").contains("Is it new?"));

        seller.write(conversation, me, "Like new");
        // The refresh button fetches the seller's newer message without leaving the screen.
        click(R.id.toolbar_image_refresh);
        waitFor(() -> messages().endsWith("Is it new?|Like new|"));
    }

    @Test
    public void deletingAConversationClearsItForGood() throws Exception {
        long[] ids = sellerNearby("Lamp");
        long conversation = conversation(like(ids[0]));
        seller.write(conversation, me, "Hi Bob");
        seller.write(conversation, me, "Still there?");
        openChat();
        menu(R.id.toolbar_image_menu, 0);
        replies.clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmation_yes).performClick();
        reply(RC_API_POST_CHAT_DELETE);
        assertNull(DataHolder.getInstance().getMessageForItem(conversation));
        reply(RC_API_GET_ALL_CONVERSATIONS);
        assertTrue(activity.getCurrentFragment() instanceof FragmentMessages);
        waitFor(() -> view(R.id.fr_item_preview_linearLayoun_noData).getVisibility() == View.VISIBLE);

        seller.write(conversation, me, "Are you there?");
        drawer(2); // away from the chat list and back, which asks for it again
        openChat();
        waitFor(() -> messages().contains("Are you there?"));
        assertFalse(messages().contains("Hi Bob"));
    }

    @Test
    public void theChatMenuReportsTheConversationAndOpensTheBot() throws Exception {
        long[] ids = sellerNearby("Lamp");
        seller.write(conversation(like(ids[0])), me, "Hi Bob");
        openChat();
        menu(R.id.toolbar_image_menu, 1);
        Dialog report = ShadowDialog.getLatestDialog();
        ((TextView) report.findViewById(R.id.dialog_report_editText_message)).setText("Rude");
        report.findViewById(R.id.dialog_report_sucsess).performClick();
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_POST_ABUSES));

        menu(R.id.toolbar_image_menu, 2);
        reply(RC_API_GET_CHAT_BOT);
        waitFor(() -> messages().startsWith("Hello Bob, Support here") && "Support".equals(text(R.id.toolbar_text_title)));
        drawer(4);
        waitFor(() -> list().getChildCount() == 2);
        assertEquals("Support", text(list().getChildAt(0), R.id.item_message_tv_name_item));
    }
}
