/*
 * Callbacks a photo menu invokes for its third and fourth rows.
 */
package com.sellafen.catcher.utils;

public interface AdditionalActionPhotoDialogue {
    void delete();
    void callSpecificAction();
}
