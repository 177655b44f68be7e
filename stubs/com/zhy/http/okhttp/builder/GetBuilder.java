// Stand-in for okhttputils' GetBuilder: a GET with the params appended to the URL's query.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(id) {
            @Override
            protected Request buildRequest() {
                HttpUrl parsed = HttpUrl.parse(url == null ? "" : url);
                if (parsed == null) {
                    throw new IllegalArgumentException("unexpected url: " + url);
                }
                HttpUrl.Builder u = parsed.newBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    u.addQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                Request.Builder b = new Request.Builder().url(u.build()).tag(tag).get();
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    b.addHeader(e.getKey(), e.getValue());
                }
                return b.build();
            }
        };
    }
}
