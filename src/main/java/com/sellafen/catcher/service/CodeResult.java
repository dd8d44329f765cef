/*
 * Integer codes shared across the service layer: command codes, codes sent back to the activity
 * side, and one code per API request that CommanderService.enterCommand dispatches on. Codes are
 * compared by value, so they must stay distinct wherever they meet in one switch, because equal
 * constants as case labels in one switch do not compile.
 */
package com.sellafen.catcher.service;

public class CodeResult {

    public static final int REQUEST_CODE = 100;

    public static final int BAD_TYPE_NOTIFICATION = -1;
    /**
     * COMMAND_FAILED is the default enterCommand uses when the intent has no command extra, and no
     * case matches it, so such an intent does nothing.
     */
    public static final int COMMAND_FAILED = 0;
    public static final int COMMAND_INITIALIZE_ACTIVITY = 1;
    public static final int COMMAND_LOWE_MEMORY_FOR_BITMAP = 2;

    //RESULT
    public static final int  ADMIN_BLOCK = 403;
    /**
     * 1001, 1002 and 1007 are passed on through SenderActivityService.sendMessage, while 1004 to
     * 1007 arrive as commands in enterCommand.
     */
    public static final int RC_SHOW_BLOCK_DIALOG = 1001;
    public static final int RC_HIDE_BLOCK_DIALOG = 1002;
    public static final int RC_STATUS_BLOCK = 1004;
    public static final int RC_START_API_QUERY = 1005;
    public static final int RC_END_API_QUERY = 1006;
    public static final int RC_MESSAGE_IN_ACTIVITY = 1007;
    public static final int RC_NOTIFICATION = 1100;

    //API COMMANDS
    public static final int RC_API_REGISTRATION = 1003;
    public static final int RC_API_SET_INFORMATION = 1008;
    public static final int RC_API_GET_USER_PROFILE = 1009;
    public static final int RC_API_GET_ITEMS = 1010;
    public static final int RC_API_ADD_ITEM = 1011;
    public static final int RC_API_DELETE_ITEM = 1012;
    public static final int RC_API_SET_LIKE = 1013;
    public static final int RC_API_SET_DISLIKE = 1014;
    public static final int RC_API_DELETE_FROM_WISLIST = 1015;
    public static final int RC_API_ITEM_DETAIL = 1016;
    public static final int RC_API_GET_SELL_LIST = 1017;
    public static final int RC_API_GET_ITEM_LIKES = 1018;
    public static final int RC_API_PUT_ITEM_LIKE_DECLINED = 1019;
    public static final int RC_API_PUT_ITEM_LIKE_CONFIRMED = 1020;
    public static final int RC_API_GET_WISH_LIST = 1021;
    public static final int RC_API_MESSAGE_GET = 1022;
    public static final int RC_API_MESSAGE_POST = 1023;
    public static final int RC_API_POST_RATING = 1024;
    public static final int RC_API_POST_AVATAR = 1025;
    public static final int RC_API_GET_ALL_DEVICES = 1026;
    public static final int RC_API_POST_DEVICE = 1027;
    public static final int RC_API_GET_DEVICE = 1028;
    public static final int RC_API_PUT_DEVICE = 1029;
    public static final int RC_API_DELETE_DEVICE = 1030;
    public static final int RC_API_POST_LAT_LNG = 1031;
    public static final int RC_API_ITEM_SOLD = 1032;
    public static final int RC_API_POST_ABUSES = 1033;
    public static final int RC_API_GET_ITEMSRESET = 1034;
    public static final int RC_API_DELETE_ALL_DEVICES = 1035;
    public static final int RC_API_GET_ALL_CONVERSATIONS = 1036;
    public static final int RC_API_SIGN_IN = 1037;
    public static final int RC_API_SIGN_UP_EMAIL = 1038;
    public static final int RC_API_SIGN_UP_RESTORE_EMAIL = 1039;
    public static final int RC_API_GET_CATEGORIES = 1040;
    public static final int RC_API_GET_CHAT = 1041;
    public static final int RC_API_POST_CHAT_DELETE = 1042;
    public static final int RC_API_GET_CHAT_BOT = 1043;
    public static final int RC_API_POST_ABUSES_CHAT = 1044;
    public static final int RC_API_POST_BUG = 1045;

}
