/*
 * Reads a text file from the app's assets into one string.
 */
package com.telvivia.eask.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {
    public static String readAssetFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();

        try {
            AssetManager am = context.getAssets();

            BufferedReader bis = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line;
            // readLine strips line breaks and nothing is added back, so "a\nb" becomes "ab". On an
            // IOException the text read so far is returned, which is empty if the open failed.
            while ((line = bis.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();

    }

}
