/*
 * Models a user profile whose getContentValues yields a row keyed by TableColumnDB columns.
 * Timestamps stay raw strings and are parsed with DateUtil on each call to a Date getter, and
 * image paths get the BaseInfoConnect image domain prepended when read. Identity rests on userId
 * alone through equals and hashCode, so users behave as set or map keys by id. The verified flag
 * and item likes are not constructor arguments and are filled afterwards through their setters.
 */
package com.sellafen.catcher.model;

import android.content.ContentValues;

import com.sellafen.catcher.api.BaseInfoConnect;
import com.sellafen.catcher.service.KeyField;
import com.sellafen.catcher.utils.DateUtil;

import java.util.Date;

import static com.sellafen.catcher.sql.TableColumnDB.*;

public class User extends Entry{
	
	private long userId;
	
	private String facebookId;
	
	private String userName;
	
	private String avatarUrl;
	
	private String thumbUrl;
	
	private String lastSignIn;
	
	/**
	 * Not written by getContentValues and not set by the constructor, so it stays null until
	 * setItemLikes is called.
	 */
	private ItemLikes itemLikes;
	
	private float rating;

	private float lat;
	
	private float lng;
	
	private String lastActiveAt;
	
	private String description;
	
	private int allowedItems;
	
	private String inviteURL;
	
	private int invitesLeft;
	
	/**
	 * Kept as an int and left at 0 by the constructor, so isVerified reports false until
	 * setVerified changes it. It is still written to the row by getContentValues.
	 */
	private int isVerified;
	
	public User(final long userId, final String facebookId, final String userName, final float rating, final String avatarUrl, 
			final String thumbUrl, final String lastSignIn, final String lastActiveAt,
			final float lat, final float lng, final String description, final int allowedItems, final String inviteURL, final int invitesLeft) {
		this.userId = userId;
		this.facebookId = facebookId;
		this.userName = userName;
		this.avatarUrl = avatarUrl;
		this.thumbUrl = thumbUrl;
		this.lastSignIn = lastSignIn;
		this.rating = rating;
		this.lat = lat;
		this.lng = lng;
		this.lastActiveAt = lastActiveAt;
		this.description = description;
		this.allowedItems = allowedItems;
		this.inviteURL = inviteURL;
		this.invitesLeft = invitesLeft;
	}
	
	@Override
	public ContentValues getContentValues() {
		final ContentValues cv = new ContentValues();
		cv.put(FIELD_USER_ID, userId);
		cv.put(FIELD_FACEBOOK_ID, facebookId);
		cv.put(FIELD_NAME, userName);
		cv.put(FIELD_AVATAR_URL, avatarUrl);
		cv.put(FIELD_THUMB_URL, thumbUrl);
		cv.put(FIELD_LAST_SIGN_IN_AT, lastSignIn);
		cv.put(FIELD_RATING, rating);
		cv.put(FIELD_LATITUDE, lat);
		cv.put(FIELD_LONGITUDE, lng);
		cv.put(FIELD_LAST_ACTIVE_AT, lastActiveAt);
		cv.put(FIELD_DESCRIPTION_USER, description);
		cv.put(FIELD_ALLOWED_ITEMS_LEFT, allowedItems);
		cv.put(FIELD_INVITE_URL, inviteURL);
		cv.put(FIELD_INVITES_LEFT, invitesLeft);
		cv.put(FIELD_IS_VERIFIED, isVerified);
		return cv;
	}
	
	@Override
	public String toStringEntry() {
		return "User [userId=" + userId + ", facebookId=" + facebookId
				+ ", userName=" + userName + ", avatarUrl=" + avatarUrl
				+ ", thumbUrl=" + thumbUrl + ", lastSignIn=" + lastSignIn + "]";
	}
	
	@Override
	public int hashCode() {
		// Keeps only the low 32 bits of the id: ids 4294967297 and 1 both hash to 1. This matches
		// equals, because equal ids always give equal hashes.
		return (int) userId;
	}
	
	@Override
	public boolean equals(Object o) {
		// Compares only userId, so two objects with different names but the same id are equal.
		// Instances of any subclass of User also pass the instanceof test.
		return (o instanceof User && ((User) o).userId == userId);
	}
	
	public long getUserId() {
		return userId;
	}
	
	public String getFacebookId() {
		return facebookId;
	}
	
	public String getUserName() {
		// Never returns null; a missing name comes back as an empty string.
		return userName == null ? "" : userName;
	}
	
	
	public String getAvatarUrl() {
		// Null, an empty path, or a value equal to KeyField.NULL ignoring case all give an empty
		// string. Otherwise the image domain is prepended to the path, and getThumbUrl follows the
		// same rule.
		if (avatarUrl != null && !avatarUrl.equalsIgnoreCase(KeyField.NULL) && avatarUrl.length() != 0) {
			return BaseInfoConnect.getDomenImages() + avatarUrl;
		}
		return "";
	}
	
	public String getThumbUrl() {
		if (thumbUrl != null && !thumbUrl.equalsIgnoreCase(KeyField.NULL) && thumbUrl.length() != 0) {
			return BaseInfoConnect.getDomenImages() + thumbUrl;
		}
		return "";
	}
	
	public Date getLastSignIn() {
		// Parses the stored string on every call, so the result depends on how DateUtil.getDate
		// handles that string; getLastActiveAt works the same way.
		return DateUtil.getDate(lastSignIn);
	}
	
	public ItemLikes getItemLikes() {
		return itemLikes;
	}
	
	public void setItemLikes(ItemLikes itemLikes) {
		this.itemLikes = itemLikes;
	}
	
	public float getRating() {
		return rating;
	}
	
	public float getLat() {
		return lat;
	}
	
	public float getLng() {
		return lng;
	}
	
	public Date getLastActiveAt() {
		return DateUtil.getDate(lastActiveAt);
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getAllowedItems() {
		return allowedItems;
	}
	
	
	public int getInvitesLeft() {
		return invitesLeft;
	}
	
	/**
	 * Returns the same field as getInviteURL below, so either name can be used.
	 */
	public String getInviteUrl() {
		return inviteURL;
	}
	
	public String getInviteURL() {
		return inviteURL;
	}
	
	public boolean isVerified() {
		// Only the exact value 1 counts as verified: 0, 2 and -1 all give false, unlike Photo's
		// rule where any nonzero value is true.
		return isVerified == 1;
	}
	
	
	public void setVerified(int isVerified) {
		this.isVerified = isVerified;
	}
	
}
