/*
 * Splits or rewrites a "#"-separated area string. format and formatCityName treat four fixed
 * province names specially, and every method turns null into an empty string.
 */
package com.telvivia.eask.util;

/**
 * Display forms of an area stored as "省#市#区".
 */
public class AddressFormatter {

    private static boolean isMunicipality(String province) {
        return province.equals("北京市") || province.equals("上海市")
                || province.equals("重庆市") || province.equals("天津市");
    }

    /**
     * "A#B#C" gives "A B C", always three parts, so the text can be split on " " again. Null
     * gives "".
     */
    public static String formatFullAddress(String area) {
        if (area == null) {
            return "";
        }
        return area.replace("#", " ");
    }

    /**
     * Short form, as UserSession.getAreaLabel: "A#B#C" gives "A B C", and for the four
     * municipalities the middle part is dropped ("北京市#X#Y" gives "北京市 Y").
     */
    public static String format(String area) {
        if (area == null) {
            return "";
        }
        String[] values = area.split("#");
        // Only an exact three-part value is shortened; values with two or four parts fall through
        // to the plain replace.
        if (values.length == 3 && isMunicipality(values[0])) {
            return values[0] + " " + values[2];
        }
        return area.replace("#", " ");
    }

    /**
     * The city of "省#市#区"; the province for the four municipalities. Text without "#" is
     * returned as it is.
     */
    public static String formatCityName(String area) {
        if (area == null) {
            return "";
        }
        String[] values = area.split("#");
        // For example, "A#B#C" gives "B", but a value starting with one of the four names gives
        // its first part.
        if (values.length >= 2 && !isMunicipality(values[0])) {
            return values[1];
        }
        // A string made only of "#" splits into no parts, and this check turns that into an empty
        // result.
        return values.length > 0 ? values[0] : "";
    }
}
