/*
 * Upload callback that fixes, at construction, everything later upload handling can read: the file
 * being sent, a list with an index into it, a ProgressDialog and four strings. It has native
 * progress, success and failure handlers.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;

import com.ali.fixHelper;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

class ETestDetailActivity$18 implements cn.upload.sdk.UploadCallback {
    final ETestDetailActivity val$activity;
    final File val$file;
    final List val$list;
    final int val$index;
    final ProgressDialog val$dialog;
    final String val$first;
    final String val$second;
    final String val$third;
    final String val$fourth;

    static {
        fixHelper.fixfunc(new int[]{4047, 4048, 4049});
    }

    /**
     * All nine values are stored in final fields, so reassigning the activity's fields later does
     * not change what this callback holds. The list reference is stored as given, not copied, so
     * changes to that list are still seen here.
     */
    ETestDetailActivity$18(ETestDetailActivity activity, File file, List list, int index, ProgressDialog dialog,
            String first, String second, String third, String fourth) {
        val$activity = activity;
        val$file = file;
        val$list = list;
        val$index = index;
        val$dialog = dialog;
        val$first = first;
        val$second = second;
        val$third = third;
        val$fourth = fourth;
    }

    /**
     * This receives the progress as a long.
     */
    @Override
    public native void onProgress(long progress);

    /**
     * Success and failure both receive a JSONObject; runnables $18$1 and $18$2 take this callback
     * as their outer reference.
     */
    @Override
    public native void onSuccess(JSONObject json);

    @Override
    public native void onFailure(JSONObject json);
}
