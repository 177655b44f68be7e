package com.telvivia.eask.util;

import android.content.Context;
import android.provider.Settings;

import com.device.util.DeviceUtils;

/**
 * The device id sent as "uuid" with every request. It comes from DeviceUtils, and from ANDROID_ID
 * when that gives nothing.
 */
public class DeviceIdProvider {

    private Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        String id = null;
        try {
            id = DeviceUtils.getDeviceId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id == null || id.isEmpty()) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
