/*
 * Static text helpers: null-safe trimming, a display length that counts every non-ASCII char as
 * two, compact formatting of large counts with a ten-thousand unit suffix, and a guide title
 * chosen from an integer stage. A shared HH:mm time format is also exposed as a static field.
 */
package com.telvivia.eask.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class TextUtil {
    public static final SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");

    public static String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    public static boolean isAsciiChar(char c) {
        // Integer division by 128 gives zero only for chars 0–127, and char is unsigned, so there
        // is no negative case.
        return c / 128 == 0;
    }

    // Non-ASCII characters count as two
    public static int getDisplayLength(String text) {
        int len = 0;
        if (text != null) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                len++;
                // A character outside the Basic Multilingual Plane is stored as two surrogate
                // chars, so it counts as four.
                if (!isAsciiChar(chars[i])) {
                    len++;
                }
            }
        }
        return len;
    }

    public static String formatCount(int count) {
        if (count < 10000) {
            return "" + count;
        } else {
            // Example: 12345 gives 1.2345, rounded half-up to one decimal as 1.2, then the suffix
            // is appended; 15000 gives 1.5. Negative counts take the first branch and print as
            // they are.
            double p = count / 10000.0;
            BigDecimal b = new BigDecimal(p).setScale(1, BigDecimal.ROUND_HALF_UP);
            return b.toString() + "万";
        }
    }

    public static String getGuideTitle(int brithStage) {
        String title = "孕育指南";
        // Stages 1–3, 4–6 and 7 each pick their own title; any other value keeps the default set
        // above.
        switch (brithStage) {
            case 1:
            case 2:
            case 3:
                title = "育儿指南";
                break;
            case 4:
            case 5:
            case 6:
                title = "孕期指南";
                break;
            case 7:
                title = "备孕指南";
                break;
        }
        return title;
    }

}
