/*
 * Helpers for bitmap memory, decoding and files. The isHaveMemory overloads estimate a bitmap's
 * size at 2 bytes per pixel and compare it with the heap still available from getMaxFreeMem. When
 * it doesn't fit, they request garbage collection and broadcast a low-memory command to the UI.
 * The calculateInSampleSize variants turn decoded bounds into an inSampleSize, which
 * decodeSampledBitmapFromResource uses in a two-pass decode. The rest rewrites bitmaps as JPEG
 * files, reads EXIF orientation and rotates bitmaps, recycling the ones replaced.
 */
package com.sellafen.catcher.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.graphics.BitmapCompat;
import android.text.TextUtils;

import com.sellafen.catcher.App;
import com.sellafen.catcher.service.CodeResult;
import com.sellafen.catcher.service.KeyField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ToolBitmap {

    /**
     * JPEG quality used by reSaveFile, the top of the 0–100 scale.
     */
    public static final int QUALITY = 100;
    /**
     * Shared decode options preferring RGB_565 at 2 bytes per pixel; every caller shares this one
     * mutable instance.
     */
    public static final BitmapFactory.Options options = new BitmapFactory.Options();

    static {
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Per-pixel size assumed by every estimate here; it matches RGB_565, whereas ARGB_8888 takes 4
     * bytes per pixel.
     */
    private static int BYTE_COUNT_RGB_565 = 2;
    /**
     * Side length at or below which the two-argument sample-size helpers stop scaling.
     */
    private final static int NO_SCALE_BITMAP = 128;
    private static final Runtime RUNTIME = Runtime.getRuntime();


    /**
     * oldBitmap must be non-null. It is recycled only when it is a different object from newBitmap
     * and not already recycled, so passing the same bitmap twice is harmless.
     */
    public static void recycleOldBitmap(Bitmap newBitmap, Bitmap oldBitmap) {
        if (!oldBitmap.equals(newBitmap) && !oldBitmap.isRecycled())
            oldBitmap.recycle();
    }

    /**
     * @param mOptions options holding the decoded bounds of the bitmap
     * @return true if can load bitmap in memory
     */
    public static boolean isHaveMemory(BitmapFactory.Options mOptions) {
        boolean isHaveMemory;
        // Needs outWidth and outHeight from a bounds decode; e.g. 1000x800 is estimated at
        // 1,600,000 bytes.
        if (((mOptions.outWidth * mOptions.outHeight) * BYTE_COUNT_RGB_565) < ToolBitmap.getMaxFreeMem()) {
            isHaveMemory = true;
        } else {
            isHaveMemory = false;
            // On failure it hints a GC and broadcasts, but still returns false; the caller decides
            // what to do next.
            System.gc();
            sendLoweMemoryToUI();
        }
        return isHaveMemory;
    }

    public static boolean isHaveMemory(String path) {
        boolean isHaveMemory;
        // getByteBitmap decodes only the file's bounds, so this check reads the header without
        // allocating pixels.
        if ((getByteBitmap(path)) < ToolBitmap.getMaxFreeMem()) {
            isHaveMemory = true;
        } else {
            isHaveMemory = false;
            System.gc();
            sendLoweMemoryToUI();
        }
        return isHaveMemory;
    }

    public static boolean isHaveMemory(Bitmap bitmap) {
        boolean isHaveMemory;
        // Uses the real allocation of an existing bitmap, so that bitmap's own config counts
        // instead of the 2-byte estimate.
        if (BitmapCompat.getAllocationByteCount(bitmap) < ToolBitmap.getMaxFreeMem()) {
            isHaveMemory = true;
        } else {
            isHaveMemory = false;
            System.gc();
            sendLoweMemoryToUI();
        }
        return isHaveMemory;
    }

    public static boolean isHaveMemory(int w, int h) {
        boolean isHaveMemory;
        if (((w * h) * BYTE_COUNT_RGB_565) < ToolBitmap.getMaxFreeMem()) {
            isHaveMemory = true;
        } else {
            isHaveMemory = false;
            // Same test for explicit dimensions, but here the broadcast is sent before the GC
            // request.
            sendLoweMemoryToUI();
            System.gc();
        }
        return isHaveMemory;
    }


    /**
     * @return size free memory
     */
    public static long getMaxFreeMem() {
        // Heap the app can still grow into: the limit minus memory in use. E.g. max 256 MB, total
        // 100 MB and free 20 MB give 256 − 80 = 176 MB.
        return RUNTIME.maxMemory() - (RUNTIME.totalMemory() - RUNTIME.freeMemory());
    }


    /**
     * Compressing by load sample to memory
     *
     * @param pathImg Path to bitmap
     * @param maxH    Max height for bitmap
     * @param maxW    Max width for bitmap
     * @return compressed bitmap
     */
    public static Bitmap decodeSampledBitmapFromResource(String pathImg, int maxW, int maxH) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only dimensions into options. The second decodes pixels at the
        // computed sample size, so the full-size image is never allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathImg, options);
        options.inSampleSize = calculateInSampleSize(options, maxW, maxH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathImg, options);
    }

    /**
     * Calculate value of compess, using to sence H anb W
     *
     * @param options Bitmap options
     * @param maxW    Max width for bitmap
     * @param maxH    Max height for bitmap
     * @return value of compess
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxW, int maxH) {

        //Высота и ширина картинки
        final int height = options.outHeight;
        final int width = options.outWidth;

        //Если хоть одна сторна переваливает за допустимую сторону, начинаем работать
        int inSampleSize = 1;
        // Doubles the factor while both halved sides still exceed their limits, giving a power of
        // two. E.g. 4000x3000 with limits 1000x1000: halves of 2000 and 1500 step the factor to 2,
        // then 1500/2 = 750 stops the loop. The result of 2 decodes near 2000x1500, still above
        // the limit on both sides.
        if (height > maxH || width > maxW) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > maxH && (halfWidth / inSampleSize) > maxW) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static void reSaveFile(Bitmap bitmap, String path) {
        if (bitmap != null && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            // Any existing target is deleted before writing. Errors from opening or compressing
            // are printed and swallowed, and the stream is closed in finally either way.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void reSaveFile(String pathFrom, String pathTo) {
        if (pathFrom != null && !TextUtils.isEmpty(pathFrom) && pathTo != null && !TextUtils.isEmpty(pathTo)) {
            File file = new File(pathTo);
            // The target is deleted before the source is decoded, so if the source doesn't decode,
            // the old target is gone and nothing replaces it.
            if (file.exists()) {
                file.delete();
            }
            Bitmap buf = UtilBitmap.decodeSampledBitmapFromResource(pathFrom, BitmapRotate.DEFAULT_SIZE);
            FileOutputStream out = null;
            if (buf != null) {
                try {
                    out = new FileOutputStream(file);
                    buf.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        // An angle of 0 returns the input untouched. Otherwise a filtered, rotated copy replaces
        // it and the input is recycled, so callers must use only the returned bitmap.
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap buf = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (!bitmap.equals(buf) && !bitmap.isRecycled())
                bitmap.recycle();
            bitmap = buf;
        }
        return bitmap;
    }

    /**
     * Get rotation param
     *
     * @param imagePath Path to Bitmap
     * @return Param of rotation Bitmap
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                // A missing tag reads as normal. Mirrored and transverse orientations fall through
                // the switch and give 0, as do a missing file and a read error.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Constant 1, independent of any input.
     */
    public static float getScaleBitmap() {
        return 1f;
    }

    /**
     * @param number target size of the smaller side; images whose smaller side
     *               is at most 128 are not scaled
     * @return value of compess for imageload
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int number) {
        // Based on the smaller side, stepping the factor by 1 rather than doubling. E.g. 1000x600
        // with number 200 gives side values 600, 300, 200 and stops at 3. The loop also ends at
        // the first factor that brings the side to 128 or less, e.g. 200 with number 50 gives 2
        // (side 100), not 4. BitmapFactory rounds a factor that isn't a power of two down, so 3
        // decodes like 2.
        int minSizeOfFile;
        if (options.outWidth > options.outHeight) {
            minSizeOfFile = options.outHeight;
        } else {
            minSizeOfFile = options.outWidth;
        }
        int inSampleSize = 1;
        if (minSizeOfFile > NO_SCALE_BITMAP && minSizeOfFile > number) {
            while ((minSizeOfFile / inSampleSize) > number && (minSizeOfFile / inSampleSize) > NO_SCALE_BITMAP) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * @param number target size of the larger side; images whose larger side
     *               is at most 128 are not scaled
     * @return value of compess for imageload
     */
    public static int calculateInSampleSizeMax(BitmapFactory.Options options, int number) {
        // Same stepping on the larger side, e.g. 2000x1500 with number 500 gives 4 (2000/4 = 500).
        int maxSizeOfFile;
        if (options.outWidth < options.outHeight) {
            maxSizeOfFile = options.outHeight;
        } else {
            maxSizeOfFile = options.outWidth;
        }
        int inSampleSize = 1;
        if (maxSizeOfFile > NO_SCALE_BITMAP && maxSizeOfFile > number) {
            while ((maxSizeOfFile / inSampleSize) > number && (maxSizeOfFile / inSampleSize) > NO_SCALE_BITMAP) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    private static void sendLoweMemoryToUI() {
        // Builds the broadcast from the app's standard receiver intent, with the
        // low-memory-for-bitmap command under the command key.
        Intent intent = App.getInstance().getNormalIntentForBroadcastReceiver();
        intent.putExtra(KeyField.KEY_LINE_COMMAND, CodeResult.COMMAND_LOWE_MEMORY_FOR_BITMAP);
        App.getInstance().sendBroadcast(intent);
    }

    public static long getByteBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds-only decode, so outWidth and outHeight come from the file header; e.g. 1920x1080
        // gives 4,147,200 bytes.
        return options.outWidth * options.outHeight * BYTE_COUNT_RGB_565;
    }

    public static long getByteBitmap(BitmapFactory.Options options) {
        // Expects options already filled by a bounds decode.
        return options.outWidth * options.outHeight * BYTE_COUNT_RGB_565;
    }

    public static boolean isNotRecycled(Bitmap bitmap) {
        // A null bitmap counts as unusable and returns false.
        return bitmap != null && !bitmap.isRecycled();
    }

}
