/*
 * Routes intents to actions by the int command stored in their KEY_LINE_COMMAND extra. A few codes
 * manage a blocking dialog: the service remembers whether the dialog should be shown and tells the
 * activity side through SenderActivityService. Each API code hands the whole intent to one
 * BindingApi method. The BindingApi is built once in the constructor and also receives this
 * instance. Codes without a case, and intents without the extra, are ignored.
 */
package com.sellafen.catcher.service;

import android.content.Intent;
import android.util.Log;

import com.sellafen.catcher.api.BindingApi;
import com.sellafen.catcher.api.ServerConnect;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.KEY_LINE_COMMAND;

public class CommanderService {
    private SenderActivityService senderActivityService;

    /**
     * Whether the blocking dialog should currently be shown; it is volatile, so a write on one
     * thread is seen by later reads on any other thread.
     */
    private volatile boolean needBlock = false;
    private BindingApi bindingApi;
    public CommanderService(ServerConnect serverConnect, SenderActivityService senderActivityService){
        this.senderActivityService = senderActivityService;
        // Only one BindingApi exists per CommanderService, so every API case below shares it.
        bindingApi = new BindingApi(serverConnect, this.senderActivityService, this);
    }
    public void enterCommand(Intent intent){
        // A missing extra yields COMMAND_FAILED (0), which has no case, so the call does nothing.
        int command = intent.getIntExtra(KEY_LINE_COMMAND, COMMAND_FAILED);
        switch (command){
            // Re-sends the current block state without changing it: after a START it sends
            // RC_SHOW_BLOCK_DIALOG, and after an END it sends RC_HIDE_BLOCK_DIALOG.
            case RC_STATUS_BLOCK:{
                if(needBlock){
                    senderActivityService.sendMessage(RC_SHOW_BLOCK_DIALOG);
                } else {
                    senderActivityService.sendMessage(RC_HIDE_BLOCK_DIALOG);
                }
                break;
            }
            // START and END both update the flag before notifying, so a later RC_STATUS_BLOCK
            // reports the same state as the last notice; showDialogBlock and hideDialogBlock keep
            // the same pairing.
            case RC_START_API_QUERY:{
                needBlock = true;
                senderActivityService.sendMessage(RC_SHOW_BLOCK_DIALOG);
                break;
            }
            case RC_END_API_QUERY:{
                needBlock = false;
                senderActivityService.sendMessage(RC_HIDE_BLOCK_DIALOG);
                break;
            }
            // Forwards the whole intent under the same code, so the activity side can read its
            // extras.
            case RC_MESSAGE_IN_ACTIVITY:{
                senderActivityService.sendMessage(command, intent);
                break;
            }
            /** API **/
            case RC_API_SET_INFORMATION:{
                bindingApi.setMainInformationForAuthentificate(intent);
                break;
            }
            case RC_API_GET_USER_PROFILE:{
                bindingApi.getUserProfile(intent);
                break;
            }
            case RC_API_GET_ITEMS:{
                bindingApi.getItems(intent);
                break;
            }
            case RC_API_ADD_ITEM:{
                bindingApi.addItem(intent);
                break;
            }
            case RC_API_DELETE_ITEM:{
                bindingApi.deleteItem(intent);
                break;
            }
            case RC_API_SET_LIKE:{
                bindingApi.postItemLike(intent);
                break;
            }
            case RC_API_SET_DISLIKE:{
                bindingApi.postItemDislike(intent);
                break;
            }
            case RC_API_DELETE_FROM_WISLIST:{
                bindingApi.deleteFromWishList(intent);
                break;
            }

            case RC_API_ITEM_DETAIL:{
                bindingApi.getItemDetail(intent);
                break;
            }

            case RC_API_GET_SELL_LIST:{
                bindingApi.getSellList(intent);
                break;
            }
            case RC_API_GET_ITEM_LIKES:{
                bindingApi.getItemLikes(intent);
                break;
            }

            case RC_API_PUT_ITEM_LIKE_DECLINED:{
                bindingApi.putItemLikeDeclined(intent);
                break;
            }
            case RC_API_PUT_ITEM_LIKE_CONFIRMED:{
                bindingApi.putItemLikeConfirmed(intent);
                break;
            }
            case RC_API_GET_WISH_LIST:{
                bindingApi.getWishList(intent);
                break;
            }
            case RC_API_MESSAGE_GET:{
                bindingApi.getMessage(intent);
                break;
            }
            case RC_API_MESSAGE_POST:{
                bindingApi.postMessage(intent);
                break;
            }
            case RC_API_POST_RATING:{
                bindingApi.postRating(intent);
                break;
            }
            case RC_API_POST_AVATAR:{
                bindingApi.postAvatar(intent);
                break;
            }
            case RC_API_GET_ALL_DEVICES:{
                bindingApi.getAllDevices(intent);
                break;
            }
            case RC_API_POST_DEVICE:{
                bindingApi.postDevice(intent);
                break;
            }
            case RC_API_GET_DEVICE:{
                bindingApi.getDevice(intent);
                break;
            }
            case RC_API_PUT_DEVICE:{
                bindingApi.putDevice(intent);
                break;
            }
            case RC_API_DELETE_DEVICE:{
                bindingApi.deleteDevice(intent);
                break;
            }
            case RC_API_POST_LAT_LNG:{
                bindingApi.postLatLng(intent);
                break;
            }
            case RC_API_ITEM_SOLD:{
                bindingApi.putItemSold(intent);
                break;
            }
            case RC_API_POST_ABUSES:{
                bindingApi.postAbuses(intent);
                break;
            }
            case RC_API_GET_ITEMSRESET:{
                // Only logs an error line; no request is made for this code.
                Log.e("DevLog", "RC_API_GET_ITEMSRESET is CALLED!!!!! ");

                break;
            }
            case RC_API_DELETE_ALL_DEVICES:{
                bindingApi.deleteAllDevices(intent);
                break;
            }
            case RC_API_GET_ALL_CONVERSATIONS: {
                bindingApi.getAllConversations(intent);
                break;
            }
            case RC_API_SIGN_IN:{
                bindingApi.signIn(intent);
                break;
            }
            case RC_API_SIGN_UP_EMAIL: {
                bindingApi.signUpEmail(intent);
                break;
            }
            case RC_API_SIGN_UP_RESTORE_EMAIL: {
                bindingApi.restoreEmail(intent);
                break;
            }
            case RC_API_GET_CATEGORIES: {
                bindingApi.getCategories(intent);
                break;
            }
            case RC_API_GET_CHAT: {
                bindingApi.getChat(intent);
                break;
            }

            case RC_API_GET_CHAT_BOT: {
                bindingApi.getChatBot(intent);
                break;
            }
            case RC_API_POST_CHAT_DELETE: {
                bindingApi.postChatDelete(intent);
                break;
            }
            case RC_API_POST_ABUSES_CHAT: {
                bindingApi.postAbusesChat(intent);
                break;
            }
            case RC_API_POST_BUG: {
                bindingApi.postBug(intent);
                break;
            }
        }
    }
    /**
     * Same effect as an RC_START_API_QUERY command, for callers that hold this object and have no
     * intent to send.
     */
    public void showDialogBlock(){
        needBlock = true;
        senderActivityService.sendMessage(RC_SHOW_BLOCK_DIALOG);
    }
    /**
     * Counterpart of showDialogBlock, with the same effect as an RC_END_API_QUERY command.
     */
    public void hideDialogBlock(){
        needBlock = false;
        senderActivityService.sendMessage(RC_HIDE_BLOCK_DIALOG);
    }
}
