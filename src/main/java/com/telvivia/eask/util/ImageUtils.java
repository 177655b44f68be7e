/*
 * Static helpers: path lookups for a cache folder and for a picked image uri, plus three calls
 * that each create a new BitmapCompressor and return its result. getStorageDir and getPathFromUri
 * are second names for getDiskCacheFile and getFilePath.
 */
package com.telvivia.eask.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Image file helpers for the upload screens. The bitmap work is BitmapCompressor's.
 */
public class ImageUtils {

    /**
     * A folder named uniqueName in the app's cache: the external cache when storage is mounted,
     * else the internal one. It may not exist yet; callers create it.
     */
    public static File getDiskCacheFile(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage is mounted, so the internal cache
        // covers both cases.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    public static File getStorageDir(Context context, String uniqueName) {
        return getDiskCacheFile(context, uniqueName);
    }

    /**
     * The file path behind a picked image: a file uri gives its path, a content uri the media
     * DATA column. Null when it can't be found.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A uri without a scheme is treated as a bare file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Only the first row is read; no row, no DATA column or a failed query all leave path
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    public static byte[] compressBitmapToBytes(String filePath, int maxWidth, int maxHeight, int quality, Bitmap.CompressFormat format) {
        // Each call builds a fresh compressor, so no state carries over between calls.
        return new BitmapCompressor().compressToBytes(filePath, maxWidth, maxHeight, quality, format);
    }

    public static Bitmap decodeBitmap(String filePath) {
        return new BitmapCompressor().decodeBitmap(filePath);
    }

    public static boolean saveBitmapAsWebp(String savePath, Bitmap bitmap) {
        return new BitmapCompressor().saveAsWebp(savePath, bitmap);
    }
}
