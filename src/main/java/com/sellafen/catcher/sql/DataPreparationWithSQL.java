/*
 * Reads the app's local tables back through the content resolver and turns cursor rows into model
 * objects: items, photos, users, likes, messages, chats and categories. Each public getter formats
 * a selection from the statically imported constants, queries CatcherContentProvider's URI for one
 * table and returns null or 0 when the cursor is null or empty. Otherwise it hands the cursor,
 * still on its first row, to a private parse method, which walks every row with a do-while and
 * closes the cursor. Item and like parsing nest further queries: each item row loads its photos
 * and its owner, and each like row loads its user. The only state kept between calls is a lazily
 * filled map from category id to name.
 */
package com.sellafen.catcher.sql;

import android.database.Cursor;

import com.sellafen.catcher.App;
import com.sellafen.catcher.model.Category;
import com.sellafen.catcher.model.Chat;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.ItemLikes;
import com.sellafen.catcher.model.Message;
import com.sellafen.catcher.model.Photo;
import com.sellafen.catcher.model.User;

import java.util.HashMap;
import java.util.Map;

import static com.sellafen.catcher.sql.TableColumnDB.*;

/**
 * Every query goes through App.getInstance() and its content resolver, so the App instance must
 * exist before any method here is called.
 */
public class DataPreparationWithSQL extends SYBDExpressions{

    /**
     * Cache from category id to name; it stays null until getCategoryName first reads a non-empty
     * category table.
     */
    Map<Integer, String> categories;

    /**
     * Builds one WHERE clause in steps: the base condition filled with currentUserId, an optional
     * used or new clause, an optional category group and a distance bound. Returns every matching
     * item with only its main photo and without its like. Returns null both when the resolver
     * gives no cursor and when no row matches, so callers cannot tell these cases apart.
     */
    public Item[] getItems(long currentUserId, boolean isNew, boolean isUsed, String filterIDFromCategory, float filterDistance){
        Item[] items = null;
        Cursor c = null;
        String where = String.format(WHERE_LIKED_FALSE_AND_USER_ID_NOT,  currentUserId);
        // When isNew and isUsed are both true or both false, no condition is added and both kinds
        // of item come back. Only one flag set narrows itemUsed to zero or non-zero; for example,
        // isNew=false with isUsed=true appends the itemUsed!=0 test.
        if(!isNew && isUsed){
            //include used items
            where += " AND itemUsed!=0";
        }else if(isNew && !isUsed){
            //include new items
            where += " AND itemUsed=0";
        }
        String temp = "";
        // A null or empty filter skips category filtering; temp stays empty, so appending it below
        // adds nothing.
        if(filterIDFromCategory != null && filterIDFromCategory.length() > 0){
            String ids[] = filterIDFromCategory.split(COMMA);
            for(String id:ids){
                // Each id from the split goes into the CATEGORY_FILTER_GENERATING format as given,
                // without being parsed as a number, and the pieces are concatenated.
                temp += String.format(CATEGORY_FILTER_GENERATING, id);
            }
            // OR_WITH_SPACES is a character count: that many characters are cut from the end of
            // the joined fragments before the group is wrapped with CATEGORY_FILTER_SEPARATED. If
            // the joined text is no longer than that count, it is appended as built.
            if(temp.length() > OR_WITH_SPACES){
                temp = temp.substring(0, temp.length() - OR_WITH_SPACES);
                temp = String.format(CATEGORY_FILTER_SEPARATED, temp);
            }
        }
        where += temp;
        // The distance bound is always added and joined with AND, so every call filters by
        // filterDistance as WHERE_DISTANCE_LESS formats it.
        temp = String.format(WHERE_DISTANCE_LESS, filterDistance);
        where += AND + temp;
        // No projection and no sort order are passed, so all columns come back in the provider's
        // default row order.
        c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEMS), null, where, null, null);
        if(c == null) return null;
        // An empty cursor fails moveToFirst. It is closed here because parseItems, which otherwise
        // closes the cursor, is skipped.
        if (!c.moveToFirst() || !(c.getColumnCount() > 0))
        {
            c.close();
            return items;
        }
        // parseItems closes the cursor, so it is not closed again here.
        items = parseItems(c, true, false);
        return items;
    }

    /**
     * Converts every row of a cursor already on its first row into an Item, then closes the
     * cursor. The do-while reads the current row before moving, so it must not get an empty or
     * unpositioned cursor; each caller checks moveToFirst first. getMainPhoto chooses between the
     * main photo only and all photos. getLikes also attaches the ItemLikes row named by the item's
     * like id.
     */
    private Item[]
        parseItems(Cursor c, boolean getMainPhoto, boolean getLikes){
        Item[] items = null;
        // Column indexes are looked up once by name, so the loop does not depend on the column
        // order the provider returns.
        int itemIdColumnIndex = c.getColumnIndex(FIELD_ITEM_ID);
        int nameColumnIndex = c.getColumnIndex(FIELD_NAME);
        int priceColumnIndex = c.getColumnIndex(FIELD_ITEM_PRICE);
        int usedColumnIndex = c.getColumnIndex(FIELD_ITEM_USED);
        int categoryIdColumnIndex = c.getColumnIndex(FIELD_CATEGORY_ID);
        int createdAtColumnIndex = c.getColumnIndex(FIELD_CREATED_AT);
        int updatedAtColumnIndex = c.getColumnIndex(FIELD_UPDATED_AT);
        int likeIdColumnIndex = c.getColumnIndex(FIELD_LIKE_ID);
        int userIdColumnIndex = c.getColumnIndex(FIELD_USER_ID);
        int likesCountColumnIndex = c.getColumnIndex(FIELD_LIKES_COUNT);
        int newBuyersColumnIndex = c.getColumnIndex(FIELD_NEW_BUYERS_COUNT);
        int approvedColumnIndex = c.getColumnIndex(FIELD_APPROVED);
        int rejectedColumnIndex = c.getColumnIndex(FIELD_REJECTED);
        int rejectedReasonColumnIndex = c.getColumnIndex(FIELD_REJECTED_REASON);
        // The array is sized by the row count and index advances once per row, so each slot is
        // filled exactly once.
        items = new Item[c.getCount()];

        int index = 0;
        do {
            long itemId = c.getLong(itemIdColumnIndex);
            long categoryId = c.getLong(categoryIdColumnIndex);
            long userId = c.getLong(userIdColumnIndex);
            // Each row starts further queries: one for the item's photos and one for its owner,
            // plus one for the like when getLikes is set. A list of n items therefore costs about
            // 2n or 3n extra queries.
            Photo[] photos = getPhotosOnItemId(itemId, getMainPhoto);
            User user = getUserOnId(userId);
            // The arguments follow the Item constructor's parameter order, not the order in which
            // the column indexes were read above. A new column has to go where the constructor
            // expects it.
            items[index] = new Item(itemId,
                    c.getString(nameColumnIndex),
                    c.getFloat(priceColumnIndex),
                    c.getInt(usedColumnIndex),
                    categoryId,
                    c.getString(createdAtColumnIndex),
                    c.getString(updatedAtColumnIndex),
                    c.getLong(likeIdColumnIndex),
                    userId,
                    photos,
                    user,
                    c.getInt(likesCountColumnIndex),
                    c.getInt(newBuyersColumnIndex),
                    c.getInt(approvedColumnIndex),
                    c.getInt(rejectedColumnIndex),
                    c.getString(rejectedReasonColumnIndex));
            if(getLikes){
                // The like id column is read again to fetch the full like row through getItemLike.
                // An item whose like row is missing gets a null like.
                items[index].setLikes(getItemLike(c.getLong(likeIdColumnIndex)));
            }
            index++;
        }
        while (c.moveToNext());
        c.close();
        return items;
    }

    /**
     * Returns the photos of one item, only those marked main when getOnlyMain is true, or null
     * when none match. On success parsePhotos closes the cursor; otherwise it is closed here.
     */
    private Photo[] getPhotosOnItemId(long id, boolean getOnlyMain){
        Photo[] photos = null;
        Cursor c;
        if(getOnlyMain){
            c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_PHOTOS), null, String.format(WHERE_ITEM_ID_AND_MAIN_TRUE, id), null, null);
        }else{
            c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_PHOTOS), null, String.format(WHERE_ITEM_ID, id), null, null);
        }
        if(c == null){
            return null;
        }
        if(c.moveToFirst() && c.getColumnCount() > 0){
            photos = parsePhotos(c);
            return photos;
        }
        c.close();
        return photos;
    }

    /**
     * Works like parseItems: the cursor must be on its first row, each row becomes one Photo in
     * cursor order, and the cursor is closed before returning.
     */
    private Photo[] parsePhotos(Cursor c){
        int pItemIdColumnIndex = c.getColumnIndex(FIELD_ITEM_ID);
        int pPhotoIdColumnIndex = c.getColumnIndex(FIELD_PHOTO_ID);
        int pIsMainColumnIndex = c.getColumnIndex(FIELD_PHOTO_MAIN);
        int pImageColumnIndex = c.getColumnIndex(FIELD_IMAGE_URL);
        int pImageThumbColumnIndex = c.getColumnIndex(FIELD_THUMB_URL);
        int pImageCreatedAtColumnIndex = c.getColumnIndex(FIELD_CREATED_AT);
        int pImageUpdatedAtColumnIndex = c.getColumnIndex(FIELD_UPDATED_AT);
        int index = 0;
        Photo[] photos = new Photo[c.getCount()];
        do {
            photos[index] = new Photo(c.getLong(pItemIdColumnIndex),
                    c.getLong(pPhotoIdColumnIndex),
                    c.getInt(pIsMainColumnIndex),
                    c.getString(pImageColumnIndex),
                    c.getString(pImageThumbColumnIndex),
                    c.getString(pImageCreatedAtColumnIndex),
                    c.getString(pImageUpdatedAtColumnIndex));
            index ++;
        }
        while (c.moveToNext());
        c.close();
        return photos;
    }

    /**
     * Returns every row of the users table with no selection and no sort, or null when the cursor
     * is null or empty.
     */
    public User[] getUsers(){
        User[] users = null;
        Cursor c;
        c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_USERS), null, null, null, null);
        if(c == null){
            return null;
        }
        if(c.moveToFirst() && c.getColumnCount() > 0){
            users = parseUser(c);
            return users;
        }
        c.close();
        return users;
    }

    /**
     * Returns every photo of every item, unfiltered and in the provider's default order, or null
     * when there is none.
     */
    public Photo[] getPhotos(){
        Photo[] photos = null;
        Cursor c;
        c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_PHOTOS), null, null, null, null);
        if(c == null){
            return null;
        }
        if(c.moveToFirst() && c.getColumnCount() > 0){
            photos = parsePhotos(c);
            return photos;
        }
        c.close();
        return photos;
    }

    /**
     * Loads one item with all of its photos (getMainPhoto is false) and no like. If the selection
     * matches several rows, only the first is kept, although parseItems still builds the rest and
     * queries their photos and owners.
     */
    public Item getItemOnId(long id) {
        Cursor c;
        Item item = null;
        c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEMS), null, String.format(WHERE_ITEM_ID, id), null, null);
        if(c == null){
            return item;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return item;
        }
        Item[] temp = parseItems(c, false, false);
        if(temp != null){
            if(temp.length > 0){
                item = temp[0];
            }
        }
        return item;
    }

    /**
     * parseItems and parseUserWithLikes call this once for each row, so it runs once per item or
     * like. Returns null when no user matches.
     */
    public User getUserOnId(long id){
        Cursor c;
        User user = null;
        c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_USERS), null, String.format(WHERE_USER_ID, id), null, null);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return null;
        }
        User[] users = parseUser(c);
        // Since moveToFirst succeeded, parseUser returns an array with at least one element here,
        // so users[0] exists.
        if(users != null){
            user = users[0];
        }
        return user;
    }

    /**
     * Builds one User per row of the users or profile table and closes the cursor. The verified
     * flag is set through setVerified after construction, not through the constructor.
     */
    private User[] parseUser(Cursor c){
        int idUserIdColumnIndex = c.getColumnIndex(FIELD_USER_ID);
        int facebookIdColumnIndex = c.getColumnIndex(FIELD_FACEBOOK_ID);
        int nameColumnIndex = c.getColumnIndex(FIELD_NAME);
        int avatarColumnIndex = c.getColumnIndex(FIELD_AVATAR_URL);
        int thumbColumnIndex = c.getColumnIndex(FIELD_THUMB_URL);
        int lastSignColumnIndex = c.getColumnIndex(FIELD_LAST_SIGN_IN_AT);
        int ratingIdColumnIndex = c.getColumnIndex(FIELD_RATING);
        int longIdColumnIndex = c.getColumnIndex(FIELD_LONGITUDE);
        int latIdColumnIndex = c.getColumnIndex(FIELD_LATITUDE);
        int lastActiveIdColumnIndex = c.getColumnIndex(FIELD_LAST_ACTIVE_AT);
        int descriptionIdColumnIndex = c.getColumnIndex(FIELD_DESCRIPTION_USER);
        int allowedItemLeftIdColumnIndex = c.getColumnIndex(FIELD_ALLOWED_ITEMS_LEFT);
        int inviteUrlIdColumnIndex = c.getColumnIndex(FIELD_INVITE_URL);
        int invitesLeftIdColumnIndex = c.getColumnIndex(FIELD_INVITES_LEFT);
        int isVerifiedColumnIndex = c.getColumnIndex(FIELD_IS_VERIFIED);
        User[] users = new User[c.getCount()];
        int index = 0;
        do {
            // The constructor arguments are not in the order the indexes were read: rating comes
            // right after the name, and latitude comes before longitude, to match the User
            // constructor.
            users[index] = new User(c.getLong(idUserIdColumnIndex),
                    c.getString(facebookIdColumnIndex),
                    c.getString(nameColumnIndex),
                    c.getFloat(ratingIdColumnIndex),
                    c.getString(avatarColumnIndex),
                    c.getString(thumbColumnIndex),
                    c.getString(lastSignColumnIndex),
                    c.getString(lastActiveIdColumnIndex),
                    c.getFloat(latIdColumnIndex),
                    c.getFloat(longIdColumnIndex),
                    c.getString(descriptionIdColumnIndex),
                    c.getInt(allowedItemLeftIdColumnIndex),
                    c.getString(inviteUrlIdColumnIndex),
                    c.getInt(invitesLeftIdColumnIndex));
            users[index].setVerified(c.getInt(isVerifiedColumnIndex));
            index++;
        } while (c.moveToNext());
        c.close();
        return users;
    }

    /**
     * Returns the items matching WHERE_LIKED_TRUE, ordered by SORT_INDEX_FIELD_LIKE_ID, each with
     * its main photo and its like row attached, or null when none match.
     */
    public Item[] getLikedItems(){
        Item items[] = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEMS), null, WHERE_LIKED_TRUE, null, SORT_INDEX_FIELD_LIKE_ID);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return items;
        }
        items = parseItems(c, true, true);
        return items;
    }

    /**
     * Returns one user's items matching WHERE_USER_ID_NOT_SOLD, ordered by SORT_INDEX_UPDATE_DATE,
     * each with only its main photo, or null when none match.
     */
    public Item[] getItemsOnUserId(long userId){
        Item items[] = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEMS),
                                                                null,
                                                                String.format(WHERE_USER_ID_NOT_SOLD, userId),
                                                                null, SORT_INDEX_UPDATE_DATE);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return items;
        }
        items = parseItems(c, true, false);
        return items;
    }

    /**
     * Turns each like of an item that passes WHERE_ITEM_ID_NOT_DECLINED into the liking user with
     * that like attached, in SORT_INDEX_ITEM_LIKES_ID order.
     */
    public User[] getUserLikedItem(long itemId){
        User users[] = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEM_LIKES),
                                                                null,
                                                                String.format(WHERE_ITEM_ID_NOT_DECLINED, itemId),
                                                                null,
                                                                SORT_INDEX_ITEM_LIKES_ID);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return users;
        }
        users = parseUserWithLikes(c, itemId);
        return users;
    }

    /**
     * For each like row, loads the liking user by id and attaches an ItemLikes built from the same
     * row. The item id comes from the parameter, not the row, so callers pass the id they filtered
     * on. A like whose user is missing leaves a null slot, so the returned array may contain
     * nulls. The cursor is closed at the end.
     */
    private User[] parseUserWithLikes(Cursor c, long itemId){
        int userIdColumnIndex = c.getColumnIndex(FIELD_USER_ID);
        int itemLikeIdColumnIndex = c.getColumnIndex(FIELD_ITEM_LIKES_ID);
        int likeConfirmedColumnIndex = c.getColumnIndex(FIELD_ITEM_LIKES_CONFIRMED);
        int likeDeclinedIndex = c.getColumnIndex(FIELD_ITEM_LIKES_DECLINED);
        int conversationIdColumnIndex = c.getColumnIndex(FIELD_CONVERSATION_ID);
        int createdAtColumnIndex = c.getColumnIndex(FIELD_CREATED_AT);
        int updatedAtColumnIndex = c.getColumnIndex(FIELD_UPDATED_AT);
        int bodyColumnIndex = c.getColumnIndex(FIELD_BODY);
        int messageUpdatedAtColumnIndex = c.getColumnIndex(FIELD_MESSAGE_UPDATED_AT);
        User[] users = new User[c.getCount()];
        int index = 0;
        do {
            // getUserOnId opens and closes its own cursor, so this nested query does not move c.
            users[index] = getUserOnId(c.getLong(userIdColumnIndex));
            if(users[index] != null){
                users[index].setItemLikes(new ItemLikes(c.getLong(itemLikeIdColumnIndex),
                                                        itemId,
                                                        c.getInt(likeConfirmedColumnIndex),
                                                        c.getInt(likeDeclinedIndex),
                                                        c.getString(createdAtColumnIndex),
                                                        c.getString(updatedAtColumnIndex),
                                                        c.getLong(userIdColumnIndex),
                                                        c.getLong(conversationIdColumnIndex),
                                                        c.getString(bodyColumnIndex),
                                                        c.getString(messageUpdatedAtColumnIndex)));
            }
            index ++;
        }
        while (c.moveToNext());
        c.close();
        return users;
    }

    /**
     * Works like getUserLikedItem but filters with WHERE_ITEM_ID_CONFIRMED, so only confirmed
     * likes produce users.
     */
    public User[] getUserConfirmedLikedItem(long itemId){
        User users[] = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEM_LIKES),
                                            null,
                                            String.format(WHERE_ITEM_ID_CONFIRMED, itemId),
                                            null,
                                            SORT_INDEX_ITEM_LIKES_ID);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return users;
        }
        users = parseUserWithLikes(c, itemId);
        return users;
    }

    /**
     * Returns the conversation id of the like for this item and buyer, or 0 when no like exists.
     * If several rows match, the loop keeps the one that comes last in SORT_INDEX_ITEM_LIKES_ID
     * order.
     */
    public long getConversationIdOnItemIdAndBuyerId(long itemId, long buyerId){
        long convId = 0;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEM_LIKES),
                                                                null,
                                                                String.format(WHERE_ITEM_ID_AND_BUYER_ID, itemId, buyerId),
                                                                null,
                                                                SORT_INDEX_ITEM_LIKES_ID);
        if(c == null){
            return 0;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return 0;
        }
        int conversationIdIndex = c.getColumnIndex(FIELD_CONVERSATION_ID);
        do {
            convId = c.getLong(conversationIdIndex);
        }
        while (c.moveToNext());
        c.close();
        return convId;
    }

    /**
     * Maps each message row to a Message and closes the cursor. The read and system flags are true
     * only when the stored integer is exactly 1; a stored 0 or 2 gives false.
     */
    private Message[] parseMessages(Cursor c){
        int messageIdColumnIndex = c.getColumnIndex(FIELD_ID);
        int conversationIdColumnIndex = c.getColumnIndex(FIELD_CONVERSATION_ID);
        int createdAtColumnIndex = c.getColumnIndex(FIELD_CREATED_AT);
        int updatedAtColumnIndex = c.getColumnIndex(FIELD_UPDATED_AT);
        int senderIdColumnIndex = c.getColumnIndex(FIELD_USER_ID);
        int recipientIdColumnIndex = c.getColumnIndex(FIELD_RECEIVER_ID);
        int textColumnIndex = c.getColumnIndex(FIELD_BODY);
        int isReadColumnIndex = c.getColumnIndex(FIELD_IS_READE);
        int isSystemColumnIndex = c.getColumnIndex(FIELD_IS_SYSTEM);

        Message[] messages = new Message[c.getCount()];
        int index = 0;
        do {
                // The recipient id comes before the sender id in this call, while the indexes
                // above read the sender first. Keep this order in step with the Message
                // constructor.
                messages[index] = new Message(
                        c.getLong(messageIdColumnIndex),
                        c.getLong(recipientIdColumnIndex),
                        c.getLong(senderIdColumnIndex),
                        c.getLong(conversationIdColumnIndex),
                        c.getString(textColumnIndex),
                        c.getString(createdAtColumnIndex),
                        c.getString(updatedAtColumnIndex),
                        c.getInt(isReadColumnIndex) == 1,
                        c.getInt(isSystemColumnIndex) == 1);
                index++;
        } while (c.moveToNext());
        c.close();
        return messages;
    }

    /**
     * Returns the messages that WHERE_FOR_MESSAGE selects for conversationId, ordered by
     * SORT_ID_INDEX, or null when there is none.
     */
    public Message[] getMessageForItem(long conversationId){
        Message messages[] = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_MESSAGE),
                                                                null,
                                                                String.format(WHERE_FOR_MESSAGE, conversationId),
                                                                null, SORT_ID_INDEX);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return messages;
        }
        messages = parseMessages(c);
        return messages;
    }

    /**
     * Returns the like id for a buyer and an item, read from the first matching row, or 0 when no
     * row matches. The format gets buyerId before itemId, so that order must match the
     * placeholders in WHERE_USER_ID_AND_ITEM_ID.
     */
    public long getLikeItemId(long buyerId, long itemId){
        long result = 0;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEM_LIKES),
                                                                null,
                                                                String.format(WHERE_USER_ID_AND_ITEM_ID, buyerId, itemId),
                                                                null,
                                                                null);
        if(c == null){
            return result;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return result;
        }
        int likeIdColumnIndex = c.getColumnIndex(FIELD_ITEM_LIKES_ID);
        result = c.getLong(likeIdColumnIndex);
        c.close();
        return result;
    }

    /**
     * Returns the user id stored on the like row for this item and conversation, or 0 when there
     * is none. The format gets itemId then conversationId, the reverse of the parameter order.
     */
    public long getRecipientId(long conversationId, long itemId){
        long result = 0;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEM_LIKES),
                                                                null,
                                                                String.format(WHERE_ITEM_ID_CONVERSATION_ID, itemId, conversationId),
                                                                null,
                                                                null);
        if(c == null){
            return result;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return result;
        }
        int userIdColumnIndex = c.getColumnIndex(FIELD_USER_ID);
        result = c.getLong(userIdColumnIndex);
        c.close();
        return result;
    }

    /**
     * Finds the like row by its id and returns its user with the like attached, or null.
     */
    public User getUserOnLikeId(long itemLikeId){
        User result = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEM_LIKES),
                                                                null,
                                                                String.format(WHERE_ITEM_LIKE_ID, itemLikeId),
                                                                null,
                                                                null);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return null;
        }
        // The item id is read from the first row before parseUserWithLikes runs. This works
        // because moveToFirst has already placed the cursor there, and parseUserWithLikes starts
        // from that same row. The result can still be null when the user row is missing.
        User[] users = parseUserWithLikes(c, c.getLong(c.getColumnIndex(FIELD_ITEM_ID)));
        if(users != null && users.length > 0){
            result = users[0];
        }
        return result;
    }

    /**
     * Returns the item id of the like with this id, or 0 when no such like exists.
     */
    public long getItemIdOnLikeId(long itemLikeId){
        long result = 0;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEM_LIKES),
                                                                null,
                                                                String.format(WHERE_ITEM_LIKE_ID, itemLikeId),
                                                                null,
                                                                null);
        if(c == null){
            return result;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return result;
        }
        int itemIdColumnIndex = c.getColumnIndex(FIELD_ITEM_ID);
        result = c.getLong(itemIdColumnIndex);
        c.close();
        return result;
    }

    /**
     * Returns the like id tied to a conversation, taken from the first matching row, or 0 when
     * none matches.
     */
    public long getLikeItemIdOnConversationId(long conversationId){
        long result = 0;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEM_LIKES),
                                                                null,
                                                                String.format(WHERE_CONVERSATION_ID, conversationId),
                                                                null,
                                                                null);
        if(c == null){
            return result;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return result;
        }
        int itemLikeIdColumnIndex = c.getColumnIndex(FIELD_ITEM_LIKES_ID);
        result = c.getLong(itemLikeIdColumnIndex);
        c.close();
        return result;
    }

    /**
     * Lists the chats that WHERE_LAST_MESSAGE_ID selects, ordered by SORT_MESSAGE_ID_INDEX_DESC.
     * Each chat takes its last message body and update time from the same row. Returns null when
     * the cursor is null or empty.
     */
    public Chat[] getAllChats(){
        Chat chats[] = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_CHAT), null, WHERE_LAST_MESSAGE_ID, null, SORT_MESSAGE_ID_INDEX_DESC);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return null;
        }
        // The column indexes are read only after the empty check, and the loop then fills one Chat
        // per row.
        chats = new Chat[c.getCount()];
        int index = 0;
        int conversationIdColumnIndex = c.getColumnIndex(FIELD_CONVERSATION_ID);
        int likeIdColumnIndex = c.getColumnIndex(FIELD_LIKE_ID);
        int buyerIdColumnIndex = c.getColumnIndex(FIELD_BUYER_ID);
        int sellerIdColumnIndex = c.getColumnIndex(FIELD_SELLER_ID);
        int nameColumnIndex = c.getColumnIndex(FIELD_NAME);
        int unreadColumnIndex = c.getColumnIndex(FIELD_UNREAD_MESSAGRS);
        int lastMessageIdColumnIndex = c.getColumnIndex(FIELD_LAST_MESSAGE_ID);
        int lastMessageBodyColumnIndex = c.getColumnIndex(FIELD_BODY);
        int lastMessageUpdatedAtColumnIndex = c.getColumnIndex(FIELD_UPDATED_AT);
        do{
            chats[index] = new Chat(
                    c.getLong(conversationIdColumnIndex),
                    c.getLong(likeIdColumnIndex),
                    c.getLong(buyerIdColumnIndex),
                    c.getLong(sellerIdColumnIndex),
                    c.getString(nameColumnIndex),
                    c.getInt(unreadColumnIndex),
                    c.getLong(lastMessageIdColumnIndex),
                    c.getString(lastMessageBodyColumnIndex),
                    c.getString(lastMessageUpdatedAtColumnIndex));
            index++;
        }while(c.moveToNext());
        c.close();
        return chats;
    }

    /**
     * Asks the provider for one aggregate column, built with SUM_COLUMN over the new-buyers count
     * of all item rows. The cursor therefore holds a single row, and the sum is read at index 0.
     * Returns 0 when the cursor is null or empty.
     */
    public int getNewBuyersSum(){
        int sum = 0;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEMS),
                                                                new String[]{String.format(SUM_COLUMN, FIELD_NEW_BUYERS_COUNT)},
                                                                null, null, null);
        if(c == null){
            return sum;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return sum;
        }
        sum = c.getInt(0);
        c.close();
        return sum;
    }

    /**
     * Follows the same aggregate pattern as getNewBuyersSum, summing the unread counter over all
     * chat rows.
     */
    public int getUnreadMessages(){
        int sum = 0;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_CHAT),
                new String[]{String.format(SUM_COLUMN, FIELD_UNREAD_MESSAGRS)},
                null, null, null);
        if(c == null){
            return sum;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return sum;
        }
        sum = c.getInt(0);
        c.close();
        return sum;
    }

    /**
     * Returns the like row with this id, or null. If the selection matches more than one row, the
     * loop overwrites like on each pass and the last row wins.
     */
    public ItemLikes getItemLike(long likeId){
        ItemLikes like = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_ITEM_LIKES),
                null,
                String.format(WHERE_ITEM_LIKE_ID, likeId),
                null, null);
        if(c == null){
            return like;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return like;
        }
        int itemIdColumnIndex = c.getColumnIndex(FIELD_ITEM_ID);
        int userIdColumnIndex = c.getColumnIndex(FIELD_USER_ID);
        int itemLikeIdColumnIndex = c.getColumnIndex(FIELD_ITEM_LIKES_ID);
        int likeConfirmedColumnIndex = c.getColumnIndex(FIELD_ITEM_LIKES_CONFIRMED);
        int likeDeclinedIndex = c.getColumnIndex(FIELD_ITEM_LIKES_DECLINED);
        int conversationIdColumnIndex = c.getColumnIndex(FIELD_CONVERSATION_ID);
        int createdAtColumnIndex = c.getColumnIndex(FIELD_CREATED_AT);
        int updatedAtColumnIndex = c.getColumnIndex(FIELD_UPDATED_AT);
        int bodyColumnIndex = c.getColumnIndex(FIELD_BODY);
        int messageUpdatedAtColumnIndex = c.getColumnIndex(FIELD_MESSAGE_UPDATED_AT);
        do{
            like = new ItemLikes(c.getLong(itemLikeIdColumnIndex),
                    c.getLong(itemIdColumnIndex),
                    c.getInt(likeConfirmedColumnIndex),
                    c.getInt(likeDeclinedIndex),
                    c.getString(createdAtColumnIndex),
                    c.getString(updatedAtColumnIndex),
                    c.getLong(userIdColumnIndex),
                    c.getLong(conversationIdColumnIndex),
                    c.getString(bodyColumnIndex),
                    c.getString(messageUpdatedAtColumnIndex));
        }while(c.moveToNext());
        c.close();
        return like;
    }

    /**
     * Returns all categories ordered by SORT_INDEX_POSSITION, or null when the table is empty or
     * the cursor is null.
     */
    public Category[] getCategories(){
        Category categories[] = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_CATEGORY),
                                                                null, null, null, SORT_INDEX_POSSITION);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return categories;
        }
        categories = new Category[c.getCount()];
        int categoryIdColumnIndex = c.getColumnIndex(FIELD_CATEGORY_ID);
        int posColumnIndex = c.getColumnIndex(FIELD_POSITION);
        int nameColumnIndex = c.getColumnIndex(FIELD_NAME);
        int imageColumnIndex = c.getColumnIndex(FIELD_IMAGE_URL);
        int index = 0;
        do {
            categories[index] = new Category(c.getLong(categoryIdColumnIndex),
                    c.getInt(posColumnIndex),
                    c.getString(nameColumnIndex),
                    c.getString(imageColumnIndex));
            index ++;
        }
        while (c.moveToNext());
        c.close();
        return categories;
    }

    /**
     * Joins every category id with commas, in the provider's default order. For example, rows with
     * ids 3, 7 and 12 build "3,7,12,", and cutting the trailing comma gives "3,7,12". Returns null
     * when there are no categories, never an empty string.
     */
    public String getCategoryIdAsString(){
        String categoriesId = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_CATEGORY),
                                                                null, null, null, null);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return categoriesId;
        }
        categoriesId = "";

        int categoryIdColumnIndex = c.getColumnIndex(FIELD_CATEGORY_ID);
        do {
            categoriesId += c.getLong(categoryIdColumnIndex)+",";
        }
        while (c.moveToNext());
        c.close();
        // This is always true once a row was read, since each row adds at least one digit and a
        // comma.
        if(categoriesId.length() > 0){
            //remove last ','
            categoriesId = categoriesId.substring(0, categoriesId.length() - 1);
        }
        return categoriesId;
    }

    /**
     * Resolves a category id to its name through the categories map, filling the map from the
     * category table on the first call. That first call returns categories.get directly, so an
     * unknown id yields null. Later calls go through getNameFromCategoryMap and yield an empty
     * string instead. An empty table returns "" and a null cursor returns null; in both cases the
     * map stays unset, so the next call queries again.
     */
    public String getCategoryName(int categoryId){
        String name = null;
        if(categories == null){
            Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_CATEGORY),
                    null, null, null, null);
            if(c == null){
                return null;
            }
            if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
                c.close();
                return "";
            }
            int categoryIdColumnIndex = c.getColumnIndex(FIELD_CATEGORY_ID);
            int nameColumnIndex = c.getColumnIndex(FIELD_NAME);
            // Once the map is set, nothing in this class clears or reloads it, so category changes
            // made after the first lookup are not seen here.
            categories = new HashMap<>();
            do {
                // Keys are read with getInt to match the int parameter. If an id appears twice,
                // the name read last is kept.
                categories.put(c.getInt(categoryIdColumnIndex), c.getString(nameColumnIndex));
            }
            while (c.moveToNext());
            c.close();
            name = categories.get(categoryId);
        }else{
            name = getNameFromCategoryMap(categoryId);
        }
        return name;
    }

    /**
     * Turns a missing id into an empty string. It is called only from the branch of
     * getCategoryName where categories is already filled.
     */
    private String getNameFromCategoryMap(int categoryId){
        String name = categories.get(categoryId);
        if(name == null){
            name="";
        }
        return name;
    }

    /**
     * Reads the user id from the profile table; with several rows the last one wins, and 0 means
     * there is no profile row or no cursor. It synchronizes on this instance, as getCurrentUser
     * does.
     */
    public synchronized long getCurrentUserId(){
        long userId = 0;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_USER_PROFILE),
                                                                null, null, null, null);
        if(c == null){
            return userId;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return userId;
        }
        int userIdColumnIndex = c.getColumnIndex(FIELD_USER_ID);
        do {
            userId = c.getLong(userIdColumnIndex);
        }
        while (c.moveToNext());
        c.close();
        return userId;
    }

    /**
     * Parses the profile table with the same column mapping as the users table and returns the
     * first row, or null.
     */
    public synchronized User getCurrentUser(){
        User user = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_USER_PROFILE),
                null, null, null, null);
        if(c == null){
            return null;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return null;
        }
        User[] temp = parseUser(c);
        if(temp != null){
            if(temp.length > 0){
                user = temp[0];
            }
        }
        return user;
    }

    /**
     * True only when at least one profile row matches WHERE_LOCALISATION_TRUE; the row contents
     * are not read.
     */
    public boolean isCurrentUserHasLocation(){
        boolean hasLocation = false;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_USER_PROFILE),
                null, WHERE_LOCALISATION_TRUE, null, null);
        if(c == null){
            return hasLocation;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return hasLocation;
        }
        hasLocation = true;
        c.close();
        return hasLocation;
    }

    /**
     * Returns the conversation id of the bot chat, with the last matching row winning. The
     * not-found value depends on the cause: 0 when the cursor is null and -1 when no row matches,
     * so callers checking for a missing bot chat must handle both.
     */
    public long getChatIdBot(){
        long bot_id = 0;
        // the bot chat is stored with sellerId -1
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_CHAT),
                                                                null, String.format(WHERE_SELLER_ID, -1), null, null);
        if(c == null){
            return bot_id;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return -1;
        }
        int convIdColumnIndex = c.getColumnIndex(FIELD_CONVERSATION_ID);
        do {
            bot_id = c.getLong(convIdColumnIndex);
        }
        while (c.moveToNext());
        c.close();
        return bot_id;
    }

    /**
     * Returns the chat for one conversation, built from its first matching row, or null. The
     * conversation id in the result is the argument itself, not a column read from the row.
     */
    public Chat getChat(long conversationId){
        Chat chat = null;
        Cursor c = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl(TABLE_CHAT), null, String.format(WHERE_CONVERSATION_ID, conversationId), null, null);
        if (c == null) {
            return chat;
        }
        if (!c.moveToFirst() || !(c.getColumnCount() > 0)) {
            c.close();
            return chat;
        }
        int likeIdColumnIndex = c.getColumnIndex(FIELD_LIKE_ID);
        int buyerIdColumnIndex = c.getColumnIndex(FIELD_BUYER_ID);
        int sellerIdColumnIndex = c.getColumnIndex(FIELD_SELLER_ID);
        int nameColumnIndex = c.getColumnIndex(FIELD_NAME);
        int unreadColumnIndex = c.getColumnIndex(FIELD_UNREAD_MESSAGRS);
        int lastMessageIdColumnIndex = c.getColumnIndex(FIELD_LAST_MESSAGE_ID);
        int lastMessageBodyColumnIndex = c.getColumnIndex(FIELD_BODY);
        int lastMessageUpdatedAtColumnIndex = c.getColumnIndex(FIELD_UPDATED_AT);
        chat = new Chat(
                conversationId,
                c.getLong(likeIdColumnIndex),
                c.getLong(buyerIdColumnIndex),
                c.getLong(sellerIdColumnIndex),
                c.getString(nameColumnIndex),
                c.getInt(unreadColumnIndex),
                c.getLong(lastMessageIdColumnIndex),
                c.getString(lastMessageBodyColumnIndex),
                c.getString(lastMessageUpdatedAtColumnIndex));
        c.close();
        return chat;
    }
}
