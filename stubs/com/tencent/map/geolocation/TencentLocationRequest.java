// Stand-in for Tencent's location SDK TencentLocationRequest: interval and detail level are kept.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    /**
     * Nothing reads these settings; the manager here ignores the request.
     */
    private long interval = 10000;
    private int requestLevel;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
