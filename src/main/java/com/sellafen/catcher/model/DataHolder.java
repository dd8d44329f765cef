/*
 * Keeps app-wide state in one lazily created instance: the drawer navigation entries, the current
 * drawer choice, a login flag, a Facebook access token and a last swiped item. Most query methods
 * pass straight through to one DataPreparationWithSQL created in the constructor, so callers reach
 * the database through getInstance. Push registration id and app version values go through
 * AppPreferences. The login flag and the token are static fields and are shared process-wide.
 */
package com.sellafen.catcher.model;

import com.sellafen.catcher.App;
import com.sellafen.catcher.AppPreferences;
import com.sellafen.catcher.R;
import com.sellafen.catcher.sql.DataPreparationWithSQL;
import com.facebook.AccessToken;

public class DataHolder {
    public static final int ZERO_RESOURCE = 0;
    /**
     * Static, so setTokenFaceBook and getTokenFaceBook share one token across the process even
     * though they are instance methods.
     */
    private static AccessToken tokenFacebook;
    private static DataHolder dataHolder;
    private Navigation[] navigations;
    /**
     * The drawer choice starts at home until setNavigationItem changes it.
     */
    private Navigation.NavigationEnum fragmentNavigation = Navigation.NavigationEnum.home;
    private AppPreferences appPreferences;
    /**
     * Assigned once in the private constructor; volatile makes that write visible to threads that
     * read through the shared instance.
     */
    private volatile DataPreparationWithSQL dataPreparationWithSQL;
    /**
     * Holds at most one item, which getItems puts in front of fresh query results while it is set.
     */
    private Item lastSwipedItem;

    /**
     * Static, but read and written only by instance-synchronized methods. Because getInstance
     * yields one instance, both accessors lock the same monitor.
     */
    private static boolean isLoggedIn = false;

    public synchronized void setLogin(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public synchronized boolean isLogin() {
        return isLoggedIn;
    }

    /**
     * These four methods delegate to AppPreferences, which holds the values; this class keeps no
     * copy.
     */
    public void setPushRegId(String regId) {
        appPreferences.setPushRegId(regId);
    }

    public String getPushRegId() {
        return appPreferences.getPushRegId();
    }

    public int getAppVersion() {
        return appPreferences.getAppVersion();
    }

    public void updateAppVersion() {
        appPreferences.updateAppVersion();
    }

    /**
     * initNavigation reads resources through App.getInstance(), so the application object must
     * exist before the first getInstance call.
     */
    private DataHolder() {
        appPreferences = AppPreferences.getInstance();
        initNavigation();
        dataPreparationWithSQL = new DataPreparationWithSQL();
    }

    private void initNavigation() {
        // Seven entries, each pairing a localized label and an icon with a NavigationEnum value.
        // Labels are read once here, so later resource changes do not refresh them.
        navigations = new Navigation[] {
                new Navigation(App.getInstance().getResources()
                        .getString(R.string.drawer_home), R.drawable.dr_ic_home,
                        Navigation.NavigationEnum.home),
                new Navigation(App.getInstance().getResources()
                        .getString(R.string.drawer_add_item),
                        R.drawable.dr_ic_add, Navigation.NavigationEnum.add_item),
                new Navigation(App.getInstance().getResources()
                        .getString(R.string.drawer_wishlist),
                        R.drawable.dr_ic_whiles,
                        Navigation.NavigationEnum.whishlist),
                new Navigation(App.getInstance().getResources()
                        .getString(R.string.drawer_sell_list),
                        R.drawable.dr_ic_sell,
                        Navigation.NavigationEnum.sell_list),
                new Navigation(App.getInstance().getResources()
                        .getString(R.string.drawer_messages),
                        R.drawable.dr_ic_chat,
                        Navigation.NavigationEnum.chat),
                new Navigation(App.getInstance().getResources()
                        .getString(R.string.drawer_settings),
                        R.drawable.dr_ic_setting,
                        Navigation.NavigationEnum.settings),
                new Navigation(App.getInstance().getResources()
                        .getString(R.string.drawer_invite_friends),
                        R.drawable.dr_ic_friends,
                        Navigation.NavigationEnum.invite_friends) };

    }

    public void setNavigationItem(
            Navigation.NavigationEnum fragmentNavigation) {
        // Stores the choice only and does not check it against the navigations array.
        this.fragmentNavigation = fragmentNavigation;
    }

    public Navigation.NavigationEnum getNavigationItem() {
        return fragmentNavigation;
    }

    public void setTokenFaceBook(AccessToken token) {
        tokenFacebook = token;
    }

    public AccessToken getTokenFaceBook() {
        return tokenFacebook;
    }

    /**
     * Synchronized lazy creation: the first call builds the instance, and later calls return that
     * same one.
     */
    public static synchronized DataHolder getInstance() {
        if (dataHolder == null) {
            dataHolder = new DataHolder();
        }
        return dataHolder;
    }

    /**
     * Both branches run the same SQL query with the given filters; only the handling of
     * lastSwipedItem differs.
     */
    public Item[] getItems(long idUser, boolean allNewItems,
            boolean allUsedItems, String categoryFilter, float searchRange) {
        if (lastSwipedItem == null) {
            return dataPreparationWithSQL.getItems(idUser, allNewItems, allUsedItems, categoryFilter, searchRange);
        } else {
            Item[] items = dataPreparationWithSQL.getItems(idUser, allNewItems, allUsedItems, categoryFilter, searchRange);
            // With no fresh item the swiped item is not prepended, and the list comes back
            // unchanged.
            if (items != null && items.length > 0) {
                // Adds one slot at the front. For example, 3 fetched items give a 4-element array,
                // with the swiped item at index 0 and the fetched ones at indexes 1 to 3.
                Item[] result = new Item[items.length + 1];
                // place last swiped item as first
                result[0] = lastSwipedItem;
                // y runs one ahead of i, so each fetched item shifts right by one.
                int y = 1;
                // add previous items to result
                for (int i = 0; i < items.length; i++, y++) {
                    result[y] = items[i];
                }
                return result;
            }
            // Reached when the query returns null or an empty array. lastSwipedItem stays set
            // either way, because getItems never clears it.
            return items;
        }
    }

    /**
     * From here on, each method forwards its arguments to dataPreparationWithSQL and returns its
     * result unchanged, except the navigation and swiped-item accessors.
     */
    public User[] getUsers() {
        return dataPreparationWithSQL.getUsers();
    }

    public Photo[] getPhotos() {
        return dataPreparationWithSQL.getPhotos();
    }

    public Item getItemOnId(long itemId) {
        return dataPreparationWithSQL.getItemOnId(itemId);
    }

    /**
     * Returns the internal array itself, so a change made by one caller is seen by every later
     * reader.
     */
    public Navigation[] getListNavigation() {
        return navigations;
    }

    public User getUserOnId(long userId) {
        return dataPreparationWithSQL.getUserOnId(userId);
    }

    public Item[] getLikedItems() {
        return dataPreparationWithSQL.getLikedItems();
    }

    public String getCategoryName(int categoryId) {
        return dataPreparationWithSQL.getCategoryName(categoryId);
    }

    public Item[] getItemsOnUserId(long userId) {
        return dataPreparationWithSQL.getItemsOnUserId(userId);
    }

    public User[] getUserLikedItem(long idItem) {
        return dataPreparationWithSQL.getUserLikedItem(idItem);
    }

    public long getConversationIdOnItemIdAndBuyerId(long itemId, long buyerId) {
        return dataPreparationWithSQL.getConversationIdOnItemIdAndBuyerId(itemId, buyerId);
    }

    public Message[] getMessageForItem(long conversationId) {
        return dataPreparationWithSQL.getMessageForItem(conversationId);
    }

    public long getLikeItemId(long userId, long itemId) {
        return dataPreparationWithSQL.getLikeItemId(userId, itemId);
    }

    public User[] getUserConfirmedLikedItem(long itemId) {
        return dataPreparationWithSQL.getUserConfirmedLikedItem(itemId);
    }

    public long getRecipientId(long conversationId, long itemId) {
        return dataPreparationWithSQL.getRecipientId(conversationId, itemId);
    }

    public User getUserOnLikeId(long likeId) {
        return dataPreparationWithSQL.getUserOnLikeId(likeId);
    }

    public long getItemIdOnLikeId(long likeId) {
        return dataPreparationWithSQL.getItemIdOnLikeId(likeId);
    }

    public long getLikeItemIdOnConversationId(long conversationId) {
        return dataPreparationWithSQL.getLikeItemIdOnConversationId(conversationId);
    }

    public Chat[] getAllChats() {
        return dataPreparationWithSQL.getAllChats();
    }

    public int getNewBuyersSum() {
        return dataPreparationWithSQL.getNewBuyersSum();
    }

    public int getUnreadMessages() {
        return dataPreparationWithSQL.getUnreadMessages();
    }

    public ItemLikes getItemLike(long likeId) {
        return dataPreparationWithSQL.getItemLike(likeId);
    }

    public Category[] getCategories() {
        return dataPreparationWithSQL.getCategories();
    }

    public String getCategoryIdAsString() {
        return dataPreparationWithSQL.getCategoryIdAsString();
    }

    public long getCurrentUserId() {
        return dataPreparationWithSQL.getCurrentUserId();
    }

    public User getCurrentUser() {
        return dataPreparationWithSQL.getCurrentUser();
    }

    public boolean isCurrentUserHasLocation() {
        return dataPreparationWithSQL.isCurrentUserHasLocation();
    }

    public long getChatIdBot() {
        return dataPreparationWithSQL.getChatIdBot();
    }

    public Chat getChat(long conversationId) {
        return dataPreparationWithSQL.getChat(conversationId);
    }

    public Item getLastSwipedItem() {
        return lastSwipedItem;
    }

    /**
     * Sets the single last swiped item read by getItems.
     */
    public void setLastSwipedItem(Item lastSwipedItem) {
        this.lastSwipedItem = lastSwipedItem;
    }

    /**
     * Has the same effect as setLastSwipedItem(null): later getItems calls return the query result
     * unchanged.
     */
    public void cleanLastSwipedItem() {
        lastSwipedItem = null;
    }

}
