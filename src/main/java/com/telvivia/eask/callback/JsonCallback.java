/*
 * Bridges the Callback base to JSON replies: parseNetworkResponse builds the object, and the base
 * onResponse casts it and forwards it to the JSONObject overload.
 */
package com.telvivia.eask.callback;

import com.zhy.http.okhttp.callback.Callback;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * Parses every response body into a JSONObject. A body that is not a JSON object gives null, so
 * callers check for null. Subclasses override either onResponse(Object, int), which gets the
 * JSONObject, or onResponse(JSONObject, int); onError stays theirs to write.
 */
public abstract class JsonCallback extends Callback<Object> {

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        // The body is read once as a string; a parse failure is printed and turned into null
        // instead of being thrown from this method.
        String body = response.body().string();
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onResponse(Object response, int id) {
        onResponse((JSONObject) response, id);
    }

    public void onResponse(JSONObject json, int id) {
    }
}
