/*
 * One city of the area data: its name and a mutable district list that AreaXmlHandler fills by
 * adding to the list this returns.
 */
package com.telvivia.eask.wheel.widget.model;

import java.util.ArrayList;
import java.util.List;

public class CityModel {
    private String name;
    private List<DistrictModel> districtList = new ArrayList<DistrictModel>();

    public CityModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }
}
