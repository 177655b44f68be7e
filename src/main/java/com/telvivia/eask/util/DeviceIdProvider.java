/*
 * Keeps the given Context and asks DeviceUtils for the id on every getDeviceId call. Nothing is
 * cached here, so each call repeats the lookup.
 */
package com.telvivia.eask.util;

import android.content.Context;

import com.device.util.DeviceUtils;

/**
 * The device id sent as "uuid" with every request (BLYApplication), as DeviceUtils gives it.
 */
public class DeviceIdProvider {

    private Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        return DeviceUtils.getDeviceId(context);
    }
}
