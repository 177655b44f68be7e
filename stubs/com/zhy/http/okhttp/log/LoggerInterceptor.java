// Stand-in for okhttputils' LoggerInterceptor: logs each request (and, when asked, the response
// body) with android.util.Log under the given tag.
package com.zhy.http.okhttp.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class LoggerInterceptor implements Interceptor {

    private static final String DEFAULT_TAG = "OkHttpUtils";

    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag) {
        this(tag, false);
    }

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, request.method() + " " + request.url());
        if (request.headers().size() > 0) {
            Log.d(tag, "headers: " + request.headers());
        }
        Response response = chain.proceed(request);
        Log.d(tag, "response " + response.code() + " " + response.request().url());
        if (showResponse && response.body() != null) {
            MediaType type = response.body().contentType();
            if (type == null || "text".equals(type.type()) || type.subtype().contains("json")
                    || type.subtype().contains("xml") || type.subtype().contains("html")) {
                // Unlike okhttputils, which reads the whole body and then rebuilds the response
                // around a copy, this stub logs at most the first megabyte through peekBody and
                // returns the response it got.
                Log.d(tag, "body: " + response.peekBody(1024 * 1024).string());
            }
        }
        return response;
    }
}
