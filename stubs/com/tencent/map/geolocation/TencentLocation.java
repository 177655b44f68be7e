// Stand-in for Tencent's location SDK TencentLocation: the administrative area of a fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    String getProvince();

    String getCity();

    String getDistrict();
}
