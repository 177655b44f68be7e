/*
 * Two small I/O helpers: one writes a byte array to a file, the other reads a text asset into a
 * single string. Both log I/O errors instead of throwing them.
 */
package com.telvivia.eask.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {

    /**
     * 写入流到本地文件
     */
    public static void writeFile(File file, byte[] bytes) {
        FileOutputStream fos = null;
        try {
            // Opens without append, so an existing file is truncated and replaced.
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close runs even after a failed write; if opening failed, fos is still null and
            // nothing is closed.
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    //读取assets中的文件
    public static String readAssetFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line;
            // readLine strips line terminators and nothing adds them back, so "a\nb" becomes "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the text read so far is returned, or "" if the asset could not be
        // opened.
        return sb.toString();
    }
}
