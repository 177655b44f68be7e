/*
 * Lets the user set their area either from a device location fix or by choosing province, city and
 * district on three linked wheels. onCreate starts Tencent location updates, fills the wheels from
 * the province_data.xml asset, and preselects the area stored in UserSession as
 * "province#city#district". Wheel changes cascade from province to city to district and keep
 * currentProvince, currentCity and currentDistrict in step. The OK button saves those names, while
 * a tap on the location text saves the located area. Both paths end in saveAreaRemote, which posts
 * the area, stores it locally and broadcasts on success.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.wheel.widget.OnWheelChangedListener;
import com.telvivia.eask.wheel.widget.WheelView;
import com.telvivia.eask.wheel.widget.adapter.WheelArrayAdapter;
import com.telvivia.eask.wheel.widget.model.CityModel;
import com.telvivia.eask.wheel.widget.model.DistrictModel;
import com.telvivia.eask.wheel.widget.model.ProvinceModel;
import com.telvivia.eask.wheel.widget.parser.AreaXmlHandler;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;

import org.json.JSONObject;

public class UpdateUserAreaActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener, TencentLocationListener {

    @Bind(R.id.ll_area_wheel)
    LinearLayout ll_area_wheel;
    /**
     * tvOk is found by id inside ll_area_wheel rather than bound, and it reaches onClick through
     * setOnClickListener(this).
     */
    private TextView tvOk;

    @Bind(R.id.tv_location)
    TextView tv_location;
    private TencentLocationManager locationManager;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    Handler handler = new Handler();

    /**
     * 所有省
     */
    protected String[] provinceNames;
    /**
     * key - 省 value - 市s
     */
    protected Map<String, String[]> cityMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区s
     */
    protected Map<String, String[]> districtMap = new HashMap<String, String[]>();

    /**
     * key - 区 values - 区编码
     */
    protected Map<String, String> districtCodeMap = new HashMap<String, String>();
    /**
     * 当前省的名称
     */
    protected String currentProvince;
    /**
     * 当前市的名称
     */
    protected String currentCity;
    /**
     * 当前区的名称
     */
    protected String currentDistrict = "";


    /**
     * 当前区的编码
     */
    protected String currentDistrictCode = "";

    private int retryCount = 0;

    /**
     * Asks for repeating updates every 5000 ms with this activity as the listener; they run until
     * the first successful fix or until onDestroy removes them.
     */
    public void startLocation(){
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(5000);
        request.setRequestLevel(3);
        locationManager.requestLocationUpdates(request, this);
    }

    /**
     * Set while a save request is pending so that saveAreaRemote ignores further taps; both
     * callbacks clear it.
     */
    private boolean isRequesting = false;

    /**
     * Becomes true only after a successful fix; until then a tap on the location text does
     * nothing.
     */
    private boolean isLocated = false;

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int errorCode, String reason) {
        // On a fix the text shows "province city district" separated by single spaces, which
        // useLocation later turns into the "#" form, and the wheels are moved to the same area.
        if (errorCode == 0) {
            UserSession.defaultCity = tencentLocation.getCity();
            String province = tencentLocation.getProvince();
            String district = tencentLocation.getDistrict();
            tv_location.setHint("");
            tv_location.setText(province + " " + UserSession.defaultCity + " " + district);

            selectArea(province, UserSession.defaultCity, district);

            String message = "定位成功：" + UserSession.defaultCity;
            Logger.logDebug(this, message);
            // The trailing "市" is removed only from UserSession.defaultCity, after the text and
            // the wheel selection have already used the full name; for example a city "X市" is
            // displayed as "X市" but stored as "X".
            if(UserSession.defaultCity.endsWith("市")){
                UserSession.defaultCity = UserSession.defaultCity.substring(0, UserSession.defaultCity.length() - 1);
            }
            isLocated = true;
            // Updates stop after the first success; a failure leaves them running so a later fix
            // can still succeed.
            locationManager.removeUpdates(this);
        } else {
            String message = "定位失败: " + reason;
            tv_location.setText("");
            tv_location.setHint("定位失败");
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {
        // A status value of 2 brings up the permission-disabled toast; all other status updates
        // are ignored.
        if (i == 2) {
            Toast.makeText(this, "定位权限被禁用!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_area);
        setupTranslucentStatusBar();
        ButterKnife.bind(this);

        locationManager = TencentLocationManager.getInstance(this);
        locationManager.setCoordinateType(1);
        startLocation();
        tv_location.setText("正在定位...");

        setupWheels();

        // The saved area is applied only when it splits into exactly three "#" parts; anything
        // else leaves the wheels on their first entries.
        if (!UserSession.area.isEmpty()) {
            String[] areas = UserSession.area.split("#");
            if (areas.length == 3) {
                selectArea(areas[0], areas[1], areas[2]);
            }
        }
    }

    /**
     * The wheel views are looked up first, because the listener and adapter steps both use them.
     */
    private void setupWheels() {
        bindWheelViews(ll_area_wheel);
        setWheelListeners();
        setupWheelAdapters();
    }

    private void bindWheelViews(View view) {
        provinceWheel = (WheelView) view.findViewById(R.id.id_province);
        cityWheel = (WheelView) view.findViewById(R.id.id_city);
        districtWheel = (WheelView) view.findViewById(R.id.id_district);
        tvOk = (TextView) view.findViewById(R.id.tv_ok);
    }

    private void setWheelListeners() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * loadAreaData must fill provinceNames and the maps before the province adapter and the
     * cascading updates read them.
     */
    private void setupWheelAdapters() {
        loadAreaData();

        provinceWheel.setViewAdapter(new WheelArrayAdapter<>(this, provinceNames));

        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);

        updateCityWheel();
        updateDistrictWheel();
    }

    /**
     * 解析assets文件夹中的 province_data.xml
     */
    protected void loadAreaData() {
        AssetManager asset = this.getAssets();

        InputStream input;
        try {
            input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            AreaXmlHandler handler = new AreaXmlHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceModel> provinceList = handler.getProvinceList();

            // The first province's first city and first district seed the current names and code;
            // updateCityWheel later overwrites them from the wheel positions.
            if (null != provinceList && !provinceList.isEmpty()) {
                // 省
                currentProvince = provinceList.get(0).getName();
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (null != cityList && !cityList.isEmpty()) {
                    // 市
                    currentCity = cityList.get(0).getName();
                    List<DistrictModel> districtList = cityList.get(0).getDistrictList();

                    currentDistrict = districtList.get(0).getName();
                    Logger.logDebug("mCurrentDistrictName", currentDistrict);

                    currentDistrictCode = districtList.get(0).getCode();
                }
            }
            // Flattens the parsed tree into lookup tables: province name to city names, city name
            // to district names, and district name to district code. Cities and districts are
            // keyed by name alone, so a name repeated under another parent overwrites the earlier
            // entry; for example, two cities both called "Y" leave districtMap holding the second
            // city's list.
            provinceNames = new String[provinceList.size()];
            // 根据省的List集合,遍历循环出里面的数据
            for (int i = 0; i < provinceList.size(); i++) {
                // 遍历省,依次取出二级list,保存省名称和二级list
                provinceNames[i] = provinceList.get(i).getName();
                // 遍历市的List，取出市名字的数组，及三级
                List<CityModel> cityList = provinceList.get(i).getCityList();

                String[] cityNames = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    // a city name
                    cityNames[j] = cityList.get(j).getName();

                    List<DistrictModel> districtList = cityList.get(j).getDistrictList();
                    String[] distrinctNameArray = new String[districtList.size()];
                    DistrictModel[] districtArray = new DistrictModel[districtList.size()];

                    // a city's districts
                    for (int k = 0; k < districtList.size(); k++) {
                        DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getCode());

                        districtCodeMap.put(districtList.get(k).getName(), districtList.get(k).getCode());

                        districtArray[k] = districtModel;
                        distrinctNameArray[k] = districtModel.getName();
                    }
                    // put its districts to district map
                    districtMap.put(cityNames[j], distrinctNameArray);
                }
                // city map.
                cityMap.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {

            // A parse or IO failure is only printed, and the maps keep whatever was filled before
            // it.
            e.printStackTrace();
        }
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCityWheel() {
        // Takes the cities of the province at the wheel's position, or a single empty entry when
        // there are none. It resets the city wheel to its first item and then refreshes districts,
        // so a province change always lands on the first city and the first district.
        int pCurrent = provinceWheel.getCurrentItem();
        currentProvince = provinceNames[pCurrent];
        String[] cities = cityMap.get(currentProvince);
        if (cities == null) {
            cities = new String[]{""};
        }
        if (cities.length > 0) {
            currentCity = cities[0];
        }

        cityWheel.setViewAdapter(new WheelArrayAdapter<String>(this, cities));
        cityWheel.setCurrentItem(0);
        updateDistrictWheel();
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateDistrictWheel() {
        // Indexes cityMap by currentProvince with the city wheel's position, so updateCityWheel
        // must have set currentProvince first. currentDistrict becomes the first district, and a
        // city with no districts shows one empty entry.
        int pCurrent = cityWheel.getCurrentItem();
        currentCity = cityMap.get(currentProvince)[pCurrent];
        String[] districtNames = districtMap.get(currentCity);
        if (districtNames == null) {
            districtNames = new String[]{""};
        }
        if (districtNames.length > 0) {
            currentDistrict = districtNames[0];
        }

        districtWheel.setViewAdapter(new WheelArrayAdapter<>(this, districtNames));
        districtWheel.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        // Each wheel change refreshes only the wheels below it; a district change looks up both
        // the district name and its code in the maps.
        if (wheel == provinceWheel) {
            updateCityWheel();
        } else if (wheel == cityWheel) {

            updateDistrictWheel();
        } else if (wheel == districtWheel) {
            // 区域
            currentDistrict = districtMap.get(currentCity)[newValue];
            // 区编码
            currentDistrictCode = districtCodeMap.get(currentDistrict);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener here also stops updates when no fix ever arrived.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    @OnClick({R.id.iv_back, R.id.tv_location})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.tv_ok:
                saveArea();
                break;
            case R.id.tv_location:
                useLocation();
                break;
        }
    }

    /**
     * Saves the located area by turning the displayed "province city district" text into
     * "province#city#district"; it does nothing before a successful fix.
     */
    private void useLocation() {
        if (!isLocated) {
            return;
        }
        String area = tv_location.getText().toString().replace(" ", "#");
        Logger.logDebug(this, area);
        saveAreaRemote(area);
    }

    /**
     * Uses the names the wheels last reported, in the same "#" form that UserSession.area is split
     * by.
     */
    private void saveArea() {
        String area = currentProvince + "#" + currentCity + "#" + currentDistrict;
        Logger.logDebug(this, area);
        saveAreaRemote(area);
    }

    /**
     * Moves the wheels to the given names. It finds the province index, cascades to that
     * province's cities, then selects the matching city and district. When a name is not found,
     * the search stops at that level and the lower wheels stay on their first entries; for
     * example, a known province with an unknown city leaves both city and district at index 0.
     */
    private void selectArea(String province, String city, String district) {
        int currrentPos = -1;
        for (int i = 0; i < provinceNames.length; i++) {
            if (province.equals(provinceNames[i])) {
                currrentPos = i;
                break;
            }
        }
        if (currrentPos != -1) {
            provinceWheel.setCurrentItem(currrentPos);
            // updateCityWheel resets city and district to index 0 before the named city is
            // searched for.
            updateCityWheel();

            String[] cities = cityMap.get(province);
            if (cities != null) {
                for (int i = 0; i < cities.length; i++) {
                    if (city.equals(cities[i])) {
                        cityWheel.setCurrentItem(i);
                        updateDistrictWheel();

                        String[] districtNames = districtMap.get(currentCity);
                        if (districtNames != null) {
                            for (int j = 0; j < districtNames.length; j++) {
                                if (district.equals(districtNames[j])) {
                                    districtWheel.setCurrentItem(j);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 保存用户的地区
     *
     * @param area
     */
    private void saveAreaRemote(final String area) {

        Logger.logDebug("requestApiUpdateArea", area);

        // A second save while one is pending is dropped without any message.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        LoadingPopup.showLoading(this);
        OkHttpUtils.post()
                .url("http://mobileapi.service.example/eask/User?fn=marea")
                .addParams("a", area)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadingPopup.dismissLoading(UpdateUserAreaActivity.this);
                        isRequesting = false;
                        // A network error also releases the guard and leaves the screen open.
                        ToastUtil.showToast(UpdateUserAreaActivity.this, "保存失败，请检查网络");
                    }

                    public void handleResponse(JSONObject jsonObject, int id) {
                        isRequesting = false;
                        // The guard is cleared and the popup dismissed before errno is checked, so
                        // a rejected save can be retried.
                        LoadingPopup.dismissLoading(UpdateUserAreaActivity.this);
                        int errno = ResponseUtil.checkResponse(UpdateUserAreaActivity.this, jsonObject);
                        if (errno == 0) {
                            Logger.logDebugValue(this, jsonObject);
                            UserSession.saveArea(UpdateUserAreaActivity.this, area);
                            // Only after a successful save is the area stored locally and the
                            // UPDATE_AREA broadcast sent, and then the screen closes.
                            sendBroadcast(new Intent("com.telvivia.mamiso.UPDATE_AREA"));
                            goBack();
                        } else {
                            ToastUtil.showToast(UpdateUserAreaActivity.this, JsonUtil.optString(jsonObject, "error"));
                        }
                    }
                });
    }
}
