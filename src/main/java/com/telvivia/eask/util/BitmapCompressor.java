/*
 * Decodes image files at reduced size, encodes bitmaps to bytes or WebP files, and writes bytes to
 * disk. compressToBytes chains decodeSampledBitmap, which first reads only the image bounds, gets
 * a sample size from calculateSampleSize and then decodes the pixels. The bitmap is recycled once
 * encoded. Write errors are printed and swallowed, and only saveAsWebp reports them, by returning
 * false.
 */
package com.telvivia.eask.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap compress class.
 */
public class BitmapCompressor {
    public byte[] compressToBytes(String filePath, int maxWidth, int maxHeight, int quality, Bitmap.CompressFormat format) {
        Bitmap bitmap = decodeSampledBitmap(filePath, maxWidth, maxHeight);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // quality ranges from 0 to 100 and has no effect on lossless PNG output.
        bitmap.compress(format, quality, baos);
        byte[] bytes = baos.toByteArray();
        bitmap.recycle();
        Logger.logDebugValue(this, "Bitmap compressed success, size: " + bytes.length);
        return bytes;
    }

    public Bitmap decodeSampledBitmap(String imgPath, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and returns no
        // pixels, so the size is known before any memory is spent on it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;

        Logger.logDebug("getSmallBitmap", imgPath);
        return BitmapFactory.decodeFile(imgPath, options);
    }

    public int calculateSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth) {
            // The smaller of the two ratios is truncated, so the scaled image stays at or above
            // one of the limits. Example: a 3000-high, 4000-wide image with 1000 by 1000 limits
            // gives min(3.0, 4.0) = 3.
            inSampleSize = (int) Math.min(((float) height / maxHeight), ((float) width / maxWidth));
        }
        // Guards ratios below 1. Example: 1500 high, 900 wide with 1000 by 1000 limits gives
        // min(1.5, 0.9) = 0.9, truncated to 0, so 1 is returned.
        return Math.max(inSampleSize, 1);
    }

    public Bitmap decodeBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    public boolean saveAsWebp(String savePath, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            File file = new File(savePath);
            // createNewFile returns false when the file exists. The stream below truncates it
            // anyway.
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public void writeBytes(File file, byte[] bytes) {
        FileOutputStream fos = null;
        try {
            // Replaces any existing content of the file.
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
