/*
 * Callback with one method, moveBack, taking an int id.
 */
package com.sellafen.catcher.ui.controller;

public interface MoveBack {
    void moveBack(int id);
}
