/*
 * Both outcomes are dropped: onError is empty and the inherited JSONObject onResponse does
 * nothing.
 */
package com.telvivia.eask.callback;

import okhttp3.Call;

/**
 * For fire-and-forget requests (page views, tool use, score tasks): the reply and any error are
 * ignored.
 */
public class BenefitDetailCallback extends JsonCallback {

    @Override
    public void onError(Call call, Exception e, int id) {
    }
}
