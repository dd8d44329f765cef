/*
 * Lazily created singleton that loads the regular and medium Typefaces from the app assets once,
 * in its private constructor, and hands them out through getters.
 */
package com.sellafen.catcher.gui;

import android.graphics.Typeface;

import com.sellafen.catcher.App;

public class FontLoaderClass {
    private static FontLoaderClass instance = null;

    private static final String FONT_REGULAR = "font/Roboto-Regular.ttf";
    private static final String FONT_MEDIUM = "Roboto-Medium.ttf";
    private static final String BASE_PATH_FONT = "font/";

    private static Typeface fontRegular;
    private static Typeface fontMedium;

    /**
     * Synchronized so that concurrent first calls create a single instance and read the font
     * assets only once.
     */
    public static synchronized FontLoaderClass getInstance() {
        if (instance == null)
            instance = new FontLoaderClass();
        return instance;
    }

    private FontLoaderClass() {
        fontRegular = Typeface.createFromAsset(App.getInstance().getAssets(), FONT_REGULAR);
        fontMedium = Typeface.createFromAsset(App.getInstance().getAssets(), FONT_MEDIUM);
    }

    public Typeface getRegular() {
        return fontRegular;
    }

    public Typeface getMedium() {
        return fontMedium;
    }
}
