package com.sellafen.catcher.model;

import android.content.ContentValues;

import com.sellafen.catcher.api.BaseInfoConnect;
import com.sellafen.catcher.utils.DateUtil;

import java.util.Date;

/**
 * Local row for one user; equality and hashing use userId only.
 */
public class User extends Entry{
	
	private long userId;
	
	private String facebookId;
	
	private String userName;
	
	private String avatarUrl;
	
	private String thumbUrl;
	
	private String lastSignIn;
	
	private ItemLikes itemLikes;
	
	private float rating;

	private float lat;
	
	private float lng;
	
	private String lastActiveAt;
	
	private String description;
	
	private int allowedItems;
	
	private String inviteURL;
	
	private int invitesLeft;
	
	private int isVerified;
	
	/**
	 * isVerified is not set here; it stays 0 (not verified) until setVerified is called.
	 */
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
		cv.put("userId", userId);
		cv.put("facebookId", facebookId);
		cv.put("name", userName);
		cv.put("avatarUrl", avatarUrl);
		cv.put("thumbUrl", thumbUrl);
		cv.put("lastSignInAt", lastSignIn);
		cv.put("rating", rating);
		cv.put("latitude", lat);
		cv.put("longitude", lng);
		cv.put("lastActiveAt", lastActiveAt);
		cv.put("descriptionUser", description);
		cv.put("allowedItemsLeft", allowedItems);
		cv.put("inviteUrl", inviteURL);
		cv.put("inviteLeft", invitesLeft);
		cv.put("isVerified", isVerified);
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
		return (int) userId;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two users with the same userId are equal even if every other field differs.
		return (o instanceof User && ((User) o).userId == userId);
	}
	
	public long getUserId() {
		return userId;
	}
	
	public String getFacebookId() {
		return facebookId;
	}
	
	public String getUserName() {
		return userName == null ? "" : userName;
	}
	
	
	public String getAvatarUrl() {
		// Returns "" for null, empty or literal "null" (any case); otherwise prefixes the relative
		// path with the image domain.
		if (avatarUrl != null && !avatarUrl.equalsIgnoreCase("null") && avatarUrl.length() != 0) {
			return BaseInfoConnect.getDomenImages() + avatarUrl;
		}
		return "";
	}
	
	public String getThumbUrl() {
		if (thumbUrl != null && !thumbUrl.equalsIgnoreCase("null") && thumbUrl.length() != 0) {
			return BaseInfoConnect.getDomenImages() + thumbUrl;
		}
		return "";
	}
	
	/**
	 * Stored as a string and parsed on every call, so a new Date comes back each time.
	 */
	public Date getLastSignIn() {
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
	
	public String getInviteUrl() {
		return inviteURL;
	}
	
	public String getInviteURL() {
		return inviteURL;
	}
	
	public boolean isVerified() {
		// Only exactly 1 counts as verified; any other value is false.
		return isVerified == 1;
	}
	
	
	public void setVerified(int isVerified) {
		this.isVerified = isVerified;
	}
	
}
