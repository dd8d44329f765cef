/*
 * Lazy singleton that reads the app's display metrics once and answers size questions: the shorter
 * screen side in dp, whether that side marks a phone, the density, and the pixel width and height.
 */
package com.sellafen.catcher;

import android.util.DisplayMetrics;

public class Dispalay {
    private static final int LANDSCAPE_DISPLAY_OVER = 460;
    static private Dispalay dispalay;
    // размер дисплея в пикселях (значение для portrait орентации)
    private DisplayMetrics metrics;
    /**
     * Static pixel sizes captured in the constructor; they keep the values seen on the first
     * getInstance call.
     */
    private static int width;
    private static int height;

    public static synchronized Dispalay getInstance() {
        if (dispalay == null) {
            dispalay = new Dispalay();
        }
        return dispalay;
    }

    private Dispalay() {
        metrics = App.getInstance().getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public DisplayMetrics getDisplayMetrics() {
        return metrics;
    }

    /**
     * Divides both pixel sides by density and returns the smaller one; for example, 1080x1920 at
     * density 3 gives 360x640 dp, so the result is 360.
     */
    public float getDisplayLowerSize() {
        // коэффициент сжатия изображения
        final float density = metrics.density;
        float displayLowerSize;
        // высота экрана
        float dpHeight = metrics.heightPixels / density;
        // ширина екрана
        float dpWidth = metrics.widthPixels / density;

        if (dpHeight <= dpWidth) {
            displayLowerSize = dpHeight;
        } else {
            displayLowerSize = dpWidth;
        }
        return displayLowerSize;
    }

    /**
     * смартфон или планшет
     *
     * @return true - смартфон
     * <p/>
     * false - планшет
     */
    public boolean isPhone() {

        // With the 360 dp example this is true; a 1600x2560 screen at density 2 gives 800 and
        // counts as a tablet.
        return getDisplayLowerSize() < LANDSCAPE_DISPLAY_OVER;
    }

    /**
     * получаем плотность дисплея
     */
    public float getDensity() {
        return metrics.density;
    }

    // ширина экрана
    public int getWidth() {
        return width;
    }

    // высота экрана
    public int getHeight() {
        return height;
    }
}
