// Stand-in for the upload SDK's client (obfuscated cn.a.a.c_2, UCloud UFile-like): putFile really
// sends the file with OkHttp to http://<bucket><proxySuffix>/<key>, or to <server>/<key> when the
// app's "eask.server" setting (a System property) points at the backend stand-in, with the request's
// Authorization, Content-MD5 and Content-Type headers. The callback runs on the main looper:
// onProgress(bytes sent so far), then onSuccess(the response JSON object, or {}) or
// onFailure({"error": message}).
package cn.upload.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSDK {

    private static OkHttpClient client;

    private final String bucket;
    private final String proxySuffix;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadSDK(String bucket, String proxySuffix) {
        this.bucket = bucket;
        this.proxySuffix = proxySuffix;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    String urlFor(String key) {
        String base = System.getProperty("eask.server");
        if (base == null || base.isEmpty()) {
            base = "http://" + bucket + proxySuffix;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + key;
    }

    public UploadTask putFile(UploadRequest request, final File file, String key, final UploadCallback callback) {
        final MediaType type = request.contentType != null ? MediaType.parse(request.contentType) : null;
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[64 * 1024];
                    long sent = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        sink.write(buf, 0, n);
                        sent += n;
                        final long progress = sent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(progress);
                            }
                        });
                    }
                }
            }
        };
        Call call;
        try {
            Request.Builder b = new Request.Builder().url(urlFor(key))
                    .method(request.httpMethod != null ? request.httpMethod : "PUT", body);
            if (request.authorization != null) {
                // a Base64.DEFAULT signature ends in a line break, which a header cannot carry
                b.header("Authorization", request.authorization.trim());
            }
            if (request.contentMD5 != null && !request.contentMD5.isEmpty()) {
                b.header("Content-MD5", request.contentMD5);
            }
            if (request.contentType != null) {
                b.header("Content-Type", request.contentType);
            }
            call = client().newCall(b.build());
        } catch (RuntimeException e) {
            fail(callback, e.toString());
            return new UploadTask(null);
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(callback, e.toString());
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    String text = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        fail(callback, "HTTP " + response.code() + " " + text);
                        return;
                    }
                    JSONObject json;
                    try {
                        json = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
                    } catch (JSONException e) {
                        json = new JSONObject();
                    }
                    final JSONObject result = json;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (IOException e) {
                    fail(callback, e.toString());
                } finally {
                    response.close();
                }
            }
        });
        return new UploadTask(call);
    }

    private void fail(final UploadCallback callback, String message) {
        final JSONObject error = new JSONObject();
        try {
            error.put("error", message);
        } catch (JSONException ignored) {
            // a String value always fits
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }
}
