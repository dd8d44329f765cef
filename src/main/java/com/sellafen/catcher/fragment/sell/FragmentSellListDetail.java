/*
 * Shows one item from the user's sell list, chosen by the item id in the fragment arguments, and
 * offers actions on it. The item is read from DataHolder and drawn at once. When online, the
 * item's likes are also requested, and on the reply the item is read again and redrawn.
 * waitForServerResponce decides whether a missing item closes the screen at once or waits for that
 * reply. A toolbar menu offers delete, report, bug report and chat bot, and the two buttons lead
 * to the buyers list or the sold flow.
 */
package com.sellafen.catcher.fragment.sell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.ImageViewerActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.fragment.dialogues.DialogReport;
import com.sellafen.catcher.fragment.dialogues.DialogueSimpleConfirmation;
import com.sellafen.catcher.gui.PostReportInterface;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.utils.MenuDialogueHelper;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

/**
 * The fragment is itself the click listener for the buyer button, the sold button and, once
 * loaded, the main image.
 */
public class FragmentSellListDetail extends BaseFragment implements View.OnClickListener {

    private ImageView imageMain;
    private TextView itemName;
    private TextView itemIsUsed;
    private TextView itemPrice;
    private Button btnByuer;
    private Item item;
    private AnimationDrawable animation;
    private long itemId;
    /**
     * True from sending the likes request until its reply arrives, and read only by setDataInView.
     */
    private boolean waitForServerResponce = false;
    private Button buttonSold;

    /**
     * Sends an abuse report with the reason text. It takes the id from the item field, not from
     * itemId.
     */
    PostReportInterface postReport = new PostReportInterface() {
        @Override
        public void postReportUnappropriate(String reason) {
            Intent intent = App.getInstance().getNormalIntentForService();
            intent.putExtra(KEY_ITEM_ID, item.getItemId());
            intent.putExtra(KEY_BODY, reason);
            sendService(RC_API_POST_ABUSES, intent);
        }

        @Override
        public void dismiss() {
        }
    };

    /**
     * The cases follow the order of the entries in the sell_list_drop_down_menu array: delete,
     * report, bug report, chat bot.
     */
    private DialogInterface.OnClickListener menuDialogueClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    if (isInternetConnection()) {
                        Intent intent = App.getInstance().getNormalIntentForService();
                        intent.putExtra(KEY_ITEM_ID, itemId);
                        sendService(RC_API_DELETE_ITEM, intent);

                        // As in the list screen, the local row is deleted and the allowance raised
                        // before the server replies. onBackPressed then leaves for a fresh list.
                        EditorDataInSQL.deleteItem(itemId);
                        User user = DataHolder.getInstance().getCurrentUser();
                        if (user != null) {
                            EditorDataInSQL.updateItemsLeft(user.getUserId(), user.getAllowedItems() + 1);
                        }
                        onBackPressed();

                    } else {
                        showNoInternetMessage();
                    }
                    break;

                case 1:
                    DialogReport dialogReport = new DialogReport(getActivity(), postReport);
                    if (!dialogReport.isShowing()) {
                        dialogReport.show();
                    }
                    break;
                case 2:
                    // The same report dialog, given postBug and a bug-report title instead of
                    // postReport.
                    DialogReport reportBag = new DialogReport(getActivity(), postBug, getString(R.string.report_a_bug));
                    if (!reportBag.isShowing()) {
                        reportBag.show();
                    }
                    break;
                case 3:
                    // The reply arrives as RC_API_GET_CHAT_BOT in onReciverCallBack, which opens
                    // the chat.
                    Intent intent = App.getInstance().getNormalIntentForService();
                    sendService(RC_API_GET_CHAT_BOT, intent);
                    break;


            }

        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new menu dialog is built on each tap, and the tapped view's height is passed to
            // the helper.
            AlertDialog menuDialogue = MenuDialogueHelper.getMenuDialogue(getActivity(), getStringArray(R.array.sell_list_drop_down_menu), menuDialogueClick, null, v.getHeight());
            menuDialogue.setCanceledOnTouchOutside(true);
            if (!menuDialogue.isShowing()) {
                menuDialogue.show();
            }

        }
    };

    public FragmentSellListDetail() {
    }

    @Override
    public void onDestroy() {
        rootView = null;
        // The drawable is cleared before the reference is dropped, so the view no longer holds the
        // bitmap.
        imageMain.setImageDrawable(null);
        imageMain = null;
        itemName = null;
        itemIsUsed = null;
        itemPrice = null;
        item = null;
        animation = null;
        buttonSold = null;
        btnByuer = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenName = "Detail Item with Sell List";
        rootView = inflater.inflate(R.layout.fr_sell_detail_view, container, false);
        imageMain = (ImageView) rootView.findViewById(R.id.view_item_main_image);
        // The loading animation is set as the background, and its drawable is kept so
        // setDataInView can start it and setImageLoader stop it.
        imageMain.setBackgroundResource(R.drawable.loading_big_anim);
        animation = (AnimationDrawable) imageMain.getBackground();
        itemName = (TextView) rootView.findViewById(R.id.view_item_tv_name);
        itemName.setTypeface(GOTHAM_NARROW_MEDIUM);
        itemIsUsed = (TextView) rootView.findViewById(R.id.view_item_tv_item_used);
        itemPrice = (TextView) rootView.findViewById(R.id.view_item_tv_price);
        btnByuer = (Button) rootView.findViewById(R.id.fr_sell_detail_view_btn_buyer);
        buttonSold = (Button) rootView.findViewById(R.id.fr_sell_detail_view_button_sold);
        buttonSold.setOnClickListener(this);
        btnByuer.setOnClickListener(this);
        // Reset on each view creation so the item is always read fresh for the id in the
        // arguments.
        item = null;
        if (getArguments() != null) {
            itemId = getArguments().getLong(KEY_ITEM_ID);
            item = DataHolder.getInstance().getItemOnId(itemId);
            // Only when online is the flag set, so a missing local item waits for the reply
            // instead of closing the screen.
            if (isInternetConnection()) {
                Intent i = App.getInstance().getNormalIntentForService();
                i.putExtra(KEY_ITEM_ID, itemId);
                sendService(RC_API_GET_ITEM_LIKES, i);
                waitForServerResponce = true;
            }
            setDataInView();
        } else {
            // Without arguments there is no item id, so the screen is popped.
            getFragmentManager().popBackStack();
        }
        lockDrawerLayout();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onReciverCallBack(int command, Intent data) {
        super.onReciverCallBack(command, data);
        switch (command) {
            case RC_API_GET_ITEM_LIKES:
                waitForServerResponce = false;
                // The item is read again because the reply may have changed the stored item.
                item = DataHolder.getInstance().getItemOnId(itemId);
                setDataInView();
                break;
            case RC_API_GET_CHAT_BOT:
                long conversationId = data.getLongExtra(KEY_CONVERSATION_ID, 0);
                // Unlike the list screen, a missing user id defaults to 0 here.
                long userId = data.getLongExtra(KEY_USER_ID, 0);
                FragmentChat fragment = getFragmentChat(conversationId, userId);
                replaceMainFragment(fragment, true);
                break;
        }
    }

    private void setDataInView() {
        // A null item closes the screen unless a reply is pending and the device is online; in
        // that case nothing happens until the reply calls this method again.
        if (item == null) {
            if (!waitForServerResponce || !isInternetConnection()) {
                getFragmentManager().popBackStack();
                showNoInternetMessage();
            }
        } else {
            // A rejected item closes the screen instead of being shown.
            if (!item.isRejected()) {
                // The image is loaded only for a non-empty URL. Its cache key is the photo id plus
                // PHOTO_ITEM_SQUARE_BIG, and the result arrives in setImageLoader.
                if (item.getMainPhoto() != null && item.getMainPhoto().getImageUrl().length() > 0) {
                    animation.start();
                    startBitmapLoader(item.getMainPhoto().getImageUrl(), item.getMainPhoto().getPhotoId() + PHOTO_ITEM_SQUARE_BIG, imageMain.getWidth());
                }
                itemName.setText(item.getName());
                if (item.isUsed()) {
                    itemIsUsed.setText(getString(R.string.state_used));
                } else {
                    itemIsUsed.setText(getString(R.string.state_new));
                }
                // The cast drops the fraction, so a price of 19.99 is shown as 19.
                itemPrice.setText(String.format(PRICE_IN_EURO, (int) item.getPrice()));
                // Only approved items show the sold button; otherwise it is INVISIBLE but keeps
                // its space.
                if (item.isApproved()) {
                    buttonSold.setVisibility(View.VISIBLE);
                } else {
                    buttonSold.setVisibility(View.INVISIBLE);
                }
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBar) {
        toolBar.clearToolBar();
        // The title is set only when the item is already loaded.
        if (item != null)
            toolBar.setTitle(item.getName());
        toolBar.setDrawerIndicator(false);
        toolBar.showMenu(menuClickListener);
    }

    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_sell_detail_view_btn_buyer:
                if (item != null) {

                    FragmentBuyersList fragmentBuyersList = new FragmentBuyersList();
                    Bundle buyersListBundle = new Bundle();
                    buyersListBundle.putString(KEY_ITEM_NAME, item.getName());
                    buyersListBundle.putLong(KEY_ITEM_ID, item.getItemId());
                    fragmentBuyersList.setArguments(buyersListBundle);
                    // The screen event is logged only when the replacement reports success.
                    if (replaceMainFragment(fragmentBuyersList, true)) {
                        setEventOpenScreen("Buers List with Sell List");
                    }
                }
                break;
            case R.id.fr_sell_detail_view_button_sold:
                if (item != null) {
                    // The sold flow opens only after the user confirms in this dialog.
                    DialogueSimpleConfirmation dialog = new DialogueSimpleConfirmation(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentItemSoldChooseBuyer sold = new FragmentItemSoldChooseBuyer();
                            Bundle argSold = new Bundle();
                            // itemId, not item: a 1018 reply while the dialog is open can leave
                            // item null.
                            argSold.putLong(KEY_ITEM_ID, itemId);
                            sold.setArguments(argSold);
                            replaceMainFragment(sold, true);
                            setEventClickButto("Sold Item");
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.view_item_main_image:
                // This case is reached only after setImageLoader attaches the listener, so the
                // viewer opens only once a load has finished.
                Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                intent.putExtra(KEY_ITEM_ID, itemId);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void setImageLoader(Bitmap bitmap) {
        // The animation stops whether or not a bitmap arrived; a null bitmap shows the LOADING
        // image instead.
        animation.stop();
        if (bitmap != null) {
            imageMain.setImageBitmap(bitmap);
        } else {
            imageMain.setImageBitmap(LOADING);
        }
        imageMain.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // Clears the back stack and shows a new FragmentSellList, so the list reloads; the press
        // is always consumed.
        clearAllStack();
        replaceMainFragment(new FragmentSellList(), false);
        return true;
    }

}
