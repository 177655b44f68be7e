/*
 * Shrinks pictures for display and upload. decodeSampledBitmap first decodes a file at a reduced
 * sample size, then passes the bitmap to compressBitmap. compressBitmap re-encodes it as WEBP at
 * falling quality until it fits about 100 KB, then decodes it back. computeScaledSize stands apart
 * and only computes thumbnail dimensions.
 */
package com.telvivia.eask.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public static Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.WEBP, 100, baos);

        int options = 100;
        // Integer division, so up to 101*1024-1 bytes still passes; each failed pass lowers
        // quality by 10 (100, 90, 80...).
        while (baos.toByteArray().length / 1024 > 100) {
            // Reset so the next encode replaces the previous attempt instead of appending to it.
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.WEBP, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }

    public static int[] computeScaledSize(int w, int h) {

        //处理缩放比例
        int[] ws = new int[]{w, h};
        final int maxImgWidth = DensityUtil.dpToPx(150f);//缩略图最大宽度

        // The longer side is set to the limit and the other keeps the aspect ratio; for a 400x200
        // image and a 300 px limit, ws becomes {300, 150}.
        if (w >= h) {
            ws[0] = maxImgWidth;
            ws[1] = (int) (ws[0] * 1f / (w * 1f / h));
        } else {
            ws[1] = maxImgWidth;
            ws[0] = (int) (ws[1] * 1f / (h * 1f / w));
        }

        return ws;
    }

    /**
     * Compute图片瘦身
     */
    public static Bitmap decodeSampledBitmap(String picPath) {

        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        o.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(picPath, o);

        o.inJustDecodeBounds = false;
        float hh = 800f;
        float ww = 480f;
        int w = o.outWidth;
        int h = o.outHeight;
        int scale = 1;
        // 1920x1080 gives scale (int)(1920/480)=4, 1080x1920 gives (int)(1920/800)=2, and 300x200
        // stays 1; BitmapFactory rounds a sample size that is not a power of two down, so 3 acts
        // as 2.
        if (w >= h && w > ww) {
            scale = (int) (o.outWidth / ww);
        } else if (w < h && h > hh) {
            scale = (int) (o.outHeight / hh);
        }
        if (scale <= 0)
            scale = 1;
        o.inSampleSize = scale;

        Bitmap bitmap = BitmapFactory.decodeFile(picPath, o);
        //压缩图片质量
        return compressBitmap(bitmap);
    }
}
