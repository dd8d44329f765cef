/*
 * Models a category row that getContentValues turns into columns. The two UI flags, isSelected and
 * isChecked, live only in memory and are never written out. The image path is stored relative and
 * becomes a full address only when it is read.
 */
package com.sellafen.catcher.model;

import android.content.ContentValues;

import com.sellafen.catcher.api.BaseInfoConnect;

import static com.sellafen.catcher.sql.TableColumnDB.*;

public class Category extends Entry {
    private long categoryId;

    private String name;

    private String createdAt;

    private String updateAt;

    private String imageUrl;

    private int position;

    private boolean isSelected;

    /**
     * Starts false explicitly, while isSelected gets Java's default of false.
     */
    private boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * This is the short form: createdAt and updateAt stay null, so getContentValues puts nulls
     * into those columns.
     */
    public Category(long categoryId, int position, String name, String imageUrl) {
        super();
        this.categoryId = categoryId;
        this.name = name;
        this.position = position;
        this.imageUrl = imageUrl;
    }

    public Category(long categoryId, String name, String createdAt,
            String updateAt, int position, String imageUrl) {
        super();
        this.categoryId = categoryId;
        this.name = name;
        this.createdAt = createdAt;
        this.updateAt = updateAt;
        this.position = position;
        this.imageUrl = imageUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_CATEGORY_ID, categoryId);
        cv.put(FIELD_NAME, name);
        cv.put(FIELD_CREATED_AT, createdAt);
        cv.put(FIELD_UPDATED_AT, updateAt);
        cv.put(FIELD_POSITION, position);
        cv.put(FIELD_IMAGE_URL, imageUrl);
        return cv;
    }

    @Override
    public String toStringEntry() {
        // Shows only the id and the name.
        return "Category [categoryId=" + categoryId + ", name=" + name + "]";
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public String getImageUrl() {
        // Prefixes the stored path with the string from BaseInfoConnect.getDomenImages() on each
        // call. The raw path, without that prefix, is what getContentValues saves.
        return BaseInfoConnect.getDomenImages() + imageUrl;
    }

}
