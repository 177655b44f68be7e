// Stand-in for Tencent's location SDK TencentLocationManager: requestLocationUpdates answers the
// listener once, on the main looper, with the area in the static fields (error code errorCode,
// 0 = a fix), unless removeUpdates came first.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class TencentLocationManager {

    public static String province = "广东省";
    public static String city = "广州市";
    public static String district = "天河区";
    public static int errorCode = 0;

    private static TencentLocationManager instance;

    private final Set<TencentLocationListener> active = new HashSet<>();
    private int coordinateType;

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /**
     * Stored only; nothing here reads it.
     */
    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    /**
     * The SDK keeps reporting at the request's interval until removeUpdates; here the request is
     * ignored and one report is made from the static values read at call time.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        if (listener == null) {
            return 1;
        }
        active.add(listener);
        final int error = errorCode;
        final Fix fix = new Fix(province, city, district);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (active.remove(listener)) {
                    listener.onLocationChanged(fix, error, error == 0 ? "OK" : "ERROR");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        active.remove(listener);
    }

    private static class Fix implements TencentLocation {
        private final String province;
        private final String city;
        private final String district;

        Fix(String province, String city, String district) {
            this.province = province;
            this.city = city;
            this.district = district;
        }

        @Override
        public String getProvince() {
            return province;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public String getDistrict() {
            return district;
        }
    }
}
