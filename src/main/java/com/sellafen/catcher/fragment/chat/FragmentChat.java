/*
 * Shows one conversation between the current user and a recipient. It reads the conversation,
 * recipient and item ids from the fragment arguments, asks a background service for chat details
 * and messages, and fills the list adapter through loaders that read only the DataHolder store.
 * Service replies arrive in onReciverCallBack, which restarts the message or item loader. A
 * broadcast receiver registered between onStart and onStop reloads messages when a chat broadcast
 * arrives. Layout changes slide an item header (photo, price, app bar) in or out by view height,
 * and a toolbar menu offers deleting, reporting or switching to the bot chat.
 */
package com.sellafen.catcher.fragment.chat;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.Constant;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.adapter.ChatAdapter;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.FragmentUserDetails;
import com.sellafen.catcher.fragment.dialogues.DialogReport;
import com.sellafen.catcher.fragment.dialogues.DialogueSimpleConfirmation;
import com.sellafen.catcher.fragment.sell.FragmentSellListDetail;
import com.sellafen.catcher.fragment.wish.FragmentWishlistDetail;
import com.sellafen.catcher.gui.PostReportInterface;
import com.sellafen.catcher.model.Chat;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.Message;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.service.CallBackBroadcastReceiverChat;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.utils.DateUtil;
import com.sellafen.catcher.utils.DistanceUtil;
import com.sellafen.catcher.utils.MenuDialogueHelper;

import static com.sellafen.catcher.parser.BaseParser.ERROR_JSON;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class FragmentChat extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Message[]> {

    /**
     * Toolbar subtitle format of product name then distance in parentheses, so "Bike" and "3 km"
     * give "Bike (3 km)".
     */
    private static final String PRODUCT_WITH_DISTANCE = "%s (%s)";
    /**
     * Length in milliseconds of both header slide animations.
     */
    private static final int DURATION_ANIM = 130;
    /**
     * The two loader ids must differ, or the message and item loaders would replace each other in
     * the fragment's LoaderManager.
     */
    private static final int ID_LOADER_MESSAGE = 20011;
    private static final int idLoaderItem = 200111;

    private ListView listView;
    private TextView itemPrice;
    private View frameDetailsPrice, frameDetailsItem, appBar;
    private ImageView imgItem;
    private EditText messageEditText;
    /**
     * Set once RC_API_GET_CHAT succeeds or the bot chat arrives; only then does a still-missing
     * recipient count as a load error in setDetailBasedOnRecipient.
     */
    private boolean isChatReceived = false;
    /**
     * Current user's id, read in onCreateView; 0 means no user and the fragment pops itself.
     */
    private long myID;
    private ChatAdapter chatAdapter;
    private long conversationId, itemId;
    private User recipient;
    private Chat chat;
    private Item item;
    private CallBackBroadcastReceiverChat receiver;
    private String productTitle;
    /**
     * Set when the toolbar was built without a recipient, so setDetailBasedOnRecipient rebuilds it
     * once the recipient is known.
     */
    private boolean toolBarInitNecessary = false;
    /**
     * Makes only the first non-empty message load jump to the last message; later loads rely on
     * the list's transcript mode.
     */
    private boolean firstStart = true;
    /**
     * While either flag is set the layout listener ignores size changes, so a keyboard opened
     * inside a dialog does not hide the item header.
     */
    private boolean isDialogueDisplayed = false, isReportDisplayed = false;
    private View.OnClickListener onClickTitle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showUserDetails();
        }
    };

    /**
     * Handles the menu choice by its position in R.array.chat_drop_down_menu: 0 deletes the
     * conversation after confirmation, 1 opens the report dialog, 2 switches to the bot chat.
     */
    DialogInterface.OnClickListener menuDialogueOnClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    isDialogueDisplayed = true;
                    DialogueSimpleConfirmation dialogue = new DialogueSimpleConfirmation(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete request goes out only when online; the fragment leaves
                            // only when RC_API_POST_CHAT_DELETE comes back.
                            if (isInternetConnection()) {
                                Intent intent = App.getInstance().getNormalIntentForService();
                                intent.putExtra(KEY_CONVERSATION_ID,
                                        conversationId);
                                sendService(RC_API_POST_CHAT_DELETE, intent);
                            }
                            isDialogueDisplayed = false;
                        }
                    });
                    dialogue.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isDialogueDisplayed = false;
                        }
                    });
                    dialogue.show();
                    break;

                case 1:
                    DialogReport dialogReport = new DialogReport(getActivity(), postReport,
                            getString(R.string.report_a_problem));
                    isReportDisplayed = true;
                    dialogReport.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isReportDisplayed = false;
                        }
                    });
                    dialogReport.show();
                    break;
                case 2:
                    // Clearing conversation, recipient and item first makes the
                    // RC_API_GET_CHAT_BOT handler take the recipient from the reply instead of
                    // keeping the old one, and toolBarInitNecessary rebuilds the toolbar for it.
                    conversationId = -1;
                    recipient = null;
                    toolBarInitNecessary = true;
                    item = null;
                    Intent intent = App.getInstance().getNormalIntentForService();
                    sendService(RC_API_GET_CHAT_BOT, intent);
                    isDialogueDisplayed = false;
                    break;
            }
            isDialogueDisplayed = false;
        }
    };

    /**
     * Lets MenuDialogueHelper report whether its menu dialog is showing, so the layout listener
     * skips resize events meanwhile.
     */
    MenuDialogueHelper.DismissCallback dismissCallback = new MenuDialogueHelper.DismissCallback() {
        @Override
        public void call(boolean isDialogueDisplayed) {
            FragmentChat.this.isDialogueDisplayed = isDialogueDisplayed;
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Builds the menu from the string array and passes the clicked view's height with the
            // click and dismiss callbacks.
            AlertDialog dialog = MenuDialogueHelper.getMenuDialogue(getActivity(),
                    getStringArray(R.array.chat_drop_down_menu), menuDialogueOnClick, dismissCallback, v.getHeight());
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    };

    /**
     * Display height in pixels, the reference for the 70% threshold in the layout listener.
     */
    private int screenHeight;
    /**
     * Both are seeded with the first measured height of the root view.
     */
    private int heightOld;
    private int max;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenName = "Chat";
        updateNotificationsDrawerFragment();
        DataHolder.getInstance().cleanLastSwipedItem();
        rootView = inflater.inflate(R.layout.fr_chat, container, false);
        listView = (ListView) rootView.findViewById(R.id.fr_chat_expandableList);
        appBar = rootView.findViewById(R.id.fr_chat_appBar);
        chatAdapter = new ChatAdapter(getActivity(), getActivity().getLayoutInflater(), this);
        listView.setAdapter(chatAdapter);
        // Always-scroll transcript mode keeps the list at the bottom whenever the adapter gains
        // messages.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        imgItem = (ImageView) rootView.findViewById(R.id.fr_chat_image_main);
        itemPrice = (TextView) rootView.findViewById(R.id.fr_chat_textView_item_price);
        frameDetailsItem = rootView.findViewById(R.id.fr_chat_image_main_frame);
        frameDetailsPrice = rootView.findViewById(R.id.fr_chat_item_price);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Display.getSize exists only from API 13, so older devices use the deprecated getHeight.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            screenHeight = display.getHeight();
        } else {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        }
        // Shows the item header when the layout is tall and hides it when it shrinks (e.g. keyboard open)
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isDialogueDisplayed || isReportDisplayed) {
                    return;
                }
                if (heightOld == 0 || max == 0) {
                    heightOld = v.getHeight();
                    max = v.getHeight();
                }
                // Reacts only when an item is loaded and the bottom edge moved. With a 1920 px
                // screen the threshold is 1344: a 1600 px view shows the header, a 900 px view
                // (keyboard open) hides it.
                if (item != null && bottom != oldBottom) {
                    int h = v.getHeight();
                    if (h > screenHeight * 0.7) {
                        heightOld = v.getHeight();
                        showItemDetails();
                    } else {
                        heightOld = v.getHeight();
                        hideItemDetails();
                    }
                }
            }
        });

        myID = DataHolder.getInstance().getCurrentUserId();
        // Without arguments or a logged-in user there is nothing to show, so the fragment pops
        // itself.
        if (getArguments() != null && myID != 0) {

            isHandleBackRequired = getArguments().getBoolean(KEY_HANDLE_BACK, false);
            conversationId = getArguments().getLong(KEY_CONVERSATION_ID, 0);
            // 0 means the argument was missing; the fragment pops but still returns a view from
            // super, since onCreateView must return one.
            if (conversationId == 0) {
                getFragmentManager().popBackStack();
                return super.onCreateView(inflater, container, savedInstanceState);
            }
            // May be null when the conversation is not stored locally; it is read again after
            // RC_API_GET_CHAT succeeds.
            chat = DataHolder.getInstance().getChat(conversationId);
            long recipientId = getArguments().getLong(KEY_RECIPIEN_ID, 0);
            productTitle = getArguments().getString(KEY_ITEM_NAME, "");
            itemId = getArguments().getLong(KEY_ITEM_ID, 0);

            // Starts the item loader from the argument; a successful RC_API_GET_CHAT may replace
            // itemId and restart it.
            if (itemId > 0) {
                restartLoaderItem(itemId);
            }

            if (recipientId != 0) {
                recipient = DataHolder.getInstance().getUserOnId(recipientId);
            }
            // With a recipient already known, messages are requested at once; otherwise this waits
            // for the RC_API_GET_CHAT reply.
            if (recipient != null) {
                setDetailBasedOnRecipient();
            }

            ImageButton sendButton = (ImageButton) rootView.findViewById(R.id.fr_chat_button_SendMessage);
            messageEditText = (EditText) rootView.findViewById(R.id.fr_chat_edite_textMessage);
            sendButton.setOnClickListener(this);

            lockDrawerLayout();
            // Created here but registered only in onStart; on the early pop paths it stays null.
            receiver = new CallBackBroadcastReceiverChat(new Runnable() {
                @Override
                public void run() {
                    requestMessages();
                }
            });
            // Chat details are requested even with a known recipient, because the reply sets
            // isChatReceived and may carry the item id.
            requestChatDetails();
            imgItem.setOnClickListener(this);
        } else {
            getFragmentManager().popBackStack();

        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void requestChatDetails() {
        if (isInternetConnection()) {
            Intent intent = App.getInstance().getNormalIntentForService();
            intent.putExtra(KEY_CONVERSATION_ID, conversationId);
            sendService(RC_API_GET_CHAT, intent);
        }
    }

    private boolean fullScreenMode = true;

    /**
     * fullScreenMode records that the header should be visible, so setItemDetails slides it in
     * only in that state.
     */
    private void showItemDetails() {
        fullScreenMode = true;
        showAnimation();
        frameDetailsPrice.setVisibility(View.VISIBLE);
        imgItem.setVisibility(View.VISIBLE);
        frameDetailsItem.setVisibility(View.VISIBLE);
        // Keeps the frame's current height as its minimum height.
        frameDetailsItem.setMinimumHeight(frameDetailsItem.getHeight());
        Log.e("showItemDetails", "show " + frameDetailsItem.getHeight());
    }

    private void hideAnimation() {
        Log.e("Call Anim", "hideAnimation");

        // The slide distance is the header height, so frame and app bar move exactly out of sight;
        // fill-after holds them there until onAnimationEnd sets GONE. One Animation instance
        // drives both views so they move together.
        float pivotY = frameDetailsItem.getHeight();
        Animation translate = new TranslateAnimation(0, 0, 0, -pivotY);
        translate.setDuration(DURATION_ANIM);
        translate.setFillAfter(true);
        translate.setFillEnabled(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frameDetailsItem.setVisibility(View.GONE);
                appBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        frameDetailsItem.startAnimation(translate);
        appBar.startAnimation(translate);
    }

    private void showAnimation() {

        Log.e("Call Anim", "showAnimation");
        float pivotY = frameDetailsItem.getHeight();
        // Reverse slide starting one header height above; the views turn visible at the start so
        // they are drawn while sliding down.
        Animation translate = new TranslateAnimation(0, 0, -pivotY, 0);
        translate.setDuration(DURATION_ANIM);
        translate.setFillAfter(true);
        translate.setFillEnabled(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                frameDetailsItem.setVisibility(View.VISIBLE);
                appBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        frameDetailsItem.startAnimation(translate);
        appBar.startAnimation(translate);

    }

    private void hideItemDetails() {
        fullScreenMode = false;
        hideAnimation();
        // Once the header hides, the list jumps to the last message; posting defers this past the
        // layout pass so the selection uses the new size.
        if (listView != null && chatAdapter != null && chatAdapter.getCount() > 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Drops view references so the destroyed fragment holds no part of the view hierarchy.
        rootView = null;
        listView = null;
        chatAdapter = null;
        // imgItem is null when the fragment is destroyed without its view ever being created,
        // e.g. restored on the back stack after a rotation.
        if (imgItem != null) imgItem.setImageDrawable(null);
        imgItem = null;
        super.onDestroy();
    }

    /**
     * Before the chat is received a null recipient just means waiting; after it, the fragment
     * shows an error and leaves. With a recipient, the adapter is configured and messages
     * requested.
     */
    private void setDetailBasedOnRecipient() {
        if (recipient == null) {
            if (isChatReceived) {
                sendMessageToast(App.getInstance().getString(R.string.error_loading_profile));
                getFragmentManager().popBackStack();
            }
        } else {
            // Rebuilds the toolbar at most once after it was drawn without a recipient.
            if (toolBarInitNecessary) {
                toolBarInitNecessary = false;
                initializeToolBar();
            }
            chatAdapter.setRecipient(recipient);
            chatAdapter.setCurrentUserID(myID);
            requestMessages();
        }

    }

    /**
     * Refreshes the title after the item arrives, since the subtitle switches from the argument
     * title to the item name.
     */
    private void updateToolBar() {
        if (recipient != null && getToolBar() != null) {
            getToolBar().setTitle(recipient.getUserName(), onClickTitle, recipient.isVerified(), isActive(), getProductDistance(),
                    menuClickListener);
        }
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        toolBarCustom.clearToolBar();
        toolBarCustom.setDrawerIndicator(false);
        // Refresh reloads messages and, while no item is loaded, retries it: item details when the
        // id is known, otherwise chat details, whose reply may carry the id.
        toolBarCustom.showRefresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMessages();
                if (item == null) {
                    if (itemId > 0) {
                        requestItemDetails();
                    } else {
                        requestChatDetails();
                    }
                }
            }
        });
        if (recipient != null) {
            toolBarCustom.setTitle(recipient.getUserName(), onClickTitle, recipient.isVerified(), isActive(), getProductDistance(),
                    menuClickListener
            );
        } else {
            // Without a recipient the toolbar shows an image and is rebuilt later by
            // setDetailBasedOnRecipient.
            toolBarInitNecessary = true;
            toolBarCustom.showImage();
        }
    }

    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
        // Besides the base cleanup, destroys the message loader.
        getLoaderManager().destroyLoader(ID_LOADER_MESSAGE);
    }

    @Override
    public void onReciverCallBack(int command, Intent data) {
        super.onReciverCallBack(command, data);
        switch (command) {
            case RC_API_ITEM_DETAIL:
                // A reply without a positive item id leaves the item loader alone.
                long id = data.getLongExtra(KEY_ITEM_ID, 0);
                if (id > 0) {
                    restartLoaderItem(id);
                }
                break;
            case RC_API_MESSAGE_GET:
            case RC_API_MESSAGE_POST:
                // Both a fetch and a post reply only reload the messages from the local store.
                restartLoaderMessage();
                break;
            case RC_API_GET_CHAT:
                // A reply without a code defaults to ERROR_JSON, so it counts as a failure and
                // chat details are requested again.
                int code = data.getIntExtra(KEY_CODE_MESSAGE, ERROR_JSON);
                if (code == STATUS_SUCCESSFUL) {
                    isChatReceived = true;
                    if (recipient == null) {
                        long idUser = data.getLongExtra(KEY_USER_ID, 0);
                        if (idUser != 0) {
                            recipient = DataHolder.getInstance().getUserOnId(
                                    idUser);
                        }
                    }
                    // Runs with isChatReceived true, so a recipient still null here makes the
                    // fragment leave.
                    setDetailBasedOnRecipient();

                    itemId = data.getLongExtra(KEY_ITEM_ID, 0);
                    if (itemId > 0) {
                        restartLoaderItem(itemId);
                    }
                    if (chat == null) {
                        chat = DataHolder.getInstance().getChat(conversationId);
                    }
                } else {
                    requestChatDetails();
                }
                break;
            case RC_API_POST_CHAT_DELETE:
                // The service confirmed the deletion, so the chat closes.
                getFragmentManager().popBackStack();
                break;

            case RC_API_GET_CHAT_BOT:
                isChatReceived = true;
                // The bot chat replaces the conversation id; it has no item, so the item is
                // cleared and the header hidden, then messages are fetched from the service and
                // reloaded locally for the new id.
                conversationId = data.getLongExtra(KEY_CONVERSATION_ID, 0);
                if (recipient == null) {
                    long idUser = data.getLongExtra(KEY_USER_ID, 0);
                    if (idUser != 0) {
                        recipient = DataHolder.getInstance().getUserOnId(
                                idUser);
                    }
                }
                itemId = 0;
                item = null;
                hideItemDetails();
                setDetailBasedOnRecipient();
                restartLoaderMessage();
        }
    }

    private void requestMessages() {
        if (isInternetConnection()) {
            Intent intent = App.getInstance().getNormalIntentForService();
            intent.putExtra(KEY_CONVERSATION_ID,
                    conversationId);
            sendService(RC_API_MESSAGE_GET, intent);
        }
    }

    /**
     * Destroying first drops the old loader, because onCreateLoader captures conversationId only
     * when a loader is created; forceLoad is needed since an AsyncTaskLoader does not start
     * loading on its own.
     */
    private void restartLoaderMessage() {
        if (getActivity() != null) {
            getLoaderManager().destroyLoader(ID_LOADER_MESSAGE);
            getLoaderManager().restartLoader(ID_LOADER_MESSAGE, null, this).forceLoad();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_chat_image_main:
                if (item != null) {
                    BaseFragment fr;
                    // The current user being the seller opens the sell-list detail, otherwise the
                    // wishlist detail. A conversation missing from the local store leaves chat
                    // null; the item's seller decides then.
                    if ((chat != null ? chat.getSellerId() : item.getUserId()) == myID) {
                        fr = new FragmentSellListDetail();
                    } else {
                        fr = new FragmentWishlistDetail();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong(KEY_ITEM_ID, item.getItemId());
                    fr.setArguments(bundle);
                    replaceMainFragment(fr, true);
                }
                break;
            case R.id.fr_chat_button_SendMessage:
                // Sending needs the recipient's id, so until it is known the user is asked to
                // wait.
                if (recipient == null) {
                    sendMessageToast(App.getInstance().getString(R.string.wait));
                } else {
                    // Blank input is ignored, but the untrimmed text is sent. The field is cleared
                    // only when the request goes out, so offline the draft stays.
                    if (messageEditText.getText().toString().trim().length() > 0) {
                        if (isInternetConnection()) {
                            Intent intent = App.getInstance().getNormalIntentForService();
                            intent.putExtra(KEY_CONVERSATION_ID,
                                    conversationId);
                            intent.putExtra(KEY_OTHER_USER_ID,
                                    recipient.getUserId());
                            intent.putExtra(KEY_BODY,
                                    messageEditText.getText().toString());
                            sendService(RC_API_MESSAGE_POST, intent);
                            setEventClickButto("Send Message");
                            messageEditText.setText("");
                        } else {
                            showNoInternetMessage();
                        }
                        messageEditText.setSelected(false);
                    }
                }
                break;
            // Opens the recipient's profile, like the toolbar title.
            case R.id.item_chat_frame_img:
                showUserDetails();
                break;
        }
    }

    private void showUserDetails() {
        if (recipient != null) {
            FragmentUserDetails fragmentUser = new FragmentUserDetails();
            Bundle argsUser = new Bundle();
            argsUser.putLong(KEY_USER_ID, recipient.getUserId());
            fragmentUser.setArguments(argsUser);
            // Added on top instead of replacing this fragment, so back returns to the chat.
            addFragment(fragmentUser);
        }
    }

    @Override
    public Loader<Message[]> onCreateLoader(int id, Bundle args) {
        // The loader keeps the conversation id it was created with; see restartLoaderMessage.
        return new MessageLoader(getActivity(), conversationId);
    }

    @Override
    public void onLoadFinished(Loader<Message[]> loader, Message[] data) {
        // Messages are shown only after the adapter has its recipient; earlier loads are dropped,
        // though the unread count is still updated below.
        if (recipient != null && chatAdapter != null && data != null) {
            int lengthBeforeChange = chatAdapter.getCount();
            chatAdapter.changeData(data);
            smoothScrollToLastMessage(lengthBeforeChange, data.length);
        }
        // Loading the conversation marks it read locally and refreshes the drawer's notification
        // count.
        if (conversationId > 0) {
            EditorDataInSQL.updateUnreadMessages(conversationId);
            updateNotificationsDrawerFragment();
        }
    }

    private void smoothScrollToLastMessage(int lengthBeforeChange, int lengthAfterChange) {
        // Only the first non-empty load jumps to the end, posted so it runs after the adapter's
        // new rows are laid out.
        if (firstStart && chatAdapter.getCount() > 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
            });
            firstStart = false;
        }
    }

    @Override
    public void onLoaderReset(Loader<Message[]> loader) {
    }

    @Override
    public void onStart() {
        // Registered with a permission so only broadcasters holding it reach the receiver; it is
        // unregistered in onStop.
        IntentFilter iff = new IntentFilter(CallBackBroadcastReceiverChat.BROADCAST_ACTION);
        getActivity().registerReceiver(receiver, iff, com.sellafen.catcher.Manifest.permission.C2D_MESSAGE, null);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is caught and logged here.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The bot always counts as active; others count when last active under 10 minutes ago, so 9
     * gives true and 10 false.
     */
    public boolean isActive() {
        if (recipient == null) {
            return false;
        }

        return recipient.getUserId() == Constant.BOT_ID ||
                DateUtil.getLastActiveMinutsAgo(recipient.getLastActiveAt()) < 10;
    }

    /**
     * Uses the item name once loaded, else the title from the arguments; an empty distance yields
     * the name alone. Null without a recipient.
     */
    public String getProductDistance() {
        if (recipient == null) {
            return null;
        } else {
            String distance = DistanceUtil.getDistance(getActivity(), recipient.getLat(), recipient.getLng());
            if (distance.length() > 0) {
                return String.format(PRODUCT_WITH_DISTANCE,
                        item == null ? productTitle : item.getName(), distance);
            } else {
                return item == null ? productTitle : item.getName();
            }
        }

    }

    /**
     * Read from the arguments; when set, back replaces this chat with the message list.
     */
    boolean isHandleBackRequired = false;

    @Override
    public boolean onBackPressed() {
        boolean isProcessed = false;
        // The base handler always runs first; the result is true only when this fragment replaced
        // itself.
        super.onBackPressed();
        if (isHandleBackRequired) {
            replaceMainFragment(new FragmentMessages(), false);
            isProcessed = true;
        }
        return isProcessed;
    }

    /**
     * Reads the item from the local store on a background thread; null when it is not stored yet.
     */
    static final class ItemLoader extends AsyncTaskLoader<Item> {

        private long itemId;

        public ItemLoader(Context context, long itemId) {
            super(context);
            this.itemId = itemId;
        }

        @Override
        public Item loadInBackground() {
            return DataHolder.getInstance().getItemOnId(itemId);
        }
    }

    /**
     * The id travels in the args bundle because the callback's onCreateLoader reads it from there;
     * the old loader is destroyed so the new id is used.
     */
    private void restartLoaderItem(long idItem) {
        if (getActivity() != null) {
            getLoaderManager().destroyLoader(idLoaderItem);
            Bundle args = new Bundle();
            args.putLong(KEY_ITEM_ID, idItem);
            getLoaderManager().restartLoader(idLoaderItem, args, itemLoaderCallback).forceLoad();
        }
    }

    /**
     * The reply, RC_API_ITEM_DETAIL, restarts the item loader with the returned id.
     */
    private void requestItemDetails() {
        Intent intent = App.getInstance().getNormalIntentForService();
        intent.putExtra(KEY_ITEM_ID, itemId);
        sendService(RC_API_ITEM_DETAIL, intent);
    }

    /**
     * Needs item non-null. The photo request goes to the base bitmap loader, which delivers to
     * setImageLoader; the price is cut to an int, so 12.99 shows as 12. Header and price show only
     * when the item has a main photo.
     */
    private void setItemDetails() {
        updateToolBar();
        if (item.getMainPhoto() != null) {
            startBitmapLoader(item.getMainPhoto().getImageUrl(),
                    item.getMainPhoto().getPhotoId() + PHOTO_ALBUM_BIG);
            if (fullScreenMode) {
                showAnimation();
            }
            frameDetailsPrice.setVisibility(View.VISIBLE);
            itemPrice.setText(String.format(PRICE_IN_EURO, String.valueOf((int) item.getPrice())));

        }
    }

    LoaderManager.LoaderCallbacks<Item> itemLoaderCallback = new LoaderManager.LoaderCallbacks<Item>() {

        @Override
        public Loader<Item> onCreateLoader(int id, Bundle args) {
            long itemId = args.getLong(KEY_ITEM_ID);
            return new ItemLoader(getActivity(), itemId);
        }

        @Override
        public void onLoadFinished(Loader<Item> loader, Item data) {
            if (data != null) {
                item = data;
                setItemDetails();
            } else {
                // A missing item is fetched from the service at most once per fragment, so a reply
                // that still leaves the store empty does not request again; the header stays
                // hidden meanwhile.
                if (!isItemRequested) {
                    requestItemDetails();
                    isItemRequested = true;
                }
                hideItemDetails();
            }

        }

        @Override
        public void onLoaderReset(Loader<Item> loader) {
        }
    };

    private boolean isItemRequested = false;

    @Override
    protected void setImageLoader(Bitmap data) {
        if (data != null) {
            imgItem.setVisibility(View.VISIBLE);
            imgItem.setImageBitmap(data);
        } else {
            imgItem.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the conversation's messages from the local store on a background thread.
     */
    static final class MessageLoader extends AsyncTaskLoader<Message[]> {

        private long conversationId;

        public MessageLoader(Context context, long conversationId) {
            super(context);
            this.conversationId = conversationId;
        }

        @Override
        public Message[] loadInBackground() {
            return DataHolder.getInstance().getMessageForItem(conversationId);
        }
    }

    /**
     * Sends the report text with the conversation id and clears the report flag so the layout
     * listener reacts again.
     */
    PostReportInterface postReport = new PostReportInterface() {

        @Override
        public void postReportUnappropriate(String message) {
            Intent intent = App.getInstance().getNormalIntentForService();
            intent.putExtra(
                    "conversationId", conversationId);
            intent.putExtra(KEY_BODY, message);
            sendService(RC_API_POST_ABUSES_CHAT, intent);
            isReportDisplayed = false;
        }

        @Override
        public void dismiss() {
            isReportDisplayed = false;
        }
    };
}
