/*
 * Both lookups are stateless: the JSON is read from the preferences on every call, so a caller
 * always sees what was last written under "weather".
 */
package com.telvivia.eask.util;

import android.content.Context;

import com.telvivia.eask.R;

/**
 * The cached weather that WeatherDetailActivity shows: the JSON kept in the "eask" preferences under
 * "weather" ("" when nothing was cached), and the icon for a weather code.
 */
public class WeatherCache {
    public static String getWeatherJson(Context context) {
        return context.getSharedPreferences("eask", Context.MODE_PRIVATE).getString("weather", "");
    }

    public static int getWeatherIcon(int code) {
        return R.drawable.default_img;
    }
}
