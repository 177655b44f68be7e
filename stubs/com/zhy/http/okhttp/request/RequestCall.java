// Stand-in for okhttputils' RequestCall: builds the okhttp3.Request, enqueues it on the
// OkHttpUtils client and hands the result to a Callback on the main looper.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * No readTimeOut, writeTimeOut, connTimeOut or cancel here, unlike okhttputils' RequestCall.
 */
public abstract class RequestCall {

    private final int id;

    protected RequestCall(int id) {
        this.id = id;
    }

    protected abstract Request buildRequest();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(Callback callback) {
        final Callback cb = callback != null ? callback : Callback.CALLBACK_DEFAULT;
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Request request;
        // Build errors go to onError here; in okhttputils a null url throws from the builder
        // instead.
        try {
            request = buildRequest();
        } catch (final RuntimeException e) {
            utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onError(null, e, id);
                    cb.onAfter(id);
                }
            });
            return;
        }
        cb.onBefore(request, id);
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(utils, cb, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(utils, cb, call, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(utils, cb, call, new IOException("request failed, response's code is: " + response.code()));
                        return;
                    }
                    final Object result = cb.parseNetworkResponse(response, id);
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResponse(result, id);
                            cb.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    sendError(utils, cb, call, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private void sendError(OkHttpUtils utils, final Callback cb, final Call call, final Exception e) {
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                cb.onError(call, e, id);
                cb.onAfter(id);
            }
        });
    }
}
