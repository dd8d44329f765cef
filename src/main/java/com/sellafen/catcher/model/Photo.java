/*
 * Holds one photo of an item as an Entry. It can be built from typed values or from raw values,
 * meaning an int main flag and date strings. getContentValues writes it back as a ContentValues
 * row keyed by TableColumnDB column names, with the dates turned back into strings through
 * DateUtil. The URL getters prefix the stored paths with the image domain from BaseInfoConnect.
 */
package com.sellafen.catcher.model;

import android.content.ContentValues;

import com.sellafen.catcher.api.BaseInfoConnect;
import com.sellafen.catcher.service.KeyField;
import com.sellafen.catcher.utils.DateUtil;

import java.util.Date;

import static com.sellafen.catcher.sql.TableColumnDB.*;

public class Photo extends	Entry {
	long itemId;
	long photoId;
	boolean isMain;
	String imageUrl;
	String imageThumbUrl;
	Date imageCreatedAt;
	Date imageUpdateAt;
	
	public Photo(final long itemId, final long photoId, final boolean isMain, final String  imageUrl,
			final  String imageThumbUrl, final Date imageCreatedAt, final Date imageUpdateAt) {
		this.itemId = itemId;
		this.photoId = photoId;
		this.isMain = isMain;
		this.imageUrl = imageUrl;
		this.imageThumbUrl = imageThumbUrl;
		this.imageCreatedAt = imageCreatedAt;
		this.imageUpdateAt = imageUpdateAt;
	}
	
	/**
	 * Takes the main flag as an int and both dates as strings. The flag goes through getBoolean
	 * and each date through DateUtil.getDate, so their parsing rules decide the stored values.
	 */
	public Photo(final long itemId, final long photoId, final int isMain, final String  imageUrl,
			final  String imageThumbUrl, final String imageCreatedAt, final String imageUpdateAt) {
		this.itemId = itemId;
		this.photoId = photoId;
		this.isMain = getBoolean(isMain);
		this.imageUrl = imageUrl;
		this.imageThumbUrl = imageThumbUrl;
		this.imageCreatedAt = DateUtil.getDate(imageCreatedAt);
		this.imageUpdateAt = DateUtil.getDate(imageUpdateAt);
	}
	
	/**
	 * Any nonzero value counts as true: 1 and -1 both give true, and only 0 gives false.
	 */
	private boolean getBoolean(int value) {
		if (value == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	
	@Override
	public ContentValues getContentValues() {
		final ContentValues cv = new ContentValues();
		cv.put(FIELD_PHOTO_ID, photoId);
		cv.put(FIELD_ITEM_ID, itemId);
		cv.put(FIELD_PHOTO_MAIN, isMain);
		cv.put(FIELD_IMAGE_URL, imageUrl);
		cv.put(FIELD_THUMB_URL, imageThumbUrl);
		// Dates are written in the string form from DateUtil.dateToString, the counterpart of the
		// DateUtil.getDate parsing used by the string constructor.
		cv.put(FIELD_CREATED_AT, DateUtil.dateToString(imageCreatedAt));
		cv.put(FIELD_UPDATED_AT, DateUtil.dateToString(imageUpdateAt));
		return cv;
	}
	
	
	
	@Override
	public String toStringEntry() {
		return "Photo [itemId=" + itemId + ", photoId=" + photoId
				+ ", main=" + isMain + ", imageUrl=" + imageUrl
				+ ", imageThumbUrl=" + imageThumbUrl + ", imageCreatedAt="
				+ imageCreatedAt + ", imageUpdateAt=" + imageUpdateAt + "]";
	}

	public long getItemId() {
		return itemId;
	}
	
	public long getPhotoId() {
		return photoId;
	}
	
	public boolean isMain() {
		return isMain;
	}
	
	public String getImageUrl() {
		// Null, or a value equal to KeyField.NULL ignoring case, gives an empty string. Otherwise
		// the stored path is appended to the image domain, and the thumbnail getter below follows
		// the same rule.
		if (imageUrl != null && !imageUrl.equalsIgnoreCase(KeyField.NULL)) {
			return BaseInfoConnect.getDomenImages() + imageUrl;
		}
		return "";
	}
	
	public String getImageThumbUrl() {
		if (imageThumbUrl != null && !imageThumbUrl.equalsIgnoreCase(KeyField.NULL)) {
			return BaseInfoConnect.getDomenImages() + imageThumbUrl;
		}
		return "";
	}
	
	public Date getImageCreatedAt() {
		return imageCreatedAt;
	}
	
	public Date getImageUpdateAt() {
		return imageUpdateAt;
	}
	
}
