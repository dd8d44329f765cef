/*
 * Decodes image files into bitmaps and shapes them for display. A bounds-only decode comes first,
 * then ToolBitmap.isHaveMemory gates the full RGB_565 decode, and null is returned when that check
 * fails. The path-only overload also shrinks the shorter side to SIZE and hands a changed bitmap
 * to ToolBitmap.reSaveFile. The rectangle overloads then crop a centered square, and one of them
 * draws it inside a rounded sixteen-point outline over a colored border. SIZE is fixed once when
 * the class loads, so Dispalay.getInstance() must already report the screen dimensions by then.
 */
package com.sellafen.catcher.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.sellafen.catcher.Dispalay;

public class UtilBitmap {

    /**
     * Radius for the CornerPathEffect that rounds every vertex of the outline, on both the border
     * paint and the image paint.
     */
    private final static float IMG_CORNERS_ROUNDING = 120;
    /**
     * Smaller display dimension, for example 1080 on a 1080x1920 screen. It caps the shorter side
     * in scaledToMinBitmap and the automatic size in getCroppedBitmap.
     */
    private static int SIZE;

    static {
        int width = Dispalay.getInstance().getWidth();
        int height = Dispalay.getInstance().getHeight();
        SIZE = (width < height) ? Dispalay.getInstance().getWidth() : Dispalay.getInstance().getHeight();
    }


    @SuppressWarnings("deprecation")
    public static Bitmap decodeSampledBitmapFromResource(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth/outHeight without pixels; width is kept so that a later
        // change made by scaling can be detected.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap img = null;
        if (ToolBitmap.isHaveMemory(options)) {
            options.inJustDecodeBounds = false;
            img = BitmapFactory.decodeFile(path, options);
            img = scaledToMinBitmap(img, SIZE);
            // Only a bitmap whose width changed during scaledToMinBitmap goes to
            // ToolBitmap.reSaveFile with the original path, so unscaled images skip that call.
            if (img!=null && img.getWidth() != width) {
                ToolBitmap.reSaveFile(img, path);
            }
        }
        return img;
    }


    @SuppressWarnings("deprecation")
    public static Bitmap decodeSampledBitmapFromResourceRectangle(
            String path, int w, int h) {
        System.gc();
        Bitmap img = decodeSampledBitmapFromResource(path);

        if (img == null)
            return null;

        Bitmap newimg = getCenteredRectangle(img);

        // Bitmap.createBitmap can return its source object when the crop covers the whole image,
        // as with a square source, so img is recycled only when a distinct copy exists.
        if(!img.equals(newimg))
            img.recycle();

        return newimg;

    }

    @SuppressWarnings("deprecation")
    public static Bitmap decodeSampledBitmapFromResourceRectangle(
            String path, int size, int reqcolor, int strokewidth) {
        System.gc();
        Bitmap img = decodeSampledBitmapFromResource(path);

        if (img == null)
            return null;

        Bitmap newimg = getCenteredRectangle(img);

        // Passing size 0 here would let getCroppedBitmap choose the side itself. The caller's size
        // is used as given.
        img = getCroppedBitmap(newimg, size, reqcolor, strokewidth);

        ToolBitmap.recycleOldBitmap(img, newimg);

        return img;

    }


    /**
     * Cuts the largest centered square. For 800x600 the x offset is 800/2 - 600/2 = 100, giving a
     * 600x600 square starting at (100,0).
     */
    private static Bitmap  getCenteredRectangle(Bitmap bf){
        Bitmap newimg = null;
        if (bf == null)
            return null;
        else {
            if (bf.getWidth() >= bf.getHeight()) {

                newimg = Bitmap.createBitmap(
                        bf,
                        bf.getWidth() / 2 - bf.getHeight() / 2,
                        0,
                        bf.getHeight(),
                        bf.getHeight()
                );

            } else {

                newimg = Bitmap.createBitmap(
                        bf,
                        0,
                        bf.getHeight() / 2 - bf.getWidth() / 2,
                        bf.getWidth(),
                        bf.getWidth()
                );

            }

            ToolBitmap.recycleOldBitmap(newimg, bf);
        }
        return  newimg;
    }


    private static Bitmap  getCroppedBitmap(Bitmap bf,int size,int reqcolor,float strokewidth){
        System.gc();
        Bitmap bmpOverlay = null;
        Canvas canvas =null;

        // Zero means automatic: the smaller side, capped at SIZE. For example, 600x600 with SIZE
        // 1080 stays at 600.
        if(size==0){
            if(bf.getWidth()>bf.getHeight())
                size=bf.getHeight();
            else
                size=bf.getWidth();

            if(size>SIZE)
                size=SIZE;
        }

        // Rescaling happens only when the bitmap is not already size by size, so the outline
        // computed from bmpOverlay matches the shader image.
        if(bf.getWidth()!=size || bf.getHeight()!=size){

            bmpOverlay = Bitmap.createScaledBitmap(bf, size, size, false);
            ToolBitmap.recycleOldBitmap(bmpOverlay, bf);
            bf= bmpOverlay;

        }

        // ARGB_8888 keeps the area outside the outline transparent, unlike the RGB_565 used while
        // decoding.
        bmpOverlay = Bitmap.createBitmap(bf.getWidth(),
                bf.getHeight(), Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bmpOverlay);
        CornerPathEffect corners = new CornerPathEffect(IMG_CORNERS_ROUNDING);

        final Paint paint = new Paint();
        final Paint strokePaint = new Paint();

        // The shader paints bitmap pixels at their own coordinates, so filling the path shows the
        // image clipped to the outline.
        final BitmapShader mBitmapShader = new BitmapShader(bf,
                Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setShader(mBitmapShader);
        paint.setPathEffect(corners);

        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(reqcolor);
        strokePaint.setStrokeWidth(strokewidth);
        strokePaint.setPathEffect(corners);

        Path path_base = new Path();

        path_base.addPath(octagon(bmpOverlay));

        // The colored FILL_AND_STROKE pass comes first, so half the stroke width spreads outside
        // the outline as a border. The image is then filled on top inside it.
        canvas.drawPath(path_base, strokePaint);
        canvas.drawPath(path_base, paint);

        paint.reset();
        strokePaint.reset();

        ToolBitmap.recycleOldBitmap(bmpOverlay, bf);
        return bmpOverlay;
    }

    private static class Pt {
        float x;
        float y;
        Pt(float _x, float _y) {
            x = _x; y = _y;
        }
    }

    // Sixteen-point outline inscribed in the bitmap's smaller side
    private static Path octagon(Bitmap bf) {
        // d is a float, so the divisions keep fractions. With d=700 the first points are (350,0),
        // (450,50), (600,100), (650,250) and (700,350), and the rest mirror them around the
        // center.
        float d = bf.getWidth() > bf.getHeight()?bf.getHeight():bf.getWidth();
        float s = d / 2;
        Pt[] myPath = {
                new Pt(s,0),
                new Pt(d/2+d/7,d/14),
                new Pt(d-d/7,d/7),
                new Pt(d-d/14,s-d/7),
                new Pt(d,s),
                new Pt(d-d/14,d/2+d/7),
                new Pt(d-d/7 , d-d/7),
                new Pt(d/2+d/7,d-d/14),
                new Pt(s,d),
                new Pt(d/2-d/7,d-d/14),
                new Pt(d/7 , d-d/7),
                new Pt(d/14,s + d/7),
                new Pt(0,s),
                new Pt(d/14,s-d/7),
                new Pt(d/7 , d/7),
                new Pt(d/2-d/7,d/14),
                new Pt(s,0)
        };

        Path path = new Path();
        path.moveTo(myPath[0].x, myPath[0].y);
        // Connects all 17 points. The last one repeats the start, so close() adds no extra edge.
        for (int i = 1; i < myPath.length; i++) {
            path.lineTo(myPath[i].x, myPath[i].y);
        }
        path.close();
        return path;
    }

    public static Bitmap decodeSampledBitmapFromResource(String path,
                                                         int reqWidth, int reqHeight) {
        // Only the smaller of the two requested dimensions reaches calculateInSampleSize, and the
        // decoded bitmap is not rescaled afterwards.
        if (reqWidth > reqHeight)
            reqWidth = reqHeight;


        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ToolBitmap.calculateInSampleSize(options,
                reqWidth);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap img = null;
        if (ToolBitmap.isHaveMemory(options)) {
            options.inJustDecodeBounds = false;
            img = BitmapFactory.decodeFile(path, options);
        }
        return img;
    }

    /**
     * Reduces the shorter side to minParameter and keeps the aspect ratio. For 3000x2000 with
     * 1080, the result is 1620x1080. Square images match neither branch and come back unchanged.
     */
    private static Bitmap scaledToMinBitmap(Bitmap bitmap, int minParameter) {
        if(bitmap == null)
            return null;

        int first = bitmap.getWidth();
        int second = bitmap.getHeight();

        Bitmap tempBitmap = null;

        int newFirst = first;
        int newSecond = second;
        if(second < first){
            if(second > minParameter){
                newSecond = minParameter;
                newFirst = (int)(newSecond * ((float)first/(float)second));
            }
        } else if(first < second) {
            if(first > minParameter){
                newFirst = minParameter;
                newSecond = (int)(newFirst * ((float)second/(float)first));
            }
        }

        try {
            // Both sides shrink together, so comparing widths is enough to know that scaling was
            // requested.
            if(first > newFirst){
                if(ToolBitmap.isHaveMemory(newFirst, newSecond)){
                    tempBitmap = Bitmap.createScaledBitmap(bitmap, newFirst, newSecond, false);
                    ToolBitmap.recycleOldBitmap(tempBitmap, bitmap);
                    bitmap = tempBitmap;
                }
            }
        } catch (OutOfMemoryError e) {
            if (tempBitmap!=null && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }
        }
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    public static Bitmap decodeSampledBitmapFromResource(String path,
                                                         int maxSize) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Here the sample size comes from ToolBitmap.calculateInSampleSizeMax with maxSize, and
        // there is no further scaling or cropping.
        options.inSampleSize = ToolBitmap.calculateInSampleSizeMax(options,
                maxSize);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap img = null;
        if (ToolBitmap.isHaveMemory(options)) {
            options.inJustDecodeBounds = false;
            img = BitmapFactory.decodeFile(path, options);

        }
        return img;
    }
}
