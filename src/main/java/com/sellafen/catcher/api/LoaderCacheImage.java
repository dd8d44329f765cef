/*
 * Loads bitmaps into ImageViews through a shared in-memory LRU cache and a fixed-size worker pool.
 * Each view-loading method turns the key into a cache name with DownloadingFiles.getNameWithUrl
 * and tags the view with that name. On a cache hit it shows the bitmap at once; on a miss it
 * queues a runnable. The runnable fetches through a DownloadingFiles loader on a pool thread, then
 * posts to the UI thread. There it sets the image only if the view's tag still equals the name, so
 * a view re-tagged by a later call keeps its newer image. The CurrentThread variants look up and
 * fetch synchronously and return the bitmap.
 */
package com.sellafen.catcher.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.graphics.BitmapCompat;
import android.util.LruCache;
import android.widget.ImageView;

import com.sellafen.catcher.App;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoaderCacheImage {

    /**
     * Format for the cache name of round-cropped loads: a name "abc" becomes "abcCr".
     */
    public static final String KEY_FOR_CR = "%sCr";
    private static final int multPoolInThread = 1;
    /**
     * Application instance the workers use to post results back to the UI thread.
     */
    private static App app = App.getInstance();
    /**
     * Estimated bytes per RGB_565 pixel; the cache below multiplies each entry's size by it.
     */
    private static int BYTE_COUNT_RGB_565 = 2;
    private static final BitmapFactory.Options options = new BitmapFactory.Options();

    static {
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Capacity is a third of the maximum heap in bytes, e.g. 64 MB for a 192 MB heap. Each entry
     * is charged twice its allocation, so a 100x100 RGB_565 bitmap (20,000 bytes) counts as
     * 40,000. Fewer bitmaps therefore fit than the raw budget suggests, and the least recently
     * used entries are evicted once the total passes capacity.
     */
    private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(((int) Runtime.getRuntime().maxMemory()) / 3) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return BitmapCompat.getAllocationByteCount(value) * BYTE_COUNT_RGB_565;
        }
    };
    /**
     * Unbounded queue: tasks beyond the core threads wait here instead of creating threads, so the
     * pool never grows past its core size.
     */
    private static LinkedBlockingQueue<Runnable> listTask = new LinkedBlockingQueue<>();
    /**
     * Core and maximum sizes both equal the processor count because the multiplier is 1, e.g. four
     * threads on a four-core device. The keep-alive of 0 applies only to extra threads, which the
     * unbounded queue never creates.
     */
    private static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors() * multPoolInThread,
            0, TimeUnit.MILLISECONDS, listTask);


    static {
        // Keeps core threads alive while idle, so later loads don't pay for starting threads.
        threadPoolExecutor.allowCoreThreadTimeOut(false);
    }

    /**
     * A null key or bitmap is skipped because LruCache rejects nulls. Putting an existing key
     * replaces its bitmap and counts the new size.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            synchronized (mMemoryCache) {
                mMemoryCache.put(key, bitmap);
            }
        }
    }


    /**
     * Returns null for a null key or a miss; a hit moves the entry to most recently used.
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        if (key != null) {
            synchronized (mMemoryCache) {
                return mMemoryCache.get(key);
            }
        }
        return null;
    }

    public static void loadImage(ImageView imageView, String url, String Key) {
        if (imageView != null) {
            String nameWithUrl = DownloadingFiles.getNameWithUrl(Key);
            Bitmap buff = getBitmapFromMemCache(nameWithUrl);
            // The tag is set before the hit/miss branch, so any earlier queued load for this view
            // fails its tag check on the UI thread and doesn't overwrite the result.
            imageView.setTag(nameWithUrl);
            if (buff != null) {
                imageView.setImageBitmap(buff);
            } else {
                threadPoolExecutor.execute(new RunnableLoadImage(imageView, url, nameWithUrl));
            }
        }
    }

    /**
     * colourTo is a color resource id; the image is tinted with it using SRC_ATOP, both on a cache
     * hit and after an async load.
     */
    public static void loadImage(ImageView imageView, String url, String Key, int colourTo) {
        if (imageView != null) {
            String nameWithUrl = DownloadingFiles.getNameWithUrl(Key);
            Bitmap buff = getBitmapFromMemCache(nameWithUrl);
            imageView.setTag(nameWithUrl);
            if (buff != null) {
                imageView.setImageBitmap(buff);
                imageView.getDrawable().setColorFilter(App.getInstance().getResources().getColor(colourTo), PorterDuff.Mode.SRC_ATOP);
            } else {
                threadPoolExecutor.execute(new RunnableLoadImage(imageView, url, nameWithUrl, colourTo));
            }
        }
    }

    /**
     * Looks up the cache under the "Cr" name (e.g. "abcCr") but tags the view with the plain name,
     * which is what the worker's tag check compares. On a hit, a running AnimationDrawable
     * background is stopped. Unlike loadImage, this method doesn't null-check the view.
     */
    public static void loadImageCr(ImageView imageView, String url, String Key, int w, int h) {
        String nameWithUrl = DownloadingFiles.getNameWithUrl(Key);
        Bitmap buff = getBitmapFromMemCache(String.format(KEY_FOR_CR, nameWithUrl));
        imageView.setTag(nameWithUrl);
        if (buff != null) {
            imageView.setImageBitmap(buff);
            if (imageView.getBackground() != null && imageView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        } else {
            threadPoolExecutor.execute(new RunnableLoadImageCr(imageView, url, nameWithUrl, w, h));
        }
    }

    /**
     * Same flow, but the plain name is the cache key. The worker gets w, color and strokeSize and
     * leaves h at 0, so it always takes the stroke branch.
     */
    public static void loadImageCr(ImageView imageView, String url, String Key, int w, int color, int strokeSize) {
        String nameWithUrl = DownloadingFiles.getNameWithUrl(Key);
        Bitmap buff = getBitmapFromMemCache(nameWithUrl);
        imageView.setTag(nameWithUrl);
        if (buff != null) {
            imageView.setImageBitmap(buff);
            if (imageView.getBackground() != null && imageView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        } else {
            threadPoolExecutor.execute(new RunnableLoadImageCr(imageView, url, nameWithUrl, w, color, strokeSize));
        }
    }

    /**
     * On a miss the Facebook worker fetches the image, then shows whatever the cache holds under
     * the name rather than the bitmap it fetched.
     */
    public static void loadImageFaceBook(ImageView imageView, String url, String Key) {
        String nameWithUrl = DownloadingFiles.getNameWithUrl(Key);
        Bitmap buff = getBitmapFromMemCache(nameWithUrl);
        imageView.setTag(nameWithUrl);
        if (buff != null) {
            imageView.setImageBitmap(buff);
        } else {
            threadPoolExecutor.execute(new RunnableLoadImageFaceBook(imageView, url, nameWithUrl));
        }
    }

    /**
     * Blocks the calling thread on a miss while DownloadingFiles.getBitmapLoader fetches. Returns
     * the cached bitmap or the loader's result, which may be null.
     */
    public static Bitmap loadImageCurrentThread(String url, String Key) {
        String nameWithUrl = DownloadingFiles.getNameWithUrl(Key);
        Bitmap buff = getBitmapFromMemCache(nameWithUrl);
        if (buff == null) {
            buff = DownloadingFiles.getBitmapLoader(url, nameWithUrl);
        }
        return buff;
    }

    /**
     * On a miss, maxSize bounds both width and height, e.g. 512 becomes a 512x512 limit.
     */
    public static Bitmap loadImageCurrentThread(String url, String Key, int maxSize) {
        String nameWithUrl = DownloadingFiles.getNameWithUrl(Key);
        Bitmap buff = getBitmapFromMemCache(nameWithUrl);
        if (buff == null) {
            buff = DownloadingFiles.getBitmapLoader(url, nameWithUrl, maxSize, maxSize);
        }
        return buff;
    }

    /**
     * On a miss, reads through DownloadingFiles.getBitmapSdCard using only the url; the key is
     * used only for the cache lookup.
     */
    public static Bitmap sdImageCurrentThread(String url, String Key) {
        String nameWithUrl = DownloadingFiles.getNameWithUrl(Key);
        Bitmap buff = getBitmapFromMemCache(nameWithUrl);
        if (buff == null) {
            buff = DownloadingFiles.getBitmapSdCard(url);
        }
        return buff;
    }


    /**
     * w and h are passed to the worker; if w is 0 or less, the worker falls back to the unbounded
     * loader.
     */
    public static void loadImageFitScreen(ImageView imageView, String url, String Key, int w, int h) {
        String nameWithUrl = DownloadingFiles.getNameWithUrl(Key);
        Bitmap buff = getBitmapFromMemCache(nameWithUrl);
        imageView.setTag(nameWithUrl);
        if (buff != null) {
            imageView.setImageBitmap(buff);
        } else {
            threadPoolExecutor.execute(new RunnableLoadImage(imageView, url, nameWithUrl, w, h));
        }
    }

    /**
     * Worker for loadImage and loadImageFitScreen. The constructor used decides the path: a width
     * above 0 selects the bounded loader, and a colourTo other than 0 adds a tint. Fields a
     * constructor doesn't set stay 0.
     */
    static class RunnableLoadImage implements Runnable {

        private ImageView imageView;
        private String uri;
        private String key;
        private int colourTo;
        private int width;
        private int height;
        /**
         * Written on the worker thread and read by the UI-thread runnable posted in run.
         */
        private Bitmap bitmap;

        public RunnableLoadImage(ImageView imageView, String uri, String key) {
            this.imageView = imageView;
            this.uri = uri;
            this.key = key;
        }

        public RunnableLoadImage(ImageView imageView, String uri, String key, int colourTo) {
            this.imageView = imageView;
            this.uri = uri;
            this.key = key;
            this.colourTo = colourTo;
        }

        public RunnableLoadImage(ImageView imageView, String uri, String key, int w, int h) {
            this.imageView = imageView;
            this.uri = uri;
            this.key = key;
            this.height = h;
            this.width = w;
        }


        @Override
        public void run() {
            // Raises this pool thread's priority. The setting stays with the thread for later
            // tasks until another worker resets it to NORM_PRIORITY.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            if (width > 0) {
                this.bitmap = DownloadingFiles.getBitmapLoader(uri, key, width, height);
            } else {
                this.bitmap = DownloadingFiles.getBitmapLoader(uri, key);
            }
            if (bitmap != null) {
                app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the view has since been tagged for another image,
                        // e.g. a view reused for another item.
                        if (imageView != null && imageView.getTag().equals(key)) {
                            imageView.setImageBitmap(bitmap);
                            if (colourTo != 0)
                                imageView.getDrawable().setColorFilter(App.getInstance().getResources().getColor(colourTo), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                });

            }
        }
    }

    /**
     * Worker for loadImageCr. A positive h selects the w-by-h loader; otherwise it uses the w,
     * color and strokeSize loader. So the five-argument constructor given an h of 0 reaches the
     * stroke loader with color and strokeSize both 0.
     */
    static class RunnableLoadImageCr implements Runnable {

        private ImageView imageView;
        private String uri;
        private String key;
        private int w, h, color, strokeSize;
        private Bitmap bitmap;

        public RunnableLoadImageCr(ImageView imageView, String uri, String key, int w, int h) {
            this.imageView = imageView;
            this.uri = uri;
            this.key = key;
            this.h = h;
            this.w = w;
        }

        public RunnableLoadImageCr(ImageView imageView, String uri, String key, int w, int color, int strokeSize) {
            this.imageView = imageView;
            this.uri = uri;
            this.key = key;
            this.color = color;
            this.strokeSize = strokeSize;
            this.w = w;
        }


        @Override
        public void run() {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
            if (h > 0)
                this.bitmap = DownloadingFiles.getBitmapLoaderCr(uri, key, w, h);
            else this.bitmap = DownloadingFiles.getBitmapLoaderCr(uri, key, w, color, strokeSize);
            if (bitmap != null) {
                app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null && imageView.getTag().equals(key)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });

            }
        }
    }

    static class RunnableLoadImageFaceBook implements Runnable {

        private ImageView imageView;
        private String uri;
        private String key;

        public RunnableLoadImageFaceBook(ImageView imageView, String uri, String key) {
            this.imageView = imageView;
            this.uri = uri;
            this.key = key;
        }


        @Override
        public void run() {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
            Bitmap bitmap = DownloadingFiles.getBitmapLoaderFacebook(uri, key);
            if (bitmap != null) {
                app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null && imageView.getTag().equals(key)) {
                            // Shows the cache entry for the key rather than the fetched bitmap, so
                            // if that entry is absent or evicted the view is given a null bitmap.
                            imageView.setImageBitmap(getBitmapFromMemCache(key));
                        }
                    }
                });

            }
        }
    }

}
