/*
 * Turns app requests carried in Intents into background calls to the server, and saves what comes
 * back in the local database. Each public method queues a task on a thread pool, or on a single
 * thread for item uploads. The task refreshes the token when none is held and calls a
 * ServerConnect method looked up by name through reflection. It parses the JSON reply with one of
 * the parsers held in fields and writes the result to SQL tables. Every path ends by broadcasting
 * a result code, usually with the parsed status, through SenderActivityService. The parsers are
 * shared between tasks, so code that fills and reads them holds this instance's lock, either
 * through synchronized methods or synchronized (BindingApi.this) blocks.
 */
package com.sellafen.catcher.api;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.sellafen.catcher.App;
import com.sellafen.catcher.AppPreferences;
import com.sellafen.catcher.Constant;
import com.sellafen.catcher.R;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Entry;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.parser.AuthentificateParser;
import com.sellafen.catcher.parser.CategoryParser;
import com.sellafen.catcher.parser.DeviceParser;
import com.sellafen.catcher.parser.GeneralResultParser;
import com.sellafen.catcher.parser.GetMessageParser;
import com.sellafen.catcher.parser.ItemLikesParser;
import com.sellafen.catcher.parser.ItemsParser;
import com.sellafen.catcher.parser.MessagesParser;
import com.sellafen.catcher.service.CommanderService;
import com.sellafen.catcher.service.SenderActivityService;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.utils.MyLocationListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.sellafen.catcher.parser.BaseParser.AUTHENTICATION_NOT_PASSED;
import static com.sellafen.catcher.parser.BaseParser.ERROR_JSON;
import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE;
import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE_ARRAY;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;
import static com.sellafen.catcher.sql.SYBDExpressions.*;
import static com.sellafen.catcher.sql.TableColumnDB.*;

/**
 * Each request method reads its inputs from the Intent and reports back only through
 * senderActivityService. None of them returns a value to the caller.
 */
public class BindingApi extends BaseBindingApi {

    /**
     * Static, so the location listener is set up at most once for the process and not once per
     * instance. It becomes true after the first setup, and later instances skip the call.
     */
    private static boolean isLocationListner = false;
    /**
     * Reference point for isInParis. getItems measures the device location against it to choose
     * between asking for a reset and accepting an empty list.
     */
    private static final double parisLocationLat = 48.864716;
    private static final double parisLocationLng = 2.349014;
    /**
     * Three decimal places, used to compare coordinates in userProfileVerificationFailed. For
     * example, 48.8647 and 48.8652 both format as "48.865" and count as equal.
     */
    public static final String FORMAT = "%.3f";
    /**
     * Set from the parser after a successful authentification, signIn or signUpEmail. getSellList
     * and getItems then use it to choose which stored item rows to delete.
     */
    private long currentUserId;
    /**
     * Work queue of executorServerConnect. It is unbounded, so submitting a task never blocks the
     * caller.
     */
    private LinkedBlockingQueue<Runnable> listTask;
    private SenderActivityService senderActivityService;
    /**
     * Runs every request except addItem. Tasks run at the same time, so shared parsers are guarded
     * by this instance's monitor.
     */
    private Executor executorServerConnect;
    /**
     * Single worker, so item uploads run one at a time in the order they were submitted, apart
     * from the other requests.
     */
    private Executor executorServerConnectAddItem;
    private ServerConnect serverConnect;
    private CommanderService commanderService;
    private AuthentificateParser authentificateParser;
    private ItemsParser itemsParser;
    /**
     * A second ItemsParser built with the flag set to true. Only getWishedItems uses it, so
     * parsing a wish list does not overwrite the state of itemsParser.
     */
    private ItemsParser wishListParser;
    private CategoryParser categoryParser;
    private GeneralResultParser generalResultParser;
    private ItemLikesParser itemLikesParser;
    private GetMessageParser getMessageParser;
    private DeviceParser deviceParser;
    private MessagesParser messagesParser;
    /**
     * Cached Class object. requestToServer and requestToServerJSONArray look up server methods by
     * name on it.
     */
    private Class<ServerConnect> serverConnectClass;

    public BindingApi(ServerConnect serverConnect, SenderActivityService senderActivityService
            , CommanderService commanderService) {

        // The executors and the location listener are created before the constructor arguments are
        // stored. No task can run before the first public request method is called, and by then
        // every field is set.
        serverConnectClass = ServerConnect.class;
        listTask = new LinkedBlockingQueue<>();
        // The core size is the processor count and the maximum is twice that. With an unbounded
        // LinkedBlockingQueue, ThreadPoolExecutor adds threads only up to the core size and queues
        // the rest, so on 4 cores 4 tasks run and further ones wait in listTask. The 0 ms
        // keep-alive only applies to threads above the core size.
        executorServerConnect = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors()
                , Runtime.getRuntime().availableProcessors() * 2, 0,
                TimeUnit.MILLISECONDS, listTask);
        // A separate executor, so a long image upload from addItem never takes a pool thread from
        // the other requests.
        executorServerConnectAddItem = Executors.newSingleThreadExecutor();
        // Idempotent across instances because of the static isLocationListner flag.
        startLocationListner();

        this.senderActivityService = senderActivityService;
        this.serverConnect = serverConnect;
        this.commanderService = commanderService;

        authentificateParser = new AuthentificateParser();
        // Used for both the item feed and the seller's own list, and for item details. Every use
        // sets its params first, because an earlier call may have left other values.
        itemsParser = new ItemsParser(false);
        wishListParser = new ItemsParser(true);
        categoryParser = new CategoryParser();
        generalResultParser = new GeneralResultParser();
        itemLikesParser = new ItemLikesParser();
        getMessageParser = new GetMessageParser();
        deviceParser = new DeviceParser();
        messagesParser = new MessagesParser();
    }

    /**
     * Appends the content values of each non-null entry to the given list and returns the same
     * list, so callers can gather rows from many parser runs into one batch. A null or empty array
     * adds nothing.
     */
    private static List<ContentValues> getContentValues(List<ContentValues> contentValues
            , Entry[] model)  {
        if (model != null && model.length > 0) {
            for (Entry temp : model) {
                if (temp != null) contentValues.add(temp.getContentValues());
            }
        }
        return contentValues;
    }

    /**
     * List version of the helper above, with the same rules. Null elements are skipped, and the
     * list passed in is both changed and returned.
     */
    private static List<ContentValues> getContentValues(List<ContentValues> contentValues
            , List<? extends Entry> model) {
        if (model != null && model.size() > 0) {
            for (Entry temp : model) {
                if (temp != null) contentValues.add(temp.getContentValues());
            }
        }
        return contentValues;
    }

    /**
     * Only registers the listener on the first call. The flag is set after setUpLocationListener
     * returns.
     */
    private void startLocationListner() {
        if (!isLocationListner) {
            MyLocationListener.getInstance().setUpLocationListener();
            isLocationListner = true;
        }
    }

    /**
     * Being synchronized, this takes the same lock as the data-loading methods. A call from one
     * task waits while another task holds the lock inside one of them.
     */
    private synchronized void showBlockDialog() {
        if (commanderService != null) commanderService.showDialogBlock();
    }

    /**
     * Same lock as showBlockDialog. Both do nothing when no commanderService was given.
     */
    private synchronized void hideBlockDialog() {
        if (commanderService != null) commanderService.hideDialogBlock();
    }

    /**
     * Returns true when the profile should be sent to the server again. That is the case when the
     * avatar URL is null or shorter than two characters, or when the user's latitude or longitude,
     * formatted to three decimals, differs from the stored preference. Example: a user latitude of
     * 48.8641 gives "48.864" and a stored 48.8652 gives "48.865", so the method returns true.
     */
    private boolean userProfileVerificationFailed(User user) {
        // An avatar URL of one character or less counts as missing, and it fails the check at once
        // without comparing coordinates.
        if (user.getAvatarUrl() != null && user.getAvatarUrl().length() > 1) {
            float[] latLng = AppPreferences.getInstance().getLatitudeLongitude();
            // Each coordinate is formatted on both sides and compared as text, so only a
            // difference visible in the third decimal counts.
            if (!String.format(Locale.getDefault(), FORMAT, user.getLat())
                    .equalsIgnoreCase(String.format(FORMAT, latLng[0]))
                    || !String.format(Locale.getDefault(), FORMAT, user.getLng())
                    .equalsIgnoreCase(String.format(FORMAT, latLng[1]))) return true;
        } else return true;
        return false;
    }

    /**
     * Sends the profile only when there is no current user or the check above fails. Otherwise it
     * returns STATUS_SUCCESSFUL without a request. The server reply is stored through
     * getCurrentUserProfile. Callers in this class ignore the returned status.
     */
    private int postProfileData() {
        User user = DataHolder.getInstance().getCurrentUser();
        String pathAvatar = "";
        try {
            if (user != null ) {
                // A current user whose avatar and rounded coordinates match the preferences skips
                // the network request entirely.
                if (!userProfileVerificationFailed(user)) return STATUS_SUCCESSFUL;
            }
            // The avatar path stays an empty string when there is no user or no avatar URL, so the
            // list passed to the server always has one element.
            if (user != null && user.getAvatarUrl() != null) pathAvatar = user.getAvatarUrl();
            // Reached both when there is no current user and when the check failed.
            JSONObject jsonObjectProfile = requestToServer("postProfile",getNormalList(pathAvatar));
            return getCurrentUserProfile(jsonObjectProfile);
        } catch (Exception e) {
            Log.e("Authentication", "postProfile " + e.getMessage() + "\n"
                    + Arrays.toString(e.getStackTrace()));
        }
        return STATUS_SUCCESSFUL;
    }

    /**
     * Logs in again only when ServerConnect holds no token, which is null or empty. The user data
     * comes from DataHolder and the stored password and email. With a token already held, it
     * returns STATUS_SUCCESSFUL without a request. Every caller ignores the result, so a failed
     * re-login does not stop the request that follows it.
     */
    private int reAuthentification() {
        int status = STATUS_SUCCESSFUL;
        // The token is read through a static getter, so one token is shared by every ServerConnect
        // user in the process.
        if (ServerConnect.getStringToken() == null ||
                ServerConnect.getStringToken().length() == 0) {
            User user = DataHolder.getInstance().getCurrentUser();
            if (user != null) {
                // The user id is sent as text, and the password and email come from
                // AppPreferences. signUpEmail stores them there, so this re-login can work after
                // an email sign-up.
                serverConnect.setInformationUser(user.getUserName(), user.getFacebookId(),
                        String.valueOf(user.getUserId()),
                        user.getAvatarUrl(), AppPreferences.getInstance().getPSW()
                        , AppPreferences.getInstance().getUserEmail());
                try {
                    // The same authentification request as getAuthentification. On success the
                    // token and user id are replaced and the profile is sent again when needed.
                    JSONObject jsonObject = requestToServer("authentification", getNormalList());
                    status = authentificateParser.parserJSON(jsonObject);
                    if (STATUS_SUCCESSFUL == status) {
                        serverConnect.setToken(authentificateParser.getApiToken());
                        currentUserId = authentificateParser.getCurrentUserId();
                        // Called after the token is set, because postProfile is an authenticated
                        // request.
                        postProfileData();
                    }
                } catch (Exception e) {
                    Log.e("Authentication", "reAuthentification "
                            + e.getMessage() + "\n"
                            + Arrays.toString(e.getStackTrace()));
                    // Any exception during the re-login is reported as AUTHENTICATION_NOT_PASSED,
                    // not as a JSON error.
                    status = AUTHENTICATION_NOT_PASSED;
                }
            } else status = AUTHENTICATION_NOT_PASSED;
        }
        return status;
    }

    /**
     * Full login: shows the blocking dialog, authenticates, replaces the stored user profile,
     * sends the profile if needed and loads all base data. It then always hides the dialog and
     * broadcasts the authentication status under RC_MESSAGE_IN_ACTIVITY.
     */
    public void getAuthentification(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                // Pool threads are reused, so a priority raised here stays on that thread for
                // later tasks. Every task on this pool raises it the same way.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                int status = ERROR_JSON;
                showBlockDialog();
                try {
                    JSONObject jsonObject = requestToServer("authentification", getNormalList());
                    status = authentificateParser.parserJSON(jsonObject);
                    // A return inside try still runs the finally block, so a failed login hides
                    // the dialog and broadcasts its status.
                    if (status != STATUS_SUCCESSFUL) return;
                    serverConnect.setToken(authentificateParser.getApiToken());
                    currentUserId = authentificateParser.getCurrentUserId();
                    // The profile table is emptied first, so it holds exactly the profile from
                    // this login.
                    EditorDataInSQL.deleteAllFromTable(TABLE_USER_PROFILE);
                    EditorDataInSQL.insertInTable(TABLE_USER_PROFILE
                            , authentificateParser.getCvUserProfile());
                    // postProfileData and getBaseData catch their own errors. The status broadcast
                    // below is the authentication result even if they fail.
                    postProfileData();
                    getBaseData();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hideBlockDialog();
                    // The broadcast is in finally, so it is sent once for every outcome, including
                    // exceptions thrown after parsing.
                    senderActivityService.sendMessage(RC_MESSAGE_IN_ACTIVITY,
                            App.getInstance().getNormalIntentForBroadcastReceiver()
                                    .putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Loads everything the app needs after a login, in order: categories, the item feed with the
     * saved filters, the seller's list, the wish list and the conversations. Each step catches its
     * own exceptions, so one failure does not skip the later steps.
     */
    private void getBaseData() {
        getCategories();
        float dist = AppPreferences.getInstance().getSettingsDistance();
        String catFilter = AppPreferences.getInstance().getSettingsCategoryFilter();
        boolean isUsed = AppPreferences.getInstance().getSettingsIsStateUsed();
        boolean isNew = AppPreferences.getInstance().getSettingsIsStateNew();
        float[] param = AppPreferences.getInstance().getLatitudeLongitude();
        int priceMin = AppPreferences.getInstance().getSettingsPriceMin();
        int priceMax = AppPreferences.getInstance().getSettingsPriceMax();
        // An offset of 0 requests the first page of the feed.
        int offSet = 0;
        getItems(dist, catFilter, isUsed, isNew, param, offSet, priceMin, priceMax);
        // Runs before getWishedItems. getSellList clears the whole item-likes table, and
        // getWishedItems then inserts the wish-list likes again.
        getSellList(param);
        getWishedItems(param);
        getConversations();
    }

    /**
     * Replaces the stored chats with the server's conversation list. Only the chat table is
     * cleared; last messages and users are inserted on top of what is stored. It returns the
     * parser status, or ERROR_JSON when an exception occurs before parsing.
     */
    private synchronized int getConversations() {
        int status = ERROR_JSON;
        try {
            final JSONArray jsonObjectConversations = requestToServerJSONArray("getAllConversations"
                    , getNormalList());
            status = messagesParser.parserJSONArray(jsonObjectConversations);
            if (STATUS_SUCCESSFUL == status) {
                // The delete runs only after a successful parse, so a failed request keeps the
                // previous chats.
                EditorDataInSQL.deleteAllFromTable(TABLE_CHAT);
                EditorDataInSQL.insertInTable(TABLE_MESSAGE, messagesParser.getLastMessages());
                EditorDataInSQL.insertInTable(TABLE_CHAT, messagesParser.getChats());
                EditorDataInSQL.insertInTable(TABLE_USERS, messagesParser.getUsers());
            }
        } catch (Exception e) {
            Log.e("Authentication", "getAllConversations " + e.getMessage() + "\n"
                    + Arrays.toString(e.getStackTrace()));
        }
        return status;
    }

    private void getCategories() {
        try {
            JSONArray jsonArrayCategories = requestToServerJSONArray("getCategories", getNormalList());
            int status = categoryParser.parserJSONArray(jsonArrayCategories);
            if (STATUS_SUCCESSFUL == status) {
                EditorDataInSQL.deleteAllFromTable(TABLE_CATEGORY);
                EditorDataInSQL.insertInTable(TABLE_CATEGORY, categoryParser.getCategories());
            }
        } catch (Exception e) {
            Log.e("Authentication", "getCategories " + e.getMessage() + "\n"
                    + Arrays.toString(e.getStackTrace()));

        }
    }

    /**
     * Reloads the wish list. Only item rows matching WHERE_LIKED_TRUE are deleted, so other stored
     * items stay. Items, users, photos, likes and messages from the reply are then inserted.
     */
    private synchronized int getWishedItems(float[] param) {
        int status = ERROR_JSON;
        try {
            final JSONArray jsonArrayWishList = requestToServerJSONArray("getWishList"
                    , getNormalList());
            // DISTANCE_NOT_REQUIRED is passed in place of a distance, because the wish list is not
            // filtered by distance.
            wishListParser.setParam(param, DISTANCE_NOT_REQUIRED);
            status = wishListParser.parserJSONArray(jsonArrayWishList);
            if (STATUS_SUCCESSFUL == status) {
                // Deleted only after a successful parse, so a failed request leaves the stored
                // wish list as it was.
                EditorDataInSQL.deleteAllFromTable(TABLE_ITEMS, WHERE_LIKED_TRUE);
                EditorDataInSQL.insertInTable(TABLE_ITEMS, wishListParser.getItems());
                EditorDataInSQL.insertInTable(TABLE_USERS, wishListParser.getUsers());
                EditorDataInSQL.insertInTable(TABLE_PHOTOS, wishListParser.getPhotos());
                EditorDataInSQL.insertInTable(TABLE_ITEM_LIKES, wishListParser.getItemLiked());
                EditorDataInSQL.insertInTable(TABLE_MESSAGE, wishListParser.getMessagesList());
            }
        } catch (Exception e) {
            Log.e("Authentication", "getWishList " + e.getMessage() + "\n"
                    + Arrays.toString(e.getStackTrace()));
        }
        return status;
    }

    /**
     * Reloads the current user's own items and, for each one, its likes with the users and last
     * messages attached. It makes one extra getItemLikes request per item, so N items cost N + 1
     * requests. The rows are gathered first and written only after every request has finished.
     */
    private synchronized int getSellList(float[] param) {
        int status = ERROR_JSON;
        try {
            final JSONArray jsonArraySellList = requestToServerJSONArray("getSellList"
                    , getNormalList());
            // The parser needs the current user id before parsing. currentUserId is set by the
            // login paths, so this list depends on a prior login.
            itemsParser.setCurrentUserID(currentUserId);
            itemsParser.setParam(param, DISTANCE_NOT_REQUIRED);
            status = itemsParser.parserJSONArray(jsonArraySellList);
            if (STATUS_SUCCESSFUL == status) {
                List<ContentValues> itemLikes = new ArrayList<>();
                List<ContentValues> users = new ArrayList<>();
                List<ContentValues> messages = new ArrayList<>();
                // Runs only after a successful parse of the list. Each round overwrites status, so
                // with items the value returned is the status of the last likes parse.
                for (Item temp : itemsParser.getItems()) {
                    final JSONArray jSONArray = requestToServerJSONArray("getItemLikes"
                            , getNormalList(temp.getItemId()));
                    itemLikesParser.setItemId(temp.getItemId());
                    // itemLikesParser is reused for every item. Its results are copied into the
                    // lists right away, before the next item's parse replaces them.
                    status = itemLikesParser.parserJSONArray(jSONArray);
                    // getContentValues appends to and returns the same list, so the three lists
                    // grow across every item of the loop.
                    itemLikes = getContentValues(itemLikes, itemLikesParser.getItemLikes());
                    users = getContentValues(users, itemLikesParser.getUsers());
                    messages = getContentValues(messages, itemLikesParser.getLastMessage());
                }
                // Only rows matching WHERE_USER_ID for the current user are removed, so items from
                // the feed and wish list stay.
                EditorDataInSQL.deleteAllFromTable(TABLE_ITEMS, String
                        .format(WHERE_USER_ID, currentUserId));
                // Clears every like row, not only those of the user's items. getBaseData runs
                // getWishedItems after this to store the wish-list likes again.
                EditorDataInSQL.deleteAllFromTable(TABLE_ITEM_LIKES);
                EditorDataInSQL.insertInTable(TABLE_ITEMS, itemsParser.getItems());
                EditorDataInSQL.insertInTable(TABLE_PHOTOS, itemsParser.getPhotos());
                EditorDataInSQL.insertInTableList(TABLE_ITEM_LIKES, itemLikes);
                EditorDataInSQL.insertInTableList(TABLE_USERS, users);
                EditorDataInSQL.insertInTableList(TABLE_MESSAGE, messages);

            }
        } catch (Exception e) {
            Log.e("Authentication", "getSellList " + e.getMessage() + "\n"
                    + Arrays.toString(e.getStackTrace()));
        }
        return status;
    }

    /**
     * Loads one page of the nearby feed and stores it. A zero minimum or maximum price is replaced
     * by the defaults in Constant. An empty result far from the reference point triggers a
     * getItemsReset request and returns ERROR_JSON. An empty result near it counts as success with
     * nothing stored.
     */
    private synchronized int getItems(float dist, String catFilter, boolean isUsed, boolean isNew
            , float[] param, int offSet, int priceMin, int priceMax) {
        int status = ERROR_JSON;
        try {
            final JSONArray jsonArray = requestToServerJSONArray("getItems", getNormalList(param[0]
                    , param[1], dist, catFilter, isUsed, isNew, offSet
                    , priceMin == 0 ? Constant.DEFAULT_PRICE_MIN : priceMin
                    , priceMax == 0 ? Constant.DEFAULT_PRICE_MAX : priceMax));
            // The stored items to buy for currentUserId are removed before parsing, so an empty or
            // failed reply leaves none in the database.
            EditorDataInSQL.deleteItemsToBuy(currentUserId);
            // Here the real search distance is passed, unlike the DISTANCE_NOT_REQUIRED used by
            // the other lists.
            itemsParser.setParam(param, dist);
            status = itemsParser.parserJSONArray(jsonArray);
            // Any status from parserJSONArray is overwritten in this branch. An empty feed gives
            // ERROR_JSON or STATUS_SUCCESSFUL depending only on the location.
            if (itemsParser.getItems() == null || itemsParser.getItems().size() == 0) {
                // Nothing found outside the Paris area: ask the server to reset the item list
                if (!isInParis(param[0], param[1])) {
                    // The reply to the reset is not read. The public getItems turns the ERROR_JSON
                    // set next into RC_API_GET_ITEMSRESET.
                    requestToServer("getItemsReset", getNormalList());
                    status = ERROR_JSON;
                } else status = STATUS_SUCCESSFUL;
            } else {
                // When there are items, the returned status is the parser's own status.
                EditorDataInSQL.insertInTable(TABLE_ITEMS, itemsParser.getItems());
                EditorDataInSQL.insertInTable(TABLE_USERS, itemsParser.getUsers());
                EditorDataInSQL.insertInTable(TABLE_PHOTOS, itemsParser.getPhotos());
                EditorDataInSQL.insertInTable(TABLE_ITEM_LIKES, itemsParser.getItemLiked());
                EditorDataInSQL.insertInTable(TABLE_MESSAGE, itemsParser.getMessagesList());
            }
        } catch (Exception e) {
            Log.e("Authentication", "getItems " + e.getMessage() + "\n"
                    + Arrays.toString(e.getStackTrace()));
        }
        return status;
    }

    /**
     * Location.distanceBetween gives meters, so this is true within 50 km of the reference point.
     * For example, a point 60 km away yields result[0] = 60000, which is not below 50000, so it
     * returns false.
     */
    private boolean isInParis(float lat, float lng) {
        float[] result = new float[1];
        Location.distanceBetween(lat, lng, parisLocationLat, parisLocationLng, result);
        // The array has one slot, which is enough for distanceBetween to write only the distance,
        // without bearings.
        return result[0] < 50000;
    }

    /**
     * Stores the login data from the Intent in serverConnect and then runs the full login. The
     * user id is passed as an empty string, and the login reply later supplies the real id.
     */
    public void setMainInformationForAuthentificate(Intent intent) {
        serverConnect.setInformationUser(intent.getStringExtra(KEY_FULL_NAME)
                , intent.getStringExtra(KEY_FACEBOOK_ID), ""
                , intent.getStringExtra(KEY_PATH_AVATAR)
                , intent.getStringExtra(KEY_PSW)
                , intent.getStringExtra(KEY_EMAIL));
        getAuthentification(intent);
    }

    /**
     * Packs the varargs into a new LinkedList, the single parameter type every ServerConnect
     * request method is looked up with. Primitives arrive boxed: an int id becomes an Integer and
     * a long id a Long. A call with no arguments gives an empty list.
     */
    private LinkedList<Object> getNormalList(Object... objects) {
        LinkedList<Object> list= new LinkedList<>();
        // A single null argument still makes a one-element array, so only an explicit null array
        // skips the loop.
        if (objects != null )
            for (Object object : objects) list.add(object);
        return list;
    }

    // Calls the ServerConnect method with the given name through reflection
    private JSONObject requestToServer(String methodName, LinkedList<Object> list) {
        // Stays null when ServerConnect has no public method with this name that takes a
        // LinkedList. Only NoSuchMethodException is caught here; other exceptions from getJSON
        // reach the caller.
        JSONObject jsonObject = null;
        try {
            // getMethod finds only public methods, including inherited ones. The name must match
            // the server request name used throughout this class exactly.
            Method method = serverConnectClass.getMethod(methodName, LinkedList.class);
            jsonObject = getJSON(method, serverConnect, list);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same lookup as requestToServer, for replies that are JSON arrays. It returns null when the
     * method is not found.
     */
    private JSONArray requestToServerJSONArray(String methodName, LinkedList<Object> list) {
        JSONArray jsonArray = null;
        try {
            // The lookup uses the parameter type LinkedList.class, so the method must be declared
            // with LinkedList and not List.
            Method method = serverConnectClass.getMethod(methodName, LinkedList.class);
            jsonArray = getJSONArray(method, serverConnect, list);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Loads the profile and replaces the stored one through getCurrentUserProfile. Unlike most
     * requests it does not call reAuthentification first. There is no catch block, so an exception
     * still sends the broadcast in finally and then reaches the executor.
     */
    public void getUserProfile(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                int status = ERROR_JSON;
                try {
                    // The status stays ERROR_JSON if the request throws before parsing.
                    JSONObject jsonObjectProfile = requestToServer("getProfile", getNormalList());
                    status = getCurrentUserProfile(jsonObjectProfile);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_GET_USER_PROFILE, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * The stored profile is replaced only by a parsed one, so a failed request keeps the user.
     */
    private int getCurrentUserProfile(JSONObject jsonObjectProfile) {
        // authentificateParser is also used by the login paths on other pool threads, without a
        // lock.
        int status = authentificateParser.parserJSON(jsonObjectProfile);
        if (status == STATUS_SUCCESSFUL) {
            EditorDataInSQL.deleteAllFromTable(TABLE_USER_PROFILE);
            EditorDataInSQL.insertInTable(TABLE_USER_PROFILE, authentificateParser.getCvUserProfile());
        }
        return status;
    }

    /**
     * Reads the feed filters from the Intent, uses the stored location, loads the first page and
     * broadcasts the result. Missing extras default to a distance of 10, both used and new items,
     * and the default price bounds.
     */
    public void getItems(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // Makes sure a token exists before the feed request. Its result is not checked.
                reAuthentification();
                int code = RC_API_GET_ITEMS;
                int status = ERROR_JSON;
                try {
                    // The location is never read from the Intent; it always comes from
                    // AppPreferences.
                    float dist = intent.getFloatExtra(KEY_SETTING_DISTANCE, 10);
                    String catFilter = intent.getStringExtra(KEY_SETTING_CATEGORY_FILTER);
                    boolean isUsed = intent.getBooleanExtra(KEY_SETTING_IS_USED, true);
                    boolean isNew = intent.getBooleanExtra(KEY_SETTING_IS_NEW, true);
                    float[] param = AppPreferences.getInstance().getLatitudeLongitude();
                    int offSet = 0;
                    // An explicit zero price from the Intent is also replaced by the default,
                    // inside the private getItems.
                    int priceMin = intent.getIntExtra(KEY_SETTING_PRICE_MIN, Constant.DEFAULT_PRICE_MIN);
                    int priceMax = intent.getIntExtra(KEY_SETTING_PRICE_MAX, Constant.DEFAULT_PRICE_MAX);
                    status = getItems(dist, catFilter, isUsed, isNew, param, offSet, priceMin, priceMax);
                    // Any ERROR_JSON result is reported as RC_API_GET_ITEMSRESET: both the reset
                    // case and a request that failed before parsing.
                    if (status == ERROR_JSON) code = RC_API_GET_ITEMSRESET;
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(code, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Uploads a new item on the single-thread executor, then parses the reply into itemsParser
     * with the seller id from the Intent. A success shows a notification with the item name. The
     * result is always broadcast under RC_API_GET_SELL_LIST with KEY_NEW_ITEM_WAS_ADDED set to
     * true.
     */
    public void addItem(final Intent intent) {

        // Uploads use their own executor, but itemsParser is shared with the pool, hence the lock
        // below.
        executorServerConnectAddItem.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                String name = intent.getStringExtra(KEY_ITEM_NAME);
                long category = intent.getLongExtra(KEY_CATEGORY_ID, 0);
                boolean isUsed = intent.getBooleanExtra(KEY_ITEM_IS_USED, false);
                float price = intent.getFloatExtra(KEY_ITEM_PRICE, 0);
                // The cast is unchecked. The extra must be a HashMap from Integer to String, or a
                // ClassCastException is thrown here, before the try block.
                @SuppressWarnings("unchecked")
                HashMap<Integer, String> imgPathes = (HashMap<Integer, String>) intent.getSerializableExtra(KEY_ITEM_IMAGE_PATHES);
                try {
                    JSONObject jsonObject = requestToServer("addItem"
                            , getNormalList(name, category, isUsed, price, imgPathes));
                    float[] param = AppPreferences.getInstance().getLatitudeLongitude();
                    // The shared itemsParser also parses item detail and list responses on the
                    // pool, so it is used under the same lock as there.
                    synchronized (BindingApi.this) {
                        itemsParser.setParam(param, DISTANCE_NOT_REQUIRED);
                        itemsParser.setSellerId(intent.getLongExtra(KEY_USER_ID, 0));
                        status = itemsParser.parserJSON(jsonObject);
                    }
                } finally {
                    // The notification text formats the item name into the
                    // R.string.notif_item_review resource. It is shown only on success, while the
                    // broadcast below is sent for every status.
                    if (status == STATUS_SUCCESSFUL)
                        senderActivityService.sendNotification(String
                                .format(App.getInstance().getResources()
                                                .getString(R.string.notif_item_review)
                                        , name));
                    Intent localIntent = App.getInstance().getNormalIntentForBroadcastReceiver();
                    // The flag is set even when the upload failed. Receivers must check
                    // KEY_CODE_MESSAGE to know the outcome.
                    localIntent.putExtra(KEY_NEW_ITEM_WAS_ADDED, true);
                    senderActivityService.sendMessage(RC_API_GET_SELL_LIST, localIntent.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Deletes an item on the server; nothing is removed from the local tables here. An id of 0,
     * which is also the default when the extra is missing, skips the request and reports
     * ERROR_JSON.
     */
    public void deleteItem(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    // The long extra is narrowed to int, so the id is sent as an Integer. Values
                    // beyond the int range would wrap.
                    int itemId = (int) intent.getLongExtra(KEY_ITEM_ID, 0);
                    if(itemId != 0) {
                        JSONObject jsonObject = requestToServer("deleteItem", getNormalList(itemId));
                        status = generalResultParser.parserJSON(jsonObject);
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_DELETE_ITEM, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Likes an item and then reloads its details through getItemDetails. The broadcast carries the
     * status of the like request, not of the reload, and always has KEY_LIKE_ID set to 0.
     */
    public void postItemLike(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    int itemId = (int) intent.getLongExtra(KEY_ITEM_ID, 0);
                    if(itemId != 0) {
                        JSONObject jsonObject = requestToServer("setItemLike", getNormalList(itemId));
                        status = generalResultParser.parserJSON(jsonObject);
                        // Called whatever the like status is. getItemDetails is synchronized and
                        // waits for any other task that holds the lock.
                        getItemDetails(itemId);
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    intent1.putExtra(KEY_LIKE_ID, 0);
                    senderActivityService.sendMessage(RC_API_SET_LIKE, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Same pattern as postItemLike but without the detail reload. An id of 0 skips the request.
     */
    public void postItemDislike(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    int itemId = (int) intent.getLongExtra(KEY_ITEM_ID, 0);
                    if (itemId != 0) {
                        JSONObject jsonObject = requestToServer("setItemDislike", getNormalList(itemId));
                        status = generalResultParser.parserJSON(jsonObject);
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_SET_DISLIKE, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Removes a like from the wish list on the server, by like id and not by item id. The local
     * tables are not changed here. The result is broadcast under the generic
     * RC_MESSAGE_IN_ACTIVITY code.
     */
    public void deleteFromWishList(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    // A missing like id gives 0, and the request is skipped with ERROR_JSON
                    // reported.
                    int likeId = (int) intent.getLongExtra(KEY_LIKE_ID, 0);
                    if (likeId != 0) {
                        JSONObject jsonObject = requestToServer("deleteFromWishList", getNormalList(likeId));
                        status = generalResultParser.parserJSON(jsonObject);
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_MESSAGE_IN_ACTIVITY, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Loads one item's details and sends two broadcasts: RC_END_API_QUERY first, then
     * RC_API_ITEM_DETAIL with the status and the item id. Exceptions are caught and printed, so
     * both broadcasts are sent for every outcome.
     */
    public void getItemDetail(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                // Declared outside try so the finally block can report the id even if reading the
                // Intent throws.
                long itemId = 0;
                try {
                    itemId = intent.getLongExtra(KEY_ITEM_ID, 0);
                    status = getItemDetails(itemId);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The end-of-query message is sent without an Intent, before the detail
                    // result.
                    senderActivityService.sendMessage(RC_END_API_QUERY);
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    intent1.putExtra(KEY_CODE_MESSAGE, status);
                    intent1.putExtra(KEY_ITEM_ID, itemId);
                    senderActivityService.sendMessage(RC_API_ITEM_DETAIL, intent1);
                }
            }
        });
    }

    /**
     * Fetches one item's details into the shared itemsParser, using the stored location. An id of
     * 0 or below returns ERROR_JSON without a request. Callers are getItemDetail, postItemLike and
     * getChat; getChat already holds the lock, and Java monitors are reentrant, so the nested call
     * does not deadlock.
     */
    private synchronized int getItemDetails(long itemId) {
        int status = ERROR_JSON;
        // A long id here, so the request list holds a Long, while other item requests in this
        // class send an Integer.
        if(itemId > 0) {
            JSONObject jsonObject = requestToServer("getItemDetail", getNormalList(itemId));
            float[] param = AppPreferences.getInstance().getLatitudeLongitude();
            itemsParser.setParam(param, DISTANCE_NOT_REQUIRED);
            status = itemsParser.parserJSON(jsonObject);
        }
        return status;
    }

    /**
     * Reloads the wish list and, like getItemDetail, sends RC_END_API_QUERY before the list's own
     * result.
     */
    public void getWishList(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    float[] param = AppPreferences.getInstance().getLatitudeLongitude();
                    status = getWishedItems(param);
                } finally {
                    // Sent even when the reload failed.
                    senderActivityService.sendMessage(RC_END_API_QUERY);
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_GET_WISH_LIST, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Public entry for getSellList. Its status is the last likes-parse status whenever the user
     * has items.
     */
    public void getSellList(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    float[] param = AppPreferences.getInstance().getLatitudeLongitude();
                    status = getSellList(param);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_GET_SELL_LIST, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Reloads the likes of one item. Only that item's like rows are deleted before the new ones go
     * in, unlike getSellList, which clears the whole table. An id of 0 skips the request.
     */
    public void getItemLikes(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    long itemId = intent.getLongExtra(KEY_ITEM_ID, 0);
                    if (itemId != 0) {
                        JSONArray jsonArray = requestToServerJSONArray("getItemLikes", getNormalList(itemId));
                        // Other requests on the pool share this parser, so it is used
                        // under the same lock as there.
                        synchronized (BindingApi.this) {
                            itemLikesParser.setItemId(itemId);
                            status = itemLikesParser.parserJSONArray(jsonArray);
                            if (status == STATUS_SUCCESSFUL) {
                                // Runs only on success, so a failed reply keeps the stored likes
                                // for the item.
                                EditorDataInSQL.deleteAllFromTable(TABLE_ITEM_LIKES, String
                                        .format(WHERE_ITEM_ID, itemId));
                                EditorDataInSQL.insertInTable(TABLE_ITEM_LIKES, itemLikesParser.getItemLikes());
                                EditorDataInSQL.insertInTable(TABLE_USERS, itemLikesParser.getUsers());
                                EditorDataInSQL.insertInTable(TABLE_MESSAGE, itemLikesParser.getLastMessage());
                            }
                        }
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_GET_ITEM_LIKES, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Declines a like on the server by like id. The local tables are not changed here. The result
     * goes out under the generic RC_MESSAGE_IN_ACTIVITY code.
     */
    public void putItemLikeDeclined(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    int likeId = (int) intent.getLongExtra(KEY_LIKE_ID, 0);
                    if (likeId != 0) {
                        JSONObject jsonObject = requestToServer("putItemLikeDeclined", getNormalList(likeId));
                        status = generalResultParser.parserJSON(jsonObject);
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_MESSAGE_IN_ACTIVITY, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Confirms a like on the server, then stores the last message and the updated like row from
     * the reply. The buyer id is narrowed from long to int before it reaches the parser.
     */
    public void putItemLikeConfirmed(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    int likeId = (int) intent.getLongExtra(KEY_LIKE_ID, 0);
                    // A missing buyer id becomes 0. Only the like id decides whether the request
                    // is sent.
                    int buyerId = (int) intent.getLongExtra(KEY_BUYER_ID, 0);
                    if (likeId != 0) {
                        JSONObject jsonObject = requestToServer("putItemLikeConfirmed", getNormalList(likeId));
                        // Other requests on the pool share this parser, so it is used
                        // under the same lock as there.
                        synchronized (BindingApi.this) {
                            // The buyer and item ids must be set before parsing the confirmation.
                            itemLikesParser.setBuyerId(buyerId);
                            itemLikesParser.setItemId(intent.getLongExtra(KEY_ITEM_ID, 0));
                            status = itemLikesParser.parserJSON(jsonObject);
                            if (STATUS_SUCCESSFUL == status) {
                                EditorDataInSQL.insertInTable(TABLE_MESSAGE, itemLikesParser.getLastMessage());
                                // getItemLike() is stored as one ContentValues row, unlike the
                                // list inserts used elsewhere.
                                EditorDataInSQL.insertInTable(TABLE_ITEM_LIKES, itemLikesParser.getItemLike().getContentValues());
                            }
                        }
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_PUT_ITEM_LIKE_CONFIRMED, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Loads the messages of one conversation. They go in through insertInTableConflictReplace,
     * while postMessage uses plain insertInTable. A missing conversation id is sent as 0; there is
     * no zero check.
     */
    public void getMessage(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                long convestaionId = intent.getLongExtra(KEY_CONVERSATION_ID, 0);
                try {
                    JSONArray jsonObject = requestToServerJSONArray("getConversations", getNormalList(convestaionId));
                    // Other requests on the pool share this parser, so it is used
                    // under the same lock as there.
                    synchronized (BindingApi.this) {
                        status = getMessageParser.parserJSONArray(jsonObject);
                        // Runs inside the lock, so the parser list read here is the one parsed
                        // just above.
                        if (STATUS_SUCCESSFUL == status)
                            EditorDataInSQL.insertInTableConflictReplace(TABLE_MESSAGE, getMessageParser.getlist());
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_MESSAGE_GET, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Posts a message to a conversation and stores the message parsed from the reply. The
     * conversation id, recipient id and body are sent as given, with 0 or null when extras are
     * missing.
     */
    public void postMessage(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                long convestaionId = intent.getLongExtra(KEY_CONVERSATION_ID, 0);
                long recepientId = intent.getLongExtra(KEY_OTHER_USER_ID, 0);
                String body = intent.getStringExtra(KEY_BODY);
                try {
                    JSONObject jsonObject = requestToServer("postConversations", getNormalList(convestaionId, recepientId, body));
                    // Other requests on the pool share this parser, so it is used
                    // under the same lock as there.
                    synchronized (BindingApi.this) {
                        status = getMessageParser.parserJSON(jsonObject);
                        // Only a successful parse is stored. On failure only the status is
                        // broadcast.
                        if (STATUS_SUCCESSFUL == status) EditorDataInSQL.insertInTable(TABLE_MESSAGE, getMessageParser.getlist());
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_MESSAGE_POST, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Sends a rating for a user and a like. The extras default to 0 and are sent unchecked.
     */
    public void postRating(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                long userId = intent.getLongExtra(KEY_USER_ID, 0);
                long likeId = intent.getLongExtra(KEY_LIKE_ID, 0);
                int rate = intent.getIntExtra(KEY_RATE_INT, 0);
                try {
                    JSONObject jsonObject = requestToServer("postRating", getNormalList(userId, likeId, rate));
                    status = generalResultParser.parserJSON(jsonObject);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_POST_RATING, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Uploads a new avatar, photo id, description and name behind the blocking dialog, and stores
     * the profile returned by the server. It then updates the user data held by serverConnect: the
     * name alone when no avatar path was given, otherwise the name and the path.
     */
    public void postAvatar(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                showBlockDialog();
                int status = ERROR_JSON;
                String avatarPath = intent.getStringExtra(KEY_PATH_AVATAR);
                String photoId = intent.getStringExtra(KEY_PHOTO_ID);
                String description = intent.getStringExtra(KEY_DESCRIPTION);
                String name = intent.getStringExtra(KEY_USER_NAME);
                try {
                    JSONObject jsonObject = requestToServer("postAvatar", getNormalList(avatarPath, photoId, description, name));
                    status = getCurrentUserProfile(jsonObject);
                    // Runs whatever the parse status is, so serverConnect holds the new name even
                    // if the server reply failed.
                    if (avatarPath == null) serverConnect.setInformationUser(name);
                    else serverConnect.setInformationUser(name, avatarPath);
                } finally {
                    hideBlockDialog();
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_POST_AVATAR, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Fetches the registered devices into deviceParser and broadcasts only the status; nothing is
     * written to the database.
     */
    public void getAllDevices(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    JSONArray jsonArray = requestToServerJSONArray("getAllDevices", getNormalList());
                    // deviceParser is used here without a lock, as in the other device requests.
                    status = deviceParser.parserJSONArray(jsonArray);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_GET_DEVICE, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Public entry for deleteAllDevices. It broadcasts the status of the last delete, or of the
     * list fetch when nothing was deleted.
     */
    public void deleteAllDevices(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    status = deleteAllDevices();
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_DELETE_ALL_DEVICES, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Lists the devices, then sends one deleteDevice request per token. Tokens that are null or
     * equal to the NULL constant, ignoring case, are skipped. Each delete overwrites status, so
     * the result is that of the last delete. With no tokens it stays the status of the list fetch.
     */
    private int deleteAllDevices() {
        JSONArray jsonArray = requestToServerJSONArray("getAllDevices", getNormalList());
        int status = deviceParser.parserJSONArray(jsonArray);
        String[] devicesTokens = deviceParser.getDevicesTokens();
        // A failed list fetch or an empty token array skips every delete.
        if (status == STATUS_SUCCESSFUL && devicesTokens != null && devicesTokens.length > 0) {
            for (String temp : devicesTokens) {
                // equalsIgnoreCase means "null" and "NULL" are both skipped when they match the
                // constant.
                if (temp != null && !temp.equalsIgnoreCase(NULL)) {
                    JSONObject jsonObject = requestToServer("deleteDevice", getNormalList(temp));
                    // A failed delete does not stop the loop; later tokens are still deleted.
                    status = generalResultParser.parserJSON(jsonObject);
                }
            }
        }
        return status;
    }

    /**
     * Registers a device id after requesting deletion of every known device token. Any other
     * devices are dropped before this one is added.
     */
    public void postDevice(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                // Its status is not used, so the post below runs even if some deletes failed.
                deleteAllDevices();
                int status = ERROR_JSON;
                String deviceId = intent.getStringExtra(KEY_DEVICE_ID_STRING);
                try {
                    JSONObject jsonObject = requestToServer("postDevice", getNormalList(deviceId));
                    status = deviceParser.parserJSON(jsonObject);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_POST_DEVICE, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Fetches one device by id into deviceParser. It reports with RC_API_GET_DEVICE, the same code
     * getAllDevices uses.
     */
    public void getDevice(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                String deviceId = intent.getStringExtra(KEY_DEVICE_ID_STRING);
                try {
                    JSONObject jsonObject = requestToServer("getDevice", getNormalList(deviceId));
                    status = deviceParser.parserJSON(jsonObject);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_GET_DEVICE, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    public void putDevice(final Intent intent) {
    }

    /**
     * Deletes one device by id. The reply is read with deviceParser here, while deleteAllDevices
     * reads delete replies with generalResultParser.
     */
    public void deleteDevice(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                String deviceId = intent.getStringExtra(KEY_DEVICE_ID_STRING);
                try {
                    JSONObject jsonObject = requestToServer("deleteDevice", getNormalList(deviceId));
                    // deviceParser holds this reply afterwards; an earlier getAllDevices result in
                    // it may be replaced.
                    status = deviceParser.parserJSON(jsonObject);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_DELETE_DEVICE, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Saves the location setting and coordinates in the preferences, sends the coordinates, and
     * stores the profile returned by the server. Missing coordinates fall back to the stored ones,
     * so the request then sends the current values again.
     */
    public void postLatLng(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                float[] locParam = AppPreferences.getInstance().getLatitudeLongitude();
                // The stored pair is read first so it can serve as the default for both extras.
                float lat = intent.getFloatExtra(KEY_SETTING_LAT, locParam[0]);
                float lng = intent.getFloatExtra(KEY_SETTING_LNG, locParam[1]);
                // The preferences are written before the request, so the local location changes
                // even when the server call fails.
                AppPreferences.getInstance().setSettingsLocationParameter(
                        intent.getBooleanExtra(KEY_SETTING_DEVICE_LOCATION, true));
                AppPreferences.getInstance().setSettingsLatitude(lat);
                AppPreferences.getInstance().setSettingsLongitude(lng);
                try {
                    // The reply is parsed as a profile, so the stored profile also picks up the
                    // new coordinates.
                    JSONObject jsonObject = requestToServer("postLatLng", getNormalList(lat, lng));
                    status = getCurrentUserProfile(jsonObject);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_POST_LAT_LNG, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Marks an item as sold to a buyer. Both ids default to 0 and are sent without a check.
     */
    public void putItemSold(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                long itemId = intent.getLongExtra(KEY_ITEM_ID, 0);
                long buyerId = intent.getLongExtra(KEY_BUYER_ID, 0);
                try {
                    // The reply is read only for its status; no table is changed here.
                    JSONObject jsonObject = requestToServer("putItemSold", getNormalList(itemId, buyerId));
                    status = generalResultParser.parserJSON(jsonObject);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_PUT_ITEM_LIKE_DECLINED, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Reports an item with a message. postAbusesChat uses the same RC_API_POST_ABUSES code, so a
     * receiver cannot tell the two apart by code alone.
     */
    public void postAbuses(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                long itemId = intent.getLongExtra(KEY_ITEM_ID, 0);
                String message = intent.getStringExtra(KEY_BODY);
                try {
                    JSONObject jsonObject = requestToServer("postAbuses", getNormalList(itemId, message));
                    status = generalResultParser.parserJSON(jsonObject);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_POST_ABUSES, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Public entry for getConversations. The chat table is replaced only when the parse succeeds.
     */
    public void getAllConversations(final Intent intent) {

        executorServerConnect.execute(new Runnable() {

            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                try {
                    status = getConversations();
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_GET_ALL_CONVERSATIONS, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Signs in with name, email, password and its confirmation. On success it stores the token and
     * user id. For ERROR_MESSAGE or ERROR_MESSAGE_ARRAY it pulls a readable message from the
     * reply. It always hides the dialog and broadcasts the status with the message, which is an
     * empty string when there is none.
     */
    public void signIn(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                // No reAuthentification call here, because this request itself sets the token.
                showBlockDialog();
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                int status = ERROR_JSON;
                String errorMessage = "";
                try {
                    String userName = intent.getStringExtra(KEY_FULL_NAME);
                    String email = intent.getStringExtra(KEY_EMAIL);
                    String password = intent.getStringExtra(KEY_PASSWORD);
                    String passwordConfirm = intent.getStringExtra(KEY_PASSWORD_CONFIRM);
                    JSONObject jsonObject = requestToServer("signIn"
                            , getNormalList(userName, email, password, passwordConfirm));
                    // The same parser as login and profile requests, without a lock. The id read
                    // next is the one from this reply.
                    status = authentificateParser.parserJSON(jsonObject);
                    if (STATUS_SUCCESSFUL == status) {
                        serverConnect.setToken(authentificateParser.getApiToken());
                        currentUserId = authentificateParser.getCurrentUserId();
                    } else if (status == ERROR_MESSAGE || status == ERROR_MESSAGE_ARRAY) {
                        errorMessage = authentificateParser.parserJSONForErrorMessage(jsonObject, status);
                    }
                } finally {
                    hideBlockDialog();
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    intent1.putExtra(KEY_ERROR_MESSAGE, errorMessage);
                    intent1.putExtra(KEY_CODE_MESSAGE, status);
                    senderActivityService.sendMessage(RC_API_SIGN_IN, intent1);
                }
            }
        });
    }

    /**
     * Creates an account with email and password, then runs the whole first-login sequence. The
     * steps must run in this order: the token comes before postProfile and getProfile, and the
     * profile table is filled before the base data loads.
     */
    public void signUpEmail(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                int status = ERROR_JSON;
                String errorMessage = "";
                showBlockDialog();
                try {
                    String email = intent.getStringExtra(KEY_EMAIL);
                    String password = intent.getStringExtra(KEY_PASSWORD);
                    JSONObject jsonObject = requestToServer("signUpEmail", getNormalList(email, password));
                    status = authentificateParser.parserJSON(jsonObject);
                    if (STATUS_SUCCESSFUL == status) {
                        // Saved so that a later reAuthentification, which reads these preferences,
                        // can log in again without the user.
                        AppPreferences.getInstance().setUserPSW(password);
                        AppPreferences.getInstance().setUserEmail(email);
                        currentUserId = authentificateParser.getCurrentUserId();
                        // Uses the name and thumbnail from the sign-up reply, with an empty
                        // Facebook id.
                        serverConnect.setInformationUser(authentificateParser.getName(), "", String
                                .valueOf(currentUserId), authentificateParser.getThumbURL(), password, email);
                        serverConnect.setToken(authentificateParser.getApiToken());
                        // Called after the token is set, because postProfile needs it.
                        postProfileData();
                        // The full profile replaces the short sign-up data in the parser. Its
                        // status is not checked before the table is rewritten.
                        JSONObject jsonObjectFullProfile = requestToServer("getProfile", getNormalList());
                        authentificateParser.parserJSON(jsonObjectFullProfile);
                        EditorDataInSQL.deleteAllFromTable(TABLE_USER_PROFILE);
                        EditorDataInSQL.insertInTable(TABLE_USER_PROFILE, authentificateParser.getCvUserProfile());
                        // Set a second time so serverConnect holds the name and thumbnail from the
                        // full profile.
                        serverConnect.setInformationUser(authentificateParser.getName(),
                                "", String.valueOf(currentUserId), authentificateParser
                                        .getThumbURL(), password, email);
                        // Loads categories, feed, lists and conversations, each guarded by its own
                        // catch.
                        getBaseData();
                    } else if (status == ERROR_MESSAGE || status == ERROR_MESSAGE_ARRAY) {
                        errorMessage = authentificateParser.parserJSONForErrorMessage(jsonObject, status);
                    }
                } finally {
                    hideBlockDialog();
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    intent1.putExtra(KEY_ERROR_MESSAGE, errorMessage);
                    intent1.putExtra(KEY_CODE_MESSAGE, status);
                    senderActivityService.sendMessage(RC_API_SIGN_UP_EMAIL, intent1);
                }
            }
        });
    }

    /**
     * Asks the server to send a restore email. The status comes from generalResultParser, while
     * authentificateParser extracts the error text. No token is needed, so there is no
     * reAuthentification.
     */
    public void restoreEmail(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                int status = ERROR_JSON;
                String errorMessage = "";
                try {
                    String email = intent.getStringExtra(KEY_EMAIL);
                    JSONObject jsonObject = requestToServer("restoreEmail", getNormalList(email));
                    status = generalResultParser.parserJSON(jsonObject);
                    if (status == ERROR_MESSAGE || status == ERROR_MESSAGE_ARRAY) {
                        // Only the two message codes produce text; any other failure leaves it
                        // empty.
                        errorMessage = authentificateParser.parserJSONForErrorMessage(jsonObject, status);
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    intent1.putExtra(KEY_ERROR_MESSAGE, errorMessage);
                    intent1.putExtra(KEY_CODE_MESSAGE, status);
                    senderActivityService.sendMessage(RC_API_SIGN_UP_RESTORE_EMAIL, intent1);
                }
            }
        });
    }

    /**
     * Reloads the categories and always broadcasts RC_API_GET_CATEGORIES without a status.
     * Receivers read the category table to see the outcome.
     */
    public void getCategories(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                getCategories();
                // Sent even if getCategories logged an error.
                senderActivityService.sendMessage(RC_API_GET_CATEGORIES
                        , App.getInstance().getNormalIntentForBroadcastReceiver());
            }
        });
    }

    /**
     * Loads one conversation and updates the stored first message, chat and user rows in place. It
     * then fetches the details of the first item mentioned. The broadcast carries the status, the
     * recipient id and the item id, with 0 when they were not in the reply.
     */
    public void getChat(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                long recipientId = 0;
                long itemId = 0;
                int status = ERROR_JSON;
                try {
                    // Inside try, so a failing re-login still sends the broadcast in finally.
                    reAuthentification();
                    long conversationId = intent.getLongExtra(KEY_CONVERSATION_ID, 0);
                    JSONObject jsonObject = requestToServer("getChat", getNormalList(conversationId));
                    // Other requests on the pool share this parser, so it is used
                    // under the same lock as there.
                    synchronized (BindingApi.this) {
                        status = messagesParser.parserJSON(jsonObject);
                        if (STATUS_SUCCESSFUL == status) {
                            // Rows are updated, not inserted, keyed by message id, conversation id
                            // and user id. A conversation with no stored rows gets nothing
                            // written.
                            if (messagesParser.getLastMessages() != null &&  messagesParser.getLastMessages().size() > 0)
                                EditorDataInSQL.update(TABLE_MESSAGE, messagesParser.getLastMessages().get(0).getContentValues()
                                        , String.format(WHERE_ID, messagesParser.getLastMessages().get(0).getIdMessage()));
                            if (messagesParser.getChats() != null &&  messagesParser.getChats().size() > 0)
                                EditorDataInSQL.update(TABLE_CHAT, messagesParser.getChats().get(0).getContentValues()
                                        , String.format(WHERE_CONVERSATION_ID, messagesParser.getChats().get(0).getConversationId()));
                            if (messagesParser.getUsers() != null && messagesParser.getUsers().size() > 0) {
                                // The first user in the reply is taken as the recipient reported
                                // to the caller.
                                recipientId = messagesParser.getUsers().get(0).getUserId();
                                EditorDataInSQL.update(TABLE_USERS, messagesParser.getUsers().get(0)
                                        .getContentValues(), String.format(WHERE_USER_ID, recipientId));
                            }
                            // Only the first item is used; its id goes into the broadcast.
                            if (messagesParser.getItemsBaseDetails() != null && messagesParser.getItemsBaseDetails().size() > 0) {
                                itemId = messagesParser.getItemsBaseDetails().get(0).getItemId();
                                // A nested synchronized call on the same monitor. The lock is
                                // reentrant, so this does not block. It also overwrites the state
                                // of itemsParser.
                                getItemDetails(itemId);
                            }
                        }
                    }
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    intent1.putExtra(KEY_CODE_MESSAGE, status);
                    intent1.putExtra(KEY_USER_ID, recipientId);
                    intent1.putExtra(KEY_ITEM_ID, itemId);
                    senderActivityService.sendMessage(RC_API_GET_CHAT, intent1);
                }

            }
        });
    }

    /**
     * Deletes a conversation on the server, then removes its messages and its chat row locally, in
     * that order. The broadcast carries no status.
     */
    public void postChatDelete(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                try {
                    reAuthentification();
                    long conversationId = intent.getLongExtra(KEY_CONVERSATION_ID, 0);
                    requestToServer("postChatDelete", getNormalList(conversationId));
                    // The server reply is not checked.
                    EditorDataInSQL.deleteAllFromTable(TABLE_MESSAGE, String.format(WHERE_CONVERSATION_ID, conversationId));
                    EditorDataInSQL.deleteAllFromTable(TABLE_CHAT, String.format(WHERE_CONVERSATION_ID, conversationId));
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_POST_CHAT_DELETE, intent1);
                }
            }
        });
    }

    /**
     * Asks for the bot conversation and updates the stored first message, chat and user in place.
     * It reports the conversation id and recipient id, which stay 0 when the reply has none. The
     * parse status is not broadcast.
     */
    public void getChatBot(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                long conversationId = 0;
                long recipientId = 0;
                try {
                    reAuthentification();
                    // Passes a null list instead of an empty one, so the server method receives
                    // null as its argument.
                    JSONObject jsonObject = requestToServer("getChatBot", null);
                    // Other requests on the pool share this parser, so it is used
                    // under the same lock as there.
                    synchronized (BindingApi.this) {
                        int status = messagesParser.parserJSON(jsonObject);
                        if (STATUS_SUCCESSFUL == status) {
                            // Unlike getChat, these lists are not null-checked before size() is
                            // called.
                            if ( messagesParser.getLastMessages().size() > 0)
                                EditorDataInSQL.update(TABLE_MESSAGE, messagesParser.getLastMessages().get(0).getContentValues()
                                        , String.format(WHERE_ID, messagesParser.getLastMessages().get(0).getIdMessage()));
                            if (messagesParser.getChats().size() > 0) {
                                conversationId = messagesParser.getChats().get(0).getConversationId();
                                EditorDataInSQL.update(TABLE_CHAT, messagesParser.getChats().get(0)
                                        .getContentValues(), String.format(WHERE_CONVERSATION_ID
                                        , messagesParser.getChats().get(0).getConversationId()));
                            }
                            if(messagesParser.getUsers().size() > 0) {
                                recipientId = messagesParser.getUsers().get(0).getUserId();
                                EditorDataInSQL.update(TABLE_USERS, messagesParser.getUsers().get(0)
                                        .getContentValues(), String.format(WHERE_USER_ID, recipientId));
                            }
                        }
                    }
                } finally {
                    // Shadows the method's intent parameter inside this block. The extras are
                    // written to a new broadcast Intent.
                    Intent intent = App.getInstance().getNormalIntentForBroadcastReceiver();
                    intent.putExtra(KEY_USER_ID, recipientId);
                    intent.putExtra(KEY_CONVERSATION_ID, conversationId);
                    senderActivityService.sendMessage(RC_API_GET_CHAT_BOT, intent);
                }
            }
        });
    }

    /**
     * Reports a conversation with a message under RC_API_POST_ABUSES, the code postAbuses also
     * uses.
     */
    public void postAbusesChat(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                long id = intent.getLongExtra(KEY_CONVERSATION_ID, 0);
                String message = intent.getStringExtra(KEY_BODY);
                try {
                    JSONObject jsonObject = requestToServer("postAbusesChat", getNormalList(id, message));
                    status = generalResultParser.parserJSON(jsonObject);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    // Receivers can only tell this from an item report by what they sent.
                    senderActivityService.sendMessage(RC_API_POST_ABUSES, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }

    /**
     * Sends a bug report text and broadcasts the status under RC_API_POST_BUG. The body is sent as
     * given, even when null.
     */
    public void postBug(final Intent intent) {

        executorServerConnect.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                reAuthentification();
                int status = ERROR_JSON;
                String message = intent.getStringExtra(KEY_BODY);
                try {
                    JSONObject jsonObject = requestToServer("postBug", getNormalList(message));
                    status = generalResultParser.parserJSON(jsonObject);
                } finally {
                    Intent intent1 = App.getInstance().getNormalIntentForBroadcastReceiver();
                    senderActivityService.sendMessage(RC_API_POST_BUG, intent1.putExtra(KEY_CODE_MESSAGE, status));
                }
            }
        });
    }
}
