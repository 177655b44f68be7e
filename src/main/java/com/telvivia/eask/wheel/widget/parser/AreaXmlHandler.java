/*
 * Builds a province, city and district tree from SAX events: startElement creates a model and
 * attaches it to the open parent, endElement closes that parent, and getProvinceList gives the
 * finished list once parsing ends. The province and city fields track the open elements, so the
 * handler relies on the elements being nested in that order.
 */
package com.telvivia.eask.wheel.widget.parser;

import com.telvivia.eask.wheel.widget.model.CityModel;
import com.telvivia.eask.wheel.widget.model.DistrictModel;
import com.telvivia.eask.wheel.widget.model.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for assets/province_data.xml:
 * &lt;root&gt;&lt;province name="…"&gt;&lt;city name="…"&gt;&lt;district name="…" zipcode="…"/&gt;…
 */
public class AreaXmlHandler extends DefaultHandler {

    private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
    private ProvinceModel province;
    private CityModel city;

    public List<ProvinceModel> getProvinceList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Without namespace processing the parser may pass an empty localName, so the qualified
        // name is used then.
        String tag = localName == null || localName.isEmpty() ? qName : localName;
        if ("province".equals(tag)) {
            province = new ProvinceModel(attributes.getValue("name"));
            provinceList.add(province);
        } else if ("city".equals(tag) && province != null) {
            city = new CityModel(attributes.getValue("name"));
            province.getCityList().add(city);
        } else if ("district".equals(tag) && city != null) {
            // A missing name or zipcode attribute is stored as null.
            city.getDistrictList().add(new DistrictModel(attributes.getValue("name"), attributes.getValue("zipcode")));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tag = localName == null || localName.isEmpty() ? qName : localName;
        if ("province".equals(tag)) {
            // Clearing on close stops later elements from attaching to a parent that has already
            // ended.
            province = null;
        } else if ("city".equals(tag)) {
            city = null;
        }
    }
}
