/*
 * Display text helpers: they strip markup into a short plain preview, map a category number to its
 * label, and turn text with <em> marks into a string with colored spans.
 */
package com.telvivia.eask.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public class TextHelper {
    /**
     * Parsed once and reused for every highlight span.
     */
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#ff5e5e");

    public static String stripHtml(String html) {
        if (html != null && !html.isEmpty()) {
            // Style and script blocks go first, together with their content, because the generic
            // tag pattern below would strip only the tags and leave the CSS or script text behind.
            String str = html.replaceAll("<style[^>]*?>[\\s\\S]*?<\\/style>", "");
            str = str.replaceAll("<script[^>]*?>[\\s\\S]*?<\\/script>", "");

            str = str.replaceAll("<[^>]+>", "");

            // Removes every whitespace character, including spaces between words.
            str = str.replaceAll("\\s*|\t|\r|\n", "");
            str = str.replace(" ", "");
            str = str.trim(); // 去掉首尾空格;
            // Caps the preview at 100 characters. For example, 150 characters of text keep only
            // the first 100.
            if (str.length() > 100) {
                str = str.substring(0, 100);
            }
            return str;
        } else {
            return "";
        }
    }

    /**
     * 0 and any number outside 1 to 4 give the default label.
     */
    public static String getCategoryName(int i) {
        String category ="其他";
        switch (i) {
            case 0:

                category = "其他";
                break;

            case 1:
                category = "科普";
                break;

            case 2:
                category = "知识";
                break;

            case 3:
                category = "问答";
                break;

            case 4:
                category = "经验";
                break;
        }
        return category;
    }

    /**
     * Splits on "</em>", then splits each piece on "<em>". Text before the mark is appended
     * plainly, and text after it is appended and recorded as a [start, end) range. Example:
     * "ab<em>cd</em>ef" splits into "ab<em>cd" and "ef", giving the title "abcdef" with a span
     * over 2 to 4. A piece with more than one "<em>" keeps only the text before the first one.
     */
    public static SpannableStringBuilder highlightKeywords(String keywords){
        String[]  array = keywords.split("</em>");
        int length = array.length;
        String title = "";
        List<int[]> positions = new ArrayList<>();
        for (int j = 0; j < length; j++) {
            String[] array1 = array[j].split("<em>");
            int length1 = array1.length;
            title += array1[0];
            if (length1 == 2) {
                int start = title.length();
                title += array1[1];
                positions.add(new int[] {start, title.length()});
            }
        }

        SpannableStringBuilder style = new SpannableStringBuilder(title);
        // With no marked ranges the plain title is returned unstyled.
        if (positions.size() > 0){
            for(int[] position : positions) {
                style.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), position[0], position[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return style;
    }



}
