// Stand-in for okhttputils' PostFormBuilder: a POST whose params are sent as a FormBody.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Files cannot be added here; okhttputils' PostFormBuilder can add files and then sends multipart.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(id) {
            @Override
            protected Request buildRequest() {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                Request.Builder b = new Request.Builder().url(url).tag(tag).post(form.build());
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    b.addHeader(e.getKey(), e.getValue());
                }
                return b.build();
            }
        };
    }
}
