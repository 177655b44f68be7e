/*
 * Shows and edits the user's single delivery address. On creation it builds province, city and
 * district wheels from an XML asset, requests the stored address and shows it read-only. A first
 * tap on tv_edit_save unlocks the fields; a second tap validates them, posts the update and locks
 * them again on success. The wheel selection lives in currentProvince, currentCity and
 * currentDistrict. confirmArea copies it into tv_pcd's tag, which is the value sent to the server,
 * while the visible text is only its formatted form.
 */
package com.telvivia.eask.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.util.AddressFormatter;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PhoneValidator;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.wheel.widget.OnWheelChangedListener;
import com.telvivia.eask.wheel.widget.WheelView;
import com.telvivia.eask.wheel.widget.adapter.WheelArrayAdapter;
import com.telvivia.eask.wheel.widget.model.CityModel;
import com.telvivia.eask.wheel.widget.model.DistrictModel;
import com.telvivia.eask.wheel.widget.model.ProvinceModel;
import com.telvivia.eask.wheel.widget.parser.AreaXmlHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Acts as its own click and wheel-change listener, so onClick and onChanged each branch on which
 * view raised the event.
 */
public class EditUserAddressActivity extends BaseActivity implements
        View.OnClickListener, OnWheelChangedListener {

    @Bind(R.id.et_name)
    EditText et_name;

    @Bind(R.id.et_mobile)
    EditText et_mobile;

    @Bind(R.id.tv_pcd)
    TextView tv_pcd;

    @Bind(R.id.et_address)
    EditText et_address;

    @Bind(R.id.ll_area_wheel)
    LinearLayout ll_area_wheel;

    @Bind(R.id.tv_edit_save)
    TextView tv_edit_save;


    /**
     * 所有省
     */
    protected String[] provinceNames;

    /**
     * 当前省的名称
     */
    protected String currentProvince;

    /**
     * 当前市的名称
     */
    protected String currentCity;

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
    protected Map<String, String> districtCodes = new HashMap<String, String>();

    /**
     * 当前区的名称
     */
    protected String currentDistrict = "";
    /**
     * Set from districtCodes whenever the district wheel moves, and to the first district's code
     * after parsing.
     */
    protected String currentDistrictCode = "";

    /**
     * 省wheel
     */
    private WheelView provinceWheel;

    /**
     * 市wheel
     */
    private WheelView cityWheel;
    /**
     * 区wheel
     */
    private WheelView districtWheel;

    private TextView okButton;

    private int wheelPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_address);
        setupTranslucentStatusBar();
        // Binding must follow setContentView and come before initAreaData, which looks up the
        // wheels inside ll_area_wheel.
        ButterKnife.bind(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                initAreaData();
            }
        }).run();
        loadAddress();
        // The page opens in view mode, with every field disabled and greyed (black666);
        // saveAddress switches them to enabled black333.
        et_name.setEnabled(false);
        et_name.setTextColor(getResources().getColor(R.color.black666));
        et_mobile.setEnabled(false);
        et_mobile.setTextColor(getResources().getColor(R.color.black666));
        et_address.setEnabled(false);
        et_address.setTextColor(getResources().getColor(R.color.black666));
        tv_pcd.setEnabled(false);
        tv_pcd.setTextColor(getResources().getColor(R.color.black666));
    }

    /**
     * Requests the saved address. On a response that checkResponse accepts (returns 0), the object
     * under key "l" supplies name, mobile, address and pcd. The raw pcd string goes into tv_pcd's
     * tag so an unchanged area can be re-sent by saveAddress, and only its formatted form is
     * shown. If "l" is missing, the fields keep their current contents.
     */
    private void loadAddress() {
        OkHttpUtils//
                .post()//
                .url("http://mobileapi.example/eask/User?fn=addressShow")//
                .build()//
                .execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only shows a toast, and the fields stay empty.
                        ToastUtil.showToast("网络请求失败，请检查网络");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    public void handleResponse(JSONObject response, int id) {
                        Logger.logDebugValue("User?fn=addressShow", response);
                        if (ResponseUtil.checkResponse(EditUserAddressActivity.this, response) == 0) {
                            JSONObject jsonObject = JsonUtil.optJSONObject(response, "l");
                            if (jsonObject != null) {
                                String province_city_district = JsonUtil.optString(jsonObject, "pcd");
                                tv_pcd.setTag(province_city_district);
                                tv_pcd.setText(AddressFormatter.formatFullAddress(province_city_district));
                                et_name.setText(JsonUtil.optString(jsonObject, "name"));
                                et_address.setText(JsonUtil.optString(jsonObject, "address"));
                                et_mobile.setText(JsonUtil.optString(jsonObject, "mobile"));
                            }
                        }
                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.tv_pcd, R.id.tv_cancel, R.id.tv_ok, R.id.tv_edit_save})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit_save:
                saveAddress();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_pcd:
                hideKeyboard();
                // The displayed area text is split on single spaces. Only an exact three-part
                // result preselects the wheels; for example, "A B C" gives province A, city B and
                // district C. Any other text opens the panel at the wheels' current position.
                String[] s = tv_pcd.getText().toString().split(" ");
                if (s.length == 3) {
                    selectArea(s[0], s[1], s[2]);
                }
                ll_area_wheel.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancel:
                // Cancel only hides the panel, so tv_pcd's tag and text keep the last confirmed
                // area.
                ll_area_wheel.setVisibility(View.GONE);
                break;
            case R.id.tv_ok:
                confirmArea();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back arrow also arrives here, so it too hides the keyboard, finishes and plays the
        // slide-out animation.
        super.onBackPressed();
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * The button label drives the mode. While it reads 编辑, a tap only unlocks the four fields and
     * relabels the button 保存. Any other label means save mode, so the current values are validated
     * and sent.
     */
    private void saveAddress() {
        if ("编辑".equals(tv_edit_save.getText().toString())) {
            tv_edit_save.setText("保存");
            et_name.setEnabled(true);
            et_name.setTextColor(getResources().getColor(R.color.black333));
            et_mobile.setEnabled(true);
            et_mobile.setTextColor(getResources().getColor(R.color.black333));
            et_address.setEnabled(true);
            et_address.setTextColor(getResources().getColor(R.color.black333));
            tv_pcd.setEnabled(true);
            tv_pcd.setTextColor(getResources().getColor(R.color.black333));
            return;
        }
        //保存

        String a = et_address.getText().toString();
        String m = et_mobile.getText().toString();
        String n = et_name.getText().toString();
        Object p = tv_pcd.getTag();
        // Checks run in this order and stop at the first failure with a toast: name, mobile
        // present, mobile format per PhoneValidator, area tag, detail address. For example, an
        // empty name together with a bad mobile reports only the name.
        if (n.isEmpty()) {
            ToastUtil.showToast("请输入收货人");
            return;
        }
        if (m.isEmpty()) {
            ToastUtil.showToast("请输入手机号码");
            return;
        }
        if (!PhoneValidator.isPhoneNumber(m)) {
            ToastUtil.showToast("请输入正确的手机号码");
            return;
        }
        // The area is read from the tag rather than the visible text, so only loadAddress or
        // confirmArea can have set it.
        if (null == p || p.toString().isEmpty()) {
            ToastUtil.showToast("请选择地区");
            return;
        }
        if (a.isEmpty()) {
            ToastUtil.showToast("请输入详细地址");
            return;
        }
        p = p.toString();
        ll_area_wheel.setVisibility(View.GONE);
        hideKeyboard();
        OkHttpUtils//
                .post()//
                .url("http://mobileapi.example/eask/User?fn=addressUpdate")//
                .addParams("a", a)//
                .addParams("m", m)//
                .addParams("n", n)//
                .addParams("p", p.toString())//
                .build()//
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    public void handleResponse(JSONObject response, int id) {
                        // Success returns the page to view mode and relabels the button 编辑. A
                        // rejected response shows the server's "error" text and leaves the fields
                        // editable for another try.
                        if (ResponseUtil.checkResponse(EditUserAddressActivity.this, response) == 0) {
                            ToastUtil.showToast("保存成功");
                            tv_edit_save.setText("编辑");
                            et_name.setEnabled(false);
                            et_name.setTextColor(getResources().getColor(R.color.black666));
                            et_mobile.setEnabled(false);
                            et_mobile.setTextColor(getResources().getColor(R.color.black666));
                            et_address.setEnabled(false);
                            et_address.setTextColor(getResources().getColor(R.color.black666));
                            tv_pcd.setEnabled(false);
                            tv_pcd.setTextColor(getResources().getColor(R.color.black666));
                        } else {
                            ToastUtil.showToast(JsonUtil.optString(response, "error"));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast("保存地址失败");
                    }
                });
    }

    public void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard closes whichever field holds focus;
        // a missing service is simply skipped.
        final InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null) {
            manager.hideSoftInputFromWindow(
                    getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void initAreaData() {
        // The wheels must be found before listeners are attached or adapters filled, since both
        // steps dereference them.
        bindWheelViews(ll_area_wheel);

        setupWheelListeners();
        setupWheels();
    }

    private void bindWheelViews(View view) {
        provinceWheel = (WheelView) view.findViewById(R.id.id_province);
        cityWheel = (WheelView) view.findViewById(R.id.id_city);
        districtWheel = (WheelView) view.findViewById(R.id.id_district);
        okButton = (TextView) view.findViewById(R.id.tv_ok);
    }

    private void setupWheelListeners() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * 加载滚轮数据
     */
    private void setupWheels() {
        // Parsing runs first because provinceNames feeds the province adapter. The update calls
        // then fill the city and district wheels for the selected province, in that order.
        parseProvinceData();
        provinceWheel.setViewAdapter(new WheelArrayAdapter<String>(this,
                provinceNames));
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        updateCityWheel();
        updateDistrictWheel();
    }

    /**
     * 解析省市区的XML数据
     */

    protected void parseProvinceData() {
        // Reads province_data.xml with a SAX handler and flattens the tree into three lookups:
        // province to city names, city to district names, and district to code. The first
        // province, city and district become the initial selection. Any exception is caught and
        // printed, and the maps keep whatever was filled before it.
        AssetManager am = getAssets();
        try {
            InputStream input = am.open("province_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            AreaXmlHandler handler = new AreaXmlHandler();
            parser.parse(input, handler);
            input.close();
            // Parsed data
            List<ProvinceModel> provinceList = handler.getProvinceList();
            if (provinceList != null && !provinceList.isEmpty()) {
                // 第一个省
                currentProvince = provinceList.get(0).getName();
                // 第一个城市
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    currentCity = cityList.get(0).getName();
                    // 第一个区/县
                    List<DistrictModel> districtList = cityList.get(0)
                            .getDistrictList();
                    currentDistrict = districtList.get(0).getName();
                    Logger.logDebug("mCurrentDistrictName",
                            currentDistrict);
                    currentDistrictCode = districtList.get(0).getCode();
                }
            }
            provinceNames = new String[provinceList.size()];
            // 遍历所有省的数据
            for (int i = 0; i < provinceList.size(); i++) {
                provinceNames[i] = provinceList.get(i).getName();
                List<CityModel> cityList = provinceList.get(i).getCityList();

                String[] cityNames = new String[cityList.size()];
                // 遍历省下面的所有市的数据
                for (int j = 0; j < cityList.size(); j++) {
                    cityNames[j] = cityList.get(j).getName();
                    List<DistrictModel> districtList = cityList.get(j)
                            .getDistrictList();
                    String[] distrinctNameArray = new String[districtList.size()];
                    DistrictModel[] distrinctArray = new DistrictModel[districtList
                            .size()];
                    // 遍历市下面所有区/县的数据
                    for (int k = 0; k < districtList.size(); k++) {
                        // 区/县对应的编码，保存到districtCodes

                        DistrictModel districtModel = new DistrictModel(
                                districtList.get(k).getName(), districtList
                                .get(k).getCode());
                        // The maps are keyed by name alone, so a name seen again later replaces
                        // the earlier value.
                        districtCodes.put(districtList.get(k).getName(),
                                districtList.get(k).getCode());
                        distrinctArray[k] = districtModel;
                        distrinctNameArray[k] = districtModel.getName();
                    }
                    // 市-区/县的数据，保存到districtMap
                    districtMap.put(cityNames[j], distrinctNameArray);
                }
                // 省-市的数据，保存到cityMap
                cityMap.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCityWheel() {
        // Reads the province index and looks up its cities, using a single empty entry when there
        // are none. It then resets the city wheel to row 0 and cascades to the district wheel. For
        // example, moving to index 2 selects provinceNames[2] and that province's first city.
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
        // The city is re-read from cityMap at the wheel's index, so it matches what the wheel
        // shows. The district wheel and currentDistrict are then reset to the first entry, or to a
        // single empty entry when there are none.
        int pCurrent = cityWheel.getCurrentItem();
        currentCity = cityMap.get(currentProvince)[pCurrent];
        String[] areas = districtMap.get(currentCity);

        if (areas == null) {
            areas = new String[]{""};
        }
        if (areas.length > 0) {
            currentDistrict = areas[0];
        }
        districtWheel.setViewAdapter(new WheelArrayAdapter<String>(this, areas));
        districtWheel.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changes only cascade downward. A province change rebuilds city and district, a city
        // change rebuilds district, and a district change just records name and code from
        // newValue.
        if (wheel == provinceWheel) {
            updateCityWheel();
        } else if (wheel == cityWheel) {
            updateDistrictWheel();
        } else if (wheel == districtWheel) {
            currentDistrict = districtMap.get(currentCity)[newValue];
            currentDistrictCode = districtCodes.get(currentDistrict);
        }
    }

    private void confirmArea() {
        // The tag keeps the raw '#'-joined triple that saveAddress sends; for example, A, B and C
        // give "A#B#C".
        String p_c_d = currentProvince + "#" + currentCity + "#" + currentDistrict;
        tv_pcd.setTag(p_c_d);
        tv_pcd.setText(AddressFormatter.formatFullAddress(p_c_d));
        ll_area_wheel.setVisibility(View.GONE);
    }

    private void selectArea(String province, String city, String district) {
        // Linear search by name. When the province is not found, i ends equal to
        // provinceNames.length and the wheels are left unchanged.
        int i = 0;
        for (; i < provinceNames.length; i++) {
            if (province.equals(provinceNames[i])) {
                break;
            }
        }
        if (i != provinceNames.length) {
            provinceWheel.setCurrentItem(i);
            updateCityWheel();
            // updateCityWheel has just reset the city wheel to row 0. A matching city row is
            // selected next and its districts rebuilt; an unmatched city leaves the first city
            // selected.
            String[] cities = cityMap.get(province);
            if (null != cities) {
                for (i = 0; i < cities.length; i++) {
                    if (city.equals(cities[i])) {
                        cityWheel.setCurrentItem(i);
                        updateDistrictWheel();
                        String[] districts = districtMap.get(currentCity);
                        if (null != districts) {
                            for (int j = 0; j < districts.length; j++) {
                                // With repeated district names the last matching row wins, and no
                                // match leaves row 0.
                                if (district.equals(districts[j]))
                                    districtWheel.setCurrentItem(j);
                            }
                        }
                        return;
                    }
                }
            }
        }
    }
}
