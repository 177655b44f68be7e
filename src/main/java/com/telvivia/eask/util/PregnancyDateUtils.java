/*
 * Turns a stage date into stage codes, status text and message times, all measured against the
 * device clock and default time zone. getDaysBetween compares local midnights, getGestationDays
 * subtracts the days left from 280, and getStageCode builds on both plus getMonthsBetween;
 * getPregnancyStage and getStageName only remap its codes. The format helpers build a new
 * SimpleDateFormat with Locale.CHINA on every call, so no formatter instance is shared between
 * threads.
 */
package com.telvivia.eask.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the user's stage. userType 1 is pregnant and the date is the due date (a pregnancy
 * counts 280 days up to it); userType 2 has a baby and the date is its birthday; any other type is
 * preparing (备孕).
 *
 * Stage codes (getStageCode): 1 孕早期 (weeks 1–12), 2 孕中期 (13–27), 3 孕晚期 (28 on),
 * 4 新生儿 (first 28 days), 5 婴儿 (to 1 year), 6 幼儿 (1–3 years), 7 学龄前 (3 years on),
 * 8 备孕 (no pregnancy or baby date).
 *
 * Period values (getPregnancyStage, the "pd" sent while logged out, as SelectPeriodActivity picks
 * them): 1 baby under 1 year, 2 1–3 years, 3 3 years on, 4 孕早期, 5 孕中期, 6 孕晚期,
 * 7 备孕 (userType 3), 0 unknown (the stored value is kept).
 */
public class PregnancyDateUtils {

    /**
     * 86,400,000 ms, used to turn a midnight-to-midnight difference into days.
     */
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    public static final int PREGNANCY_DAYS = 280;

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatMillis(long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    /**
     * Null when text does not match pattern.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // SimpleDateFormat is lenient by default and parses from the start of text, so an
            // out-of-range field rolls over and trailing characters are ignored rather than
            // failing.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whole calendar days from the day of start to the day of end; negative when end is earlier.
     */
    public static int getDaysBetween(long start, long end) {
        // Both ends are moved to local midnight first, so two times on the same day give 0.
        // Rounding absorbs 23- or 25-hour days at daylight-saving changes: 82,800,000 / 86,400,000
        // = 0.96 rounds to 1.
        return (int) Math.round((startOfDay(end) - startOfDay(start)) / (double) DAY_MILLIS);
    }

    /**
     * Days of pregnancy reached at now for the given due date: 280 on the due date, 0 at its
     * start.
     */
    public static int getGestationDays(long dueDate, long now) {
        // Example: a due date 100 days ahead gives 280 - 100 = 180 days; one more than 280 days
        // ahead gives a negative count, and a past due date gives more than 280.
        return PREGNANCY_DAYS - getDaysBetween(now, dueDate);
    }

    public static int getStageCode(int userType, long date) {
        long now = System.currentTimeMillis();
        if (userType == 1 && date > 0) {
            // Integer division counts completed weeks: 180 days is 25 weeks, stage 2. Weeks 0–11
            // are stage 1, and a negative count from a far-off due date lands there too; 27 weeks
            // on, including past the due date, is stage 3.
            int weeks = getGestationDays(date, now) / 7;
            if (weeks < 12) {
                return 1;
            } else if (weeks < 27) {
                return 2;
            }
            return 3;
        } else if (userType == 2 && date > 0) {
            int days = getDaysBetween(date, now);
            int months = getMonthsBetween(date, now);
            // Days are checked first, so a birthday in the future (negative days) is stage 4;
            // months decide the rest, e.g. 11 is 5, 35 is 6, 36 is 7.
            if (days < 28) {
                return 4;
            } else if (months < 12) {
                return 5;
            } else if (months < 36) {
                return 6;
            }
            return 7;
        }
        return 8;
    }

    public static String getStageName(int stageCode) {
        switch (stageCode) {
            case 1:
                return "孕早期";
            case 2:
                return "孕中期";
            case 3:
                return "孕晚期";
            case 4:
                return "新生儿";
            case 5:
                return "婴儿";
            case 6:
                return "幼儿";
            case 7:
                return "学龄前";
            default:
                return "备孕";
        }
    }

    public static int getPregnancyStage(int userType, long date) {
        switch (getStageCode(userType, date)) {
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
                return 6;
            case 4:
            case 5:
                return 1;
            case 6:
                return 2;
            case 7:
                return 3;
            case 8:
                // Only type 3 maps to 7; a type 1 or 2 user without a date, or any other type,
                // gives 0.
                return userType == 3 ? 7 : 0;
            default:
                return 0;
        }
    }

    /**
     * "怀孕12周3天" for a due date, "宝宝1岁2个月" or "宝宝20天" for a birthday, "备孕中" while preparing (3),
     * "" for other types.
     */
    public static String getStatusText(int userType, long date) {
        long now = System.currentTimeMillis();
        if (userType == 1) {
            // Clamped at 0, so a due date over 280 days away reads 怀孕0周. Example: 180 days gives
            // 25 weeks and 5 days; 175 gives 怀孕25周 with no day part.
            int days = Math.max(getGestationDays(date, now), 0);
            String text = "怀孕" + (days / 7) + "周";
            if (days % 7 != 0) {
                text += (days % 7) + "天";
            }
            return text;
        } else if (userType == 2) {
            if (date > now) {
                return "宝宝还未出生";
            }
            // Example: 14 whole months gives 宝宝1岁2个月 and exactly 12 gives 宝宝1岁; under one whole
            // month, days are counted instead.
            int months = getMonthsBetween(date, now);
            if (months == 0) {
                return "宝宝" + getDaysBetween(date, now) + "天";
            }
            String text = "宝宝";
            if (months >= 12) {
                text += (months / 12) + "岁";
            }
            if (months % 12 != 0) {
                text += (months % 12) + "个月";
            }
            return text;
        } else if (userType == 3) {
            return "备孕中";
        }
        return "";
    }

    /**
     * Message list time against now: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else
     * "yyyy-MM-dd".
     */
    public static String formatMessageTime(long time, long now) {
        // Zero or fewer days, which includes a time later than now, shows the clock time. A
        // primitive long now selects this overload; passing a Long or null reaches the chat bubble
        // form instead.
        int days = getDaysBetween(time, now);
        if (days <= 0) {
            return formatDate(time, "HH:mm");
        } else if (days == 1) {
            return "昨天";
        } else if (isSameYear(time, now)) {
            return formatDate(time, "MM-dd");
        }
        return formatDate(time, "yyyy-MM-dd");
    }

    /**
     * Chat bubble time: "" when the previous message is less than 5 minutes apart, otherwise the
     * time ("HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm").
     */
    public static String formatMessageTime(long time, Long previous) {
        // Five minutes is 300,000 ms; abs lets either message be the older one. A null previous,
        // such as for the first message, always shows a time.
        if (previous != null && Math.abs(time - previous) < 5 * 60 * 1000) {
            return "";
        }
        long now = System.currentTimeMillis();
        int days = getDaysBetween(time, now);
        if (days <= 0) {
            return formatDate(time, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + formatDate(time, "HH:mm");
        } else if (isSameYear(time, now)) {
            return formatDate(time, "MM-dd HH:mm");
        }
        return formatDate(time, "yyyy-MM-dd HH:mm");
    }

    private static long startOfDay(long millis) {
        // Uses the default time zone, so day boundaries follow the device's local calendar.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Whole months completed from start to end.
     */
    private static int getMonthsBetween(long start, long end) {
        Calendar s = Calendar.getInstance();
        s.setTimeInMillis(start);
        Calendar e = Calendar.getInstance();
        e.setTimeInMillis(end);
        // Example: Jan 31 to Feb 28 gives 1, and day 28 < 31 takes it back to 0.
        int months = (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12
                + e.get(Calendar.MONTH) - s.get(Calendar.MONTH);
        if (e.get(Calendar.DAY_OF_MONTH) < s.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        // An end before start gives 0 rather than a negative count.
        return Math.max(months, 0);
    }

    private static boolean isSameYear(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
    }
}
