/*
 * ImageView subclass whose two constructors read a stroke width and a stroke color from the
 * OctagonImageViewStyle attributes and expose them through getters.
 */
package com.sellafen.catcher.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sellafen.catcher.R;

public class OctagonImageView extends ImageView{
    private int strokeWidth;
    private int stroleColor;

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getStroleColor() {
        return stroleColor;
    }

    public OctagonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a=context.obtainStyledAttributes(attrs,
                R.styleable.OctagonImageViewStyle);

        try {
        // Indexes 0 and 1 follow the attribute order in the styleable; the defaults are width 0
        // and color 0, which is fully transparent.
        strokeWidth = a.getInteger(0,0);
        stroleColor = a.getColor(1, 0x000000);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading fails.
            a.recycle();
        }



    }

    public OctagonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a=context.obtainStyledAttributes(attrs,
                R.styleable.OctagonImageViewStyle);
        try {
        strokeWidth = a.getInteger(0,0);
        stroleColor = a.getColor(1, 0x000000);
        } finally {
            a.recycle();
        }
    }
}
