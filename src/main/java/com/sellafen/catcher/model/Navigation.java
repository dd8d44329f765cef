/*
 * Pairs a title and an int resource id with one NavigationEnum constant; all three are fixed by
 * the constructor and only read through getters.
 */
package com.sellafen.catcher.model;

public class Navigation {
	
	private String title;
	
	private int resourceDrawableSelected;
	
	private NavigationEnum navigationItem;
	
	
	public enum NavigationEnum {
		home, add_item, whishlist, sell_list, settings, invite_friends, chat;
	}
	
	public Navigation(String title, int resourceDrawableSelected, NavigationEnum navigationItem) {
		this.title = title;
		this.resourceDrawableSelected = resourceDrawableSelected;
		this.navigationItem = navigationItem;
	}
	
	
	public String getTitle() {
		return title;
	}
	
	public NavigationEnum getNavigationItem() {
		return navigationItem;
	}
	
	
	
	/**
	 * Returns the field resourceDrawableSelected, although the getter's name differs from the
	 * field's.
	 */
	public int getResourceIconSelected() {
		return resourceDrawableSelected;
	}

}
