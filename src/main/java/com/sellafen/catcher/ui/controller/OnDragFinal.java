/*
 * Callbacks for a drag ending, either succeeding or returning to rest.
 */
package com.sellafen.catcher.ui.controller;

public interface OnDragFinal {
	public void onSuccess();

	public void onDefaultState();
	
}
