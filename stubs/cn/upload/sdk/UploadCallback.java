// Stand-in for the upload SDK's callback (obfuscated cn.a.a.a_2, UCloud UFile-like); called on the
// main looper.
package cn.upload.sdk;

import org.json.JSONObject;

public interface UploadCallback {
    /** Bytes of the file sent so far. */
    void onProgress(long bytesWritten);

    void onSuccess(JSONObject response);

    void onFailure(JSONObject error);
}
