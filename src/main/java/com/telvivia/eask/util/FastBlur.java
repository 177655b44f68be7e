/*
 * fastBlurScaled shrinks a bitmap, then runs three rounds of a horizontal and a vertical box blur
 * over its pixel array, alternating between two buffers so the result ends back in the first.
 * boxBlur keeps running sums per channel and slides them one pixel at a time, so a pass costs the
 * same whatever the radius.
 */
package com.telvivia.eask.util;

import android.graphics.Bitmap;

/**
 * Blurred backgrounds (QuanZiActivity header).
 */
public class FastBlur {

    /**
     * Shrinks source by scale (20 gives a 1/20 size copy; 1 keeps the size), then blurs it with
     * the given radius in pixels of the shrunk copy. A null source gives null.
     */
    public static Bitmap fastBlurScaled(Bitmap source, int scale, int radius) {
        if (source == null) {
            return null;
        }
        // A scale below 1 counts as 1, and each side is at least 1 px; for example, a 100x40
        // source at scale 20 becomes 5x2.
        int width = Math.max(1, source.getWidth() / Math.max(scale, 1));
        int height = Math.max(1, source.getHeight() / Math.max(scale, 1));
        // copy gives a mutable ARGB_8888 bitmap, which setPixels below requires.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three box blur passes in each direction come close to a gaussian blur.
        int[] buffer = new int[width * height];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            // The vertical pass reads what the horizontal pass wrote, so pixels holds the finished
            // result after each round.
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, averaging each channel over the
     * pixels within radius, clamped at the edges.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // The unsigned shift keeps alpha in 0–255 even when the top bit is set.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel; for example, with radius 1 the window
                // is 3, and reds of 10, 20 and 31 average to 20.
                out[index(line, i, width, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window by one: the pixel at i - radius leaves the sums and the one at
                // i + radius + 1 enters, each clamped so edge pixels repeat.
                int pOut = in[index(line, clamp(i - radius, length), width, horizontal)];
                int pIn = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
