/*
 * Tests the seller's side of the app: the sell list, an item's detail and menu, choosing among
 * buyers, marking items sold, and ratings given both ways. seller() signs the app's user up at a
 * latitude of the test's own and puts items up on the server. buyer() adds another user there who
 * likes one of them. The list is then opened from the drawer, and rows are found by item name.
 * Changes made on the server outside the app, such as an admin review or a sale from another
 * phone, are followed by sending refresh commands to the app and waiting for their replies.
 * Results are checked both on screen and in the server's JSON for the item.
 */
package com.sellafen.catcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.fragment.sell.FragmentSellList;
import com.sellafen.catcher.fragment.wish.FragmentWishlist;
import com.sellafen.catcher.model.DataHolder;

import org.apache.http.client.methods.HttpPut;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SellingTest extends AppTest {

    /**
     * Static, so it counts across the tests of a run; each seller gets the next latitude slot.
     */
    private static int places;
    private double lat;

    /** Signs up a seller at a place of its own, who puts up approved items; gives their ids. */
    private long[] seller(String... names) throws Exception {
        // The first call places the device at 30, -60, the second at 32, -60, and so on.
        lat = 30 + 2 * places++;
        placeDevice(lat, -60);
        signUpAndLogIn("Sue");
        long[] ids = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each item goes up at price 40, used, in category 1, and is approved before its id is
            // stored.
            ids[i] = OtherUser.app().sell(names[i], 40, true, 1);
        }
        return ids;
    }

    private OtherUser buyer(String name, long itemId) throws Exception {
        // The buyer is placed at the seller's latitude and longitude and likes the item at once;
        // the like reply is dropped.
        OtherUser buyer = new OtherUser(name, lat, -60);
        buyer.like(itemId);
        return buyer;
    }

    private void openSellList(String... names) throws Exception {
        replies.clear();
        drawer(3);
        reply(RC_API_GET_SELL_LIST);
        // Rows are filled in after the reply arrives, so the wait lasts until every named item has
        // a visible row.
        waitFor(() -> {
            for (String name : names) if (row(name) == null) return false;
            return true;
        });
    }

    /** The sell list's row of the item, or null. */
    private View row(String name) {
        ListView list = view(R.id.view_item_preview_list_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Invisible rows are skipped, and a row matches on its name text alone.
            if (row.getVisibility() == View.VISIBLE && name.equals(text(row, R.id.wishlist_item_name))) return row;
        }
        return null;
    }

    private String badge() {
        // The tests expect drawer row 3's indicator to show the number of unconfirmed buyers, with
        // "" when there are none.
        return text(((ListView) view(R.id.fr_drawer_list)).getChildAt(3), R.id.item_drawer_text_indicator);
    }

    /** Clicks the view and waits for the answer to the command it sends. */
    private void clickAndWait(View v, int command) throws Exception {
        // Cleared first so reply waits for this click's answer and not an earlier one. The idle
        // before it lets the click's command go out.
        replies.clear();
        v.performClick();
        idle();
        reply(command);
        idle();
    }

    private void confirmSold() {
        replies.clear();
        click(R.id.fr_sell_detail_view_button_sold);
        // Confirming in the dialog awaits no reply, so callers wait for whatever the sold step
        // loads next.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmation_yes).performClick();
        idle();
    }

    private void rate(int stars) {
        ((RatingBar) view(R.id.fr_rate_user_ratingBar)).setRating(stars);
        click(R.id.fr_rate_user_confirm);
    }

    @Test
    public void myItemsShowTheirStatesAndNewBuyersAndARejectedOneItsReason() throws Exception {
        long[] ids = seller("Lamp", "Chair", "Desk");
        // Lamp is sent back to review and Desk is rejected with the reason Blurry. Chair stays
        // approved and gets the only buyer.
        admin("items/" + ids[0] + "/review");
        admin("items/" + ids[2] + "/reject?reason=Blurry");
        buyer("Xena", ids[1]);
        // someone else's item nearby, with a buyer of its own, is not counted
        new OtherUser("Zoe", lat, -60.02).like(new OtherUser("Sam", lat, -60.02).sell("Vase", 9, false, 1));
        openSellList("Lamp", "Chair", "Desk");
        assertEquals(activity.getString(R.string.label_review), text(row("Lamp"), R.id.wishlist_textView_notification));
        // An approved item shows no label.
        assertEquals("", text(row("Chair"), R.id.wishlist_textView_notification));
        assertEquals(activity.getString(R.string.label_rejected), text(row("Desk"), R.id.wishlist_textView_notification));
        assertEquals("1", badge());

        // a rejected item shows the reason instead of its detail, and the link opens the bot
        row("Desk").performClick();
        idle();
        Dialog rejected = ShadowDialog.getLatestDialog();
        // The reason is shown in quotes.
        assertEquals("\"Blurry\"", text(rejected.getWindow().getDecorView(), R.id.dialog_rejected_text));
        TextView link = rejected.findViewById(R.id.dialog_rejected_sub_text);
        ((Spannable) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        reply(RC_API_GET_CHAT_BOT);
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FragmentChat);
        // The chat that opens is the bot conversation whose id DataHolder holds.
        assertEquals(DataHolder.getInstance().getChatIdBot(), activity.getCurrentFragment().getArguments().getLong("conversationId"));
    }

    @Test
    public void editModeDeletesAnItem() throws Exception {
        long[] ids = seller("Lamp", "Chair");
        openSellList("Lamp", "Chair");
        // Outside edit mode the delete frame has zero width. The toolbar action turns edit mode on
        // and widens it.
        assertEquals(0, row("Lamp").findViewById(R.id.item_wishlist_frame_delete).getWidth());
        click(R.id.toolbar_text_custom_action);
        waitFor(() -> row("Lamp").findViewById(R.id.item_wishlist_frame_delete).getWidth() > 0);
        row("Lamp").findViewById(R.id.wishlist_delete_item).performClick();
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_DELETE_ITEM));
        waitFor(() -> row("Lamp") == null && row("Chair") != null);
        // A fresh user at 0, 0 confirms that the server no longer has the item.
        assertTrue(new OtherUser("Eve", 0, 0).get("items/" + ids[0]).contains("Item not found"));
    }

    @Test
    public void theDetailShowsTheItemAndItsMenuReportsOpensTheBotAndDeletes() throws Exception {
        long[] ids = seller("Lamp");
        openSellList("Lamp");
        // Opening the detail loads its likes before the fields are checked.
        clickAndWait(row("Lamp"), RC_API_GET_ITEM_LIKES);
        assertEquals("Lamp", text(R.id.view_item_tv_name));
        assertEquals(activity.getString(R.string.state_used), text(R.id.view_item_tv_item_used));
        assertEquals("40 €", text(R.id.view_item_tv_price));
        assertTrue(view(R.id.fr_sell_detail_view_button_sold).isShown());
        waitFor(() -> view(R.id.view_item_main_image).hasOnClickListeners());
        click(R.id.view_item_main_image);
        // Tapping the main image starts an activity carrying the item's id as the itemID extra.
        assertEquals(ids[0], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("itemID", 0));

        // Menu entries 1 and 2 open the same report dialog: entry 1 is sent as an abuse report and
        // entry 2 as a bug report.
        for (int entry = 1; entry <= 2; entry++) {
            menu(R.id.toolbar_image_menu, entry);
            Dialog report = ShadowDialog.getLatestDialog();
            ((TextView) report.findViewById(R.id.dialog_report_editText_message)).setText("Wrong");
            report.findViewById(R.id.dialog_report_sucsess).performClick();
            assertEquals(STATUS_SUCCESSFUL, reply(entry == 1 ? RC_API_POST_ABUSES : RC_API_POST_BUG));
        }
        // Entry 3 opens the bot chat. Back returns to the detail, whose entry 0 deletes the item
        // and returns to the sell list.
        menu(R.id.toolbar_image_menu, 3);
        reply(RC_API_GET_CHAT_BOT);
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FragmentChat);
        activity.onBackPressed();
        idle();
        menu(R.id.toolbar_image_menu, 0);
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_DELETE_ITEM));
        assertTrue(activity.getCurrentFragment() instanceof FragmentSellList);
        waitFor(() -> row("Lamp") == null);
    }

    @Test
    public void buyersAreDeclinedAcceptedAndContacted() throws Exception {
        long[] ids = seller("Lamp");
        OtherUser xena = buyer("Xena", ids[0]), yann = buyer("Yann", ids[0]);
        openSellList("Lamp");
        assertEquals("2", badge());
        clickAndWait(row("Lamp"), RC_API_GET_ITEM_LIKES);
        clickAndWait(view(R.id.fr_sell_detail_view_btn_buyer), RC_API_GET_ITEM_LIKES);
        ListView list = view(R.id.fr_buyer_list_list_view);
        // Yann, who liked second, is listed first, with his name in capitals.
        assertEquals("YANN", text(list.getChildAt(0), R.id.item_buyers_listview_element_not_conf_tv_name));
        // Declining is answered under RC_MESSAGE_IN_ACTIVITY, and the server then marks Yann's
        // like declined.
        clickAndWait(list.getChildAt(0).findViewById(R.id.item_buyers_listview_element_not_conf_btn_no), RC_MESSAGE_IN_ACTIVITY);
        assertTrue(yann.get("items/" + ids[0]).contains("\"declined\":true"));
        // With Yann gone, the screen shows Xena next and the badge drops from 2 to 1.
        assertEquals("Xena", text(R.id.fr_buyer_list_tv_name));
        assertEquals("1", badge());

        click(R.id.fr_buyer_list_imgView_yes);
        // After accepting, the server marks the like confirmed, the contact button shows, and the
        // badge empties.
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_PUT_ITEM_LIKE_CONFIRMED));
        idle();
        assertTrue(xena.get("items/" + ids[0]).contains("\"confirmed\":true"));
        assertTrue(view(R.id.fr_buyer_list_btn_contact_buyer).isShown());
        assertEquals("", badge());
        click(R.id.fr_buyer_list_img_main);
        assertEquals("Xena", text(R.id.fr_user_detail_tv_name));
        replies.clear();
        // Going back from the user detail reloads the likes before contact is used.
        activity.onBackPressed();
        reply(RC_API_GET_ITEM_LIKES);
        idle();
        click(R.id.fr_buyer_list_btn_contact_buyer);
        assertTrue(activity.getCurrentFragment() instanceof FragmentChat);
        // The conversation id is read from Xena's like reply and must equal the open chat's
        // argument.
        assertEquals(xena.like(ids[0]).getJSONObject("conversation").getLong("id"),
                activity.getCurrentFragment().getArguments().getLong("conversationId"));
    }

    /** The seller marks the item sold on another phone; the app refreshes its list and the screen its item's buyers. */
    private void soldElsewhere(long item) throws Exception {
        // The item is marked sold on the server as the app's own user, outside the app's screens.
        OtherUser.app().call(new HttpPut(root() + "/api/v3/items/" + item), "{\"sold\":true}");
        replies.clear();
        activity.sendMessage(RC_API_GET_SELL_LIST, App.getInstance().getNormalIntentForService());
        reply(RC_API_GET_SELL_LIST);
        // The likes refresh names the item through the itemID extra.
        activity.sendMessage(RC_API_GET_ITEM_LIKES, App.getInstance().getNormalIntentForService().putExtra("itemID", item));
        reply(RC_API_GET_ITEM_LIKES);
        idle();
    }

    @Test
    public void anItemSoldOnAnotherPhoneLeavesTheSoldQuestionAndTheBuyersWorking() throws Exception {
        long[] ids = seller("Lamp", "Chair");
        buyer("Xena", ids[0]);
        OtherUser yann = buyer("Yann", ids[1]);
        openSellList("Lamp", "Chair");
        clickAndWait(row("Lamp"), RC_API_GET_ITEM_LIKES);
        click(R.id.fr_sell_detail_view_button_sold);
        // The sold dialog is opened before the sale elsewhere and confirmed after it, and the app
        // must still go back to the sell list.
        Dialog sold = ShadowDialog.getLatestDialog();
        soldElsewhere(ids[0]);
        sold.findViewById(R.id.dialog_confirmation_yes).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FragmentSellList);

        clickAndWait(row("Chair"), RC_API_GET_ITEM_LIKES);
        clickAndWait(view(R.id.fr_sell_detail_view_btn_buyer), RC_API_GET_ITEM_LIKES);
        // The item is sold elsewhere while its buyer screen is open, and declining Yann must still
        // reach the server.
        soldElsewhere(ids[1]);
        assertEquals("Yann", text(R.id.fr_buyer_list_tv_name));
        clickAndWait(view(R.id.fr_buyer_list_imgView_no), RC_MESSAGE_IN_ACTIVITY);
        assertTrue(yann.get("items/" + ids[1]).contains("\"declined\":true"));
    }

    @Test
    public void aBuyerAcceptedFromTheCachedListStaysWithItsItem() throws Exception {
        long[] ids = seller("Lamp", "Chair");
        buyer("Xena", ids[0]);
        openSellList("Lamp", "Chair");
        // the connection drops: the detail and its buyers come from the cache
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the detail and buyers come from the cache. The saved NetworkInfo
        // is restored before accepting, so the confirmation goes to the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row("Lamp").performClick();
        idle();
        click(R.id.fr_sell_detail_view_btn_buyer);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        replies.clear();
        click(R.id.fr_buyer_list_imgView_yes);
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_PUT_ITEM_LIKE_CONFIRMED));
        idle();
        // The contact button shows only if the accepted like was stored with its item.
        assertTrue(view(R.id.fr_buyer_list_btn_contact_buyer).isShown());
    }

    @Test
    public void soldToAConfirmedBuyerWithARatingOrToNobody() throws Exception {
        long[] ids = seller("Lamp", "Chair");
        OtherUser xena = buyer("Xena", ids[0]);
        buyer("Yann", ids[0]);
        // The app's user confirms Xena while Yann stays unconfirmed, so the sold screen lists only
        // Xena.
        OtherUser.app().confirm(xena.like(ids[0]).getLong("id"));
        openSellList("Lamp", "Chair");
        clickAndWait(row("Lamp"), RC_API_GET_ITEM_LIKES);
        confirmSold();
        reply(RC_API_GET_ITEM_LIKES);
        idle();
        ListView buyers = view(R.id.fr_item_sold_buyers_list_view);
        assertEquals(1, buyers.getCount());
        assertEquals("Xena", text(buyers.getChildAt(0), R.id.item_sold_buyer_tv_name));
        buyers.getChildAt(0).findViewById(R.id.item_sold_buyer_btn_yes).performClick();
        idle();
        rate(0);
        assertEquals(activity.getString(R.string.rank_user), dialogText());
        rate(5);
        // After the 5-star rating the replies come in this order: the rating is posted, the
        // remaining likes are declined, and the sell list reloads.
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_POST_RATING));
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_PUT_ITEM_LIKE_DECLINED));
        reply(RC_API_GET_SELL_LIST);
        assertEquals(String.format(activity.getString(R.string.sold_to_user), "Lamp", "Xena"), dialogText());
        assertTrue(activity.getCurrentFragment() instanceof FragmentSellList);
        String sold = xena.get("items/" + ids[0]);
        // The server's item must show it sold, to Xena, with a calculated rating of 5.0.
        assertTrue(sold, sold.contains("\"sold\":true") && sold.contains("\"buyer_id\":" + xena.id) && sold.contains("\"calculated_rating\":5.0"));

        // Second round: Chair has no confirmed buyer, and the toolbar action sells it to nobody,
        // leaving buyer_id null.
        openSellList("Chair");
        waitFor(() -> row("Lamp") == null);
        clickAndWait(row("Chair"), RC_API_GET_ITEM_LIKES);
        confirmSold();
        replies.clear();
        click(R.id.toolbar_text_custom_action);
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_PUT_ITEM_LIKE_DECLINED));
        assertEquals(String.format(activity.getString(R.string.sold_to_unknown), "Chair"), dialogText());
        sold = xena.get("items/" + ids[1]);
        assertTrue(sold, sold.contains("\"sold\":true") && sold.contains("\"buyer_id\":null"));
    }

    @Test
    public void theBuyerRatesTheSellerAfterDidYouBuyIt() throws Exception {
        OtherUser sam = new OtherUser("Sam", 70, 70);
        long item = sam.sell("Lamp", 30, true, 1);
        // Sam and the device share the place 70, 70, so the app's user can like Sam's item.
        placeDevice(70, 70);
        signUpAndLogIn("Bob");
        long like = OtherUser.app().like(item).getLong("id");
        sam.confirm(like);
        sam.call(new HttpPut(root() + "/api/v3/items/" + item),
                "{\"sold\":true,\"buyer_id\":" + DataHolder.getInstance().getCurrentUserId() + "}");
        // The notification intent is built by hand: KEY_INTENT_NOTIF marks it, and p "3" comes
        // with the item and like ids as strings, the same extras a type-3 push carries.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("KEY_INTENT_NOTIF", "KEY_INTENT_NOTIF")
                .putExtra("p", "3").putExtra("i", String.valueOf(item)).putExtra("l", String.valueOf(like)));
        idle();
        // The bought screen loads the item detail before it shows the name.
        reply(RC_API_ITEM_DETAIL);
        idle();
        assertEquals("Lamp", text(R.id.fr_item_bought_tv_name));
        click(R.id.fr_item_bought_img_sold_yes);
        // Answering yes opens the rating of the seller, Sam.
        assertEquals("Sam", text(R.id.fr_rate_user_tv_name));
        rate(4);
        assertEquals(STATUS_SUCCESSFUL, reply(RC_API_POST_RATING));
        assertEquals(String.format(activity.getString(R.string.bought_from_user), "Lamp"), dialogText());
        // After rating, the app shows the wishlist, and the server's item carries a calculated
        // rating of 4.0.
        assertTrue(activity.getCurrentFragment() instanceof FragmentWishlist);
        assertTrue(sam.get("items/" + item).contains("\"calculated_rating\":4.0"));
    }
}
