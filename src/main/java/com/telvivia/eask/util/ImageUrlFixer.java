/*
 * Walks the array once, rewriting the url fields of each object in place and collecting the
 * objects. An element that is not an object, or fails to update, is logged and left out, so the
 * list can be shorter than the array.
 */
package com.telvivia.eask.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the comment list of a response into JSONObjects with full image URLs: the avatar "ui"
 * and the image "img" (its "_thumb.webp" copy) of each comment and of its quoted comment "tc"
 * get the file host put in front, as ThreadDetailActivity.parseComments does.
 */
public class ImageUrlFixer {

    public static List<JSONObject> fixImageUrls(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                fixItem(item);
                JSONObject tc = JsonUtil.optJSONObject(item, "tc");
                if (tc != null) {
                    fixItem(tc);
                    // Puts the same tc object, already updated in place, back under its key.
                    item.put("tc", tc);
                }
                list.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private static void fixItem(JSONObject item) throws Exception {
        String ui = JsonUtil.optString(item, "ui");
        // An absent or empty field is left untouched rather than becoming a bare host prefix.
        if (!ui.isEmpty()) {
            item.put("ui", "http://files.example/" + ui);
        }
        String img = JsonUtil.optString(item, "img");
        if (!img.isEmpty()) {
            item.put("img", "http://files.example/" + img + "_thumb.webp");
        }
    }
}
