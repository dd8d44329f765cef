/*
 * Base for stored records: each one supplies its column values and a text form.
 */
package com.sellafen.catcher.model;

import android.content.ContentValues;

public abstract class Entry {

    public abstract ContentValues getContentValues();

    public abstract String toStringEntry();

}
