/*
 * Builds object paths for storage uploads and sends files with a signed PUT request through the
 * upload SDK. uploadFile computes the file's MD5, then signs the method, MD5, content type, an
 * empty date and "/bucket/path" with HMAC-SHA1. It hands the request with that authorization
 * header to the shared SDK client, which returns a task and reports through the callback.
 */
package com.telvivia.eask.util;

import android.util.Base64;

import java.io.File;

public class UCloudUploader {

    private static cn.upload.sdk.UploadSDK ossClient = new cn.upload.sdk.UploadSDK("YOUR_BUCKET", ".cn-gd.ufileos.com");

    /**
     * Example: questionPath(12, 345) returns "question/12/345". The other path builders follow the
     * same pattern with their own prefix.
     */
    public static String questionPath(int authorId, long timeKey) {
        return "question/" + authorId + "/" + timeKey;
    }

    public static String bbsPath(int authorId, long timeKey) {
        return "bbs/" + authorId + "/" + timeKey;
    }

    public static String bbsTopicPath(int topicId, int authorId, long timeKey) {
        return "bbs/" + topicId + "/" + authorId + "/" + timeKey;
    }

    public static String expertPath(int topicId, int authorId, long timeKey) {
        return "expert/" + topicId + "/" + authorId + "/" + timeKey;
    }

    public static String msgPath(int authorId, long timeKey) {
        return "msg/" + authorId + "/" + timeKey;
    }

    public static cn.upload.sdk.UploadTask uploadFile(File file, String path, String contentType, cn.upload.sdk.UploadCallback callback) {
        String contentMd5 = cn.upload.sdk.UploadUtils.getFileMD5(file);
        // The same path goes into the signature and into putFile, so both must name the same
        // object.
        String authorization = buildAuthorization("PUT", contentMd5, contentType, "", "YOUR_BUCKET", path);
        cn.upload.sdk.UploadRequest request = new cn.upload.sdk.UploadRequest();
        request.setHttpMethod("PUT");
        request.setAuthorization(authorization);
        request.setContentMD5(contentMd5);
        request.setContentType(contentType);
        return ossClient.putFile(request, file, path, callback);
    }

    private static String buildAuthorization(String method, String contentMd5, String contentType, String date, String bucket, String path) {
        String authorization = "";
        try {
            // The fields are joined by newlines, and the empty date leaves an empty line, as in
            // "PUT\n<md5>\nimage/jpeg\n\n/bucket/path".
            String signData =
                    String.format("%s\n%s\n%s\n%s\n/%s/%s", method, contentMd5, contentType, date, bucket, path);
            authorization = Base64.encodeToString(cn.upload.sdk.UploadUtils.hmacSha1("YOUR_PRIVATE_KEY", signData), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Produces a header of the form "UCloud <public key>:<base64 signature>".
        authorization = String.format("UCloud %s:%s", "YOUR_PUBLIC_KEY", authorization);
        return authorization;
    }

}
