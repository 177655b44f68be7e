/*
 * Callback interface that receives a File together with a URL string and an int flag.
 */
package com.telvivia.eask.cache;

import java.io.File;

public interface DownloadCallback {
    void onFileReady(File file, String url, int flag);
}
