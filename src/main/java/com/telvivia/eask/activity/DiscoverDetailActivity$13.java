/*
 * Upload callback that captures a File, a list of JSONObject items with a position in it, a
 * ProgressDialog and four strings for its native onProgress, onSuccess and onFailure. Its list,
 * index, dialog, title and content fields share types and names with the activity's uploadFiles
 * parameters. Two Runnable classes hold a reference back to it.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;

import cn.upload.sdk.UploadCallback;

import com.ali.fixHelper;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

class DiscoverDetailActivity$13 implements UploadCallback {
    static {
        fixHelper.fixfunc(new int[]{3178, 3179, 3180});
    }

    @Override
    public native void onProgress(long percent);

    @Override
    public native void onSuccess(JSONObject result);

    @Override
    public native void onFailure(JSONObject result);

    /**
     * File is the second argument but is assigned after url, so match arguments by type and name
     * rather than by position.
     */
    DiscoverDetailActivity$13(DiscoverDetailActivity activity, File file, List list, int index, ProgressDialog dialog, String title, String content, String url, String link) {
        this.activity = activity;
        this.val$list = list;
        this.val$index = index;
        this.val$dialog = dialog;
        this.val$title = title;
        this.val$content = content;
        this.val$url = url;
        this.val$file = file;
        this.val$link = link;
    }

    final DiscoverDetailActivity activity;
    /**
     * Raw List, so items come out as Object and need a cast before use as JSONObject.
     */
    final List val$list;
    final int val$index;
    final ProgressDialog val$dialog;
    final String val$title;
    final String val$content;
    final String val$url;
    final File val$file;
    final String val$link;
}
