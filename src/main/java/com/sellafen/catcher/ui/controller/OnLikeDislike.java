/*
 * Outcome callbacks for a swipe: like, dislike or back to default.
 */
package com.sellafen.catcher.ui.controller;

public interface OnLikeDislike {
	public void onLikeItem();

	public void onDislikeItem();
	
	public void onDefaultState();
}
