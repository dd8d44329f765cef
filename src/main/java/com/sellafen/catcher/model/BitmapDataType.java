/*
 * Names four bitmap slots: one main slot and three numbered ones.
 */
package com.sellafen.catcher.model;

public enum BitmapDataType {
    main,
    first,
    second,
    third
}
