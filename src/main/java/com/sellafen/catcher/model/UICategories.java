/*
 * Holds a category's id, position and title, set once in the constructor and exposed only through
 * getters.
 */
package com.sellafen.catcher.model;

public class UICategories{
	
	private int id;
	
	private int posission;
	
	private String title;
	
	
	public UICategories(final int id, final int posission, final String title) {
		this.id = id;
		this.posission = posission;
		this.title = title;
	}
	
	public int getId() {
		return id;
	}
	public int getPosission() {
		return posission;
	}
	public String getTitle() {
		return title;
	}
}
