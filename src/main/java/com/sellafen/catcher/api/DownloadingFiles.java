package com.sellafen.catcher.api;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.sellafen.catcher.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Disk and network half of the image pipeline: fetches an image into a local file, decodes it with
 * the matching UtilBitmap decoder and puts it into LoaderCacheImage's memory cache.
 */
public class DownloadingFiles {

    private static final String FILE_SCHEME = "file://";
    private static final String JPG = ".jpg";

    /**
     * A file-system safe cache name for the key; the same key always gives the same name.
     */
    public static String getNameWithUrl(String key) {
        try {
            // MD5 gives 16 bytes, which make a 32-character hex name. A null key hashes as the
            // text "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, and negative bytes print unsigned: 10 gives "0a"
                // and -1 gives "ff".
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (Exception e) {
            // Without MD5, every character other than a letter or digit becomes "_": "a/b.c" gives
            // "a_b_c".
            return String.valueOf(key).replaceAll("[^A-Za-z0-9]", "_");
        }
    }

    /**
     * The file key of a path: a file URL and its plain path give the same key.
     */
    public static String getKeyFile(String key) {
        if (key == null) {
            return "";
        }
        return key.startsWith(FILE_SCHEME) ? key.substring(FILE_SCHEME.length()) : key;
    }

    public static Bitmap getBitmapLoader(String url, String key) {
        File file = getLocalFile(url, key);
        // The decoded bitmap goes to the memory cache as it is, null included.
        return cache(key, file == null ? null : UtilBitmap.decodeSampledBitmapFromResource(file.getPath()));
    }

    public static Bitmap getBitmapLoader(String url, String key, int w, int h) {
        File file = getLocalFile(url, key);
        return cache(key, file == null ? null : UtilBitmap.decodeSampledBitmapFromResource(file.getPath(), w, h));
    }

    public static Bitmap getBitmapLoaderCr(String url, String key, int w, int h) {
        File file = getLocalFile(url, key);
        // Cached under the KEY_FOR_CR form of the key, so it does not share an entry with the
        // plain decode. The overload below caches under the plain key.
        return cache(String.format(LoaderCacheImage.KEY_FOR_CR, key),
                file == null ? null : UtilBitmap.decodeSampledBitmapFromResourceRectangle(file.getPath(), w, h));
    }

    public static Bitmap getBitmapLoaderCr(String url, String key, int size, int color, int strokeSize) {
        File file = getLocalFile(url, key);
        return cache(key, file == null ? null
                : UtilBitmap.decodeSampledBitmapFromResourceRectangle(file.getPath(), size, color, strokeSize));
    }

    public static Bitmap getBitmapLoaderFacebook(String url, String key) {
        return getBitmapLoader(url, key);
    }

    public static Bitmap getBitmapSdCard(String path) {
        return path != null && new File(path).exists() ? UtilBitmap.decodeSampledBitmapFromResource(path) : null;
    }

    public static File createNewFile() {
        // getExternalFilesDir returns null when external storage is unavailable, and then the
        // internal files folder is used.
        File dir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return newImageFile(dir != null ? dir : App.getInstance().getFilesDir());
    }

    public static File createNewFileGallery() {
        return newImageFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /**
     * A file to write at the path, its folder made; null without a path.
     */
    public static File getFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(getKeyFile(path));
        // Only the folders are made here; the file itself is not created.
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Downloads the image at the url into a file with the given name; null when that fails.
     */
    public static File getFile(String url, String fileName) {
        // Downloads on every call, even when the file already exists, unlike getLocalFile.
        File file = new File(App.getInstance().getCacheDir(), getNameWithUrl(fileName) + JPG);
        return download(url, file) ? file : null;
    }

    /**
     * The path of a file or content Uri; content is copied into a new file. Null if it can't be read.
     */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme is treated as a plain file path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Content is copied into a new picture file, and a failed copy deletes that file.
        File file = createNewFile();
        try {
            copy(App.getInstance().getContentResolver().openInputStream(uri), file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    private static Bitmap cache(String key, Bitmap bitmap) {
        LoaderCacheImage.addBitmapToMemoryCache(key, bitmap);
        return bitmap;
    }

    /**
     * A local path is used as it is; a url (file URLs too) is fetched once into the cache folder under the key.
     */
    private static File getLocalFile(String url, String key) {
        if (url == null || url.length() == 0) {
            return null;
        }
        // Without "://" the url is a local path and is never downloaded.
        if (!url.contains("://")) {
            File file = new File(url);
            return file.exists() ? file : null;
        }
        // The cache file is named by the key itself, not hashed, so the key must be a valid file
        // name.
        File file = new File(App.getInstance().getCacheDir(), key);
        return file.exists() || download(url, file) ? file : null;
    }

    /**
     * synchronized, so only one download runs at a time across all callers. Data goes to a ".part"
     * file that is renamed at the end, so the final name never holds a partial image.
     */
    private static synchronized boolean download(String url, File file) {
        if (url == null || url.length() == 0) {
            return false;
        }
        File temp = new File(file.getPath() + ".part");
        try {
            copy(new URL(url).openStream(), temp);
            return temp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
            return false;
        }
    }

    /**
     * Both streams are closed after the copy, including when reading or writing fails.
     */
    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static File newImageFile(File dir) {
        dir.mkdirs();
        try {
            // createTempFile gives a unique name such as IMG_<random>.jpg. The nanoTime fallback
            // only names the file and does not create it.
            return File.createTempFile("IMG_", JPG, dir);
        } catch (IOException e) {
            e.printStackTrace();
            return new File(dir, "IMG_" + System.nanoTime() + JPG);
        }
    }
}
