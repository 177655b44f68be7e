/*
 * One province with a mutable city list; getCityList returns the live list, so adding to it
 * changes this province.
 */
package com.telvivia.eask.wheel.widget.model;

import java.util.ArrayList;
import java.util.List;

public class ProvinceModel {
    private String name;
    private List<CityModel> cityList = new ArrayList<CityModel>();

    public ProvinceModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }
}
