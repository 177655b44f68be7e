/*
 * Thin wrappers over one private SharedPreferences file named "eask" for string, int and long
 * values; some methods reach it through the application instance, others through a passed Context,
 * but all read and write the same file. Getters return a default when the key is missing: an empty
 * string for strings and -1 for int and long, so a stored -1 cannot be told apart from a missing
 * key.
 */
package com.telvivia.eask.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvivia.eask.application.BLYApplication;

public class Prefs {
    public static String getString2(String key) {
        return BLYApplication.getInstance().getSharedPreferences("eask", Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getString3(Context context, String key) {
        return context.getSharedPreferences("eask", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(String key, String value) {
        SharedPreferences baby = BLYApplication.getInstance().getSharedPreferences("eask",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = baby.edit();
        edit.putString(key, value);
        // commit writes synchronously, so calling this on the main thread blocks it until the
        // write finishes; the returned success flag is ignored.
        edit.commit();
    }

    public static int getInt2(Context context, String key) {
        return context.getSharedPreferences("eask", Context.MODE_PRIVATE).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences baby = context.getSharedPreferences("eask",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = baby.edit();
        edit.putInt(key, value);
        edit.commit();
    }


    public static long getLong2(String key) {
        return BLYApplication.getInstance().getSharedPreferences("eask", Context.MODE_PRIVATE).getLong(key, -1L);
    }

    public static void putLong(String key, long value) {
        SharedPreferences baby = BLYApplication.getInstance().getSharedPreferences("eask",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = baby.edit();
        edit.putLong(key, value);
        edit.commit();
    }

}
