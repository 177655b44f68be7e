/*
 * Shows a weather detail screen built from the weather JSON cached by WeatherCache. onCreate binds
 * the views and fills in the city and the weekday. It then splits the cached hourly forecast into
 * entries, marks the entry that covers the current hour as now and copies it to the top banner. It
 * also fills four index/comment text pairs. The back arrow and the system back key both close the
 * screen with the same slide-out animation.
 */
package com.telvivia.eask.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.WeatherCache;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.TouchAreaUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 *  天气详细
 */
public class WeatherDetailActivity extends BaseActivity {

    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.iv_weather_top)
    ImageView ivWeatherTop;
    @Bind(R.id.tv_weather_top)
    TextView tvWeatherTop;
    @Bind(R.id.tv_city)
    TextView tvCity;
    @Bind(R.id.tv_week)
    TextView tvWeek;
    @Bind(R.id.ll_hours_weather)
    LinearLayout llHoursWeather;
    @Bind(R.id.tv_cyzs)
    TextView tvCyzs;
    @Bind(R.id.tv_cyzs_txt)
    TextView tvCyzsTxt;
    @Bind(R.id.tv_gmzs)
    TextView tvGmzs;
    @Bind(R.id.tv_gmzs_txt)
    TextView tvGmzsTxt;
    @Bind(R.id.tv_kqzs)
    TextView tvKqzs;
    @Bind(R.id.tv_kqzs_txt)
    TextView tvKqzsTxt;
    @Bind(R.id.tv_guomzs)
    TextView tvGuomzs;
    @Bind(R.id.tv_guomzs_txt)
    TextView tvGuomzsTxt;

    public SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_detail);
        setupTranslucentStatusBar();

        // Mode 0 is Context.MODE_PRIVATE; the field is assigned here and not read elsewhere in
        // this class.
        preferences = getSharedPreferences("eask", 0);

        // Must follow setContentView; until this call every @Bind field is null and the lines
        // below would fail.
        ButterKnife.bind(this);

        TouchAreaUtil.expandTouchArea(iv_back,this,30);

        tvCity.setText(UserSession.defaultCity);

        // The pattern "EEEE" gives the full weekday name of today in the device's default locale.
        tvWeek.setText(PregnancyDateUtils.formatDate(new Date(), "EEEE"));

        String json = WeatherCache.getWeatherJson(this);

        Logger.logDebug(this, "weather detail ->" + json);

        if (!json.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Field "c" holds entries separated by '#'. Each entry is split on '$' into a time
                // key, an icon code and a weather text. The key begins with a yyyyMMddHH stamp, so
                // it sorts as a string in time order against nowTimeKey.
                String hoursWeatherString = JsonUtils.getString(jsonObject, "c");
                String[] hoursWeather = hoursWeatherString.split("#");
                String nowTimeKey = PregnancyDateUtils.formatDate(new Date().getTime(), "yyyyMMddHH");
                // 查找当前时间段
                int nowTimePosition = -1;
                // Picks the last entry whose key is not after now. For keys at hours 08, 11 and 14
                // of today with now at hour 12, entry 0 is skipped because entry 1 is also not
                // after now. Entry 1 is chosen because entry 2 is after now. If no entry is ever
                // reached, the existing -1 fallback applies.
                for (int i = 0; i < hoursWeather.length; i++) {
                    if (nowTimeKey.compareTo(hoursWeather[i].substring(
                            0, hoursWeather[i].indexOf("$"))) >= 0) {
                        if (i + 1 < hoursWeather.length && nowTimeKey.compareTo(hoursWeather[i + 1].substring(
                                0, hoursWeather[i + 1].indexOf("$"))) >= 0) {

                        } else {
                            nowTimePosition = i;
                            break;
                        }
                    }
                }
                // -1 means now is earlier than every entry, so the first (nearest) entry is marked
                // as now instead.
                if (nowTimePosition == -1) {
                    nowTimePosition = 0;
                }

                for (int i = 0; i < hoursWeather.length; i++) {
                    String[] strings = hoursWeather[i].split("\\$");
                    // Inflating with llHoursWeather as root attaches the new item to it. The item
                    // just added is therefore the last child, which the next line reads back.
                    LayoutInflater.from(this).inflate(R.layout.item_weather_one, llHoursWeather);
                    View viewWeather = llHoursWeather.getChildAt(llHoursWeather.getChildCount() - 1);
                    ImageView iv_weather = (ImageView) viewWeather.findViewById(R.id.iv_weather);
                    iv_weather.setImageDrawable(getResources().getDrawable(WeatherCache.getWeatherIcon(Integer.parseInt(strings[1]))));

                    TextView tvWeather = (TextView) viewWeather.findViewById(R.id.tv_weather);
                    tvWeather.setText(strings[2]);

                    if (nowTimePosition == i) {
                        TextView tvTime = (TextView) viewWeather.findViewById(R.id.tv_time);
                        tvTime.setText("现在");
                        ivWeatherTop.setImageDrawable(getResources().getDrawable(WeatherCache.getWeatherIcon(Integer.parseInt(strings[1]))));
                        tvWeatherTop.setText(strings[2]);
                    } else {
                        // Characters 8–10 of the key are the HH part of yyyyMMddHH, so a key for
                        // hour 14 is shown as "14:00".
                        String time = strings[0].substring(8, 10);
                        TextView tvTime = (TextView) viewWeather.findViewById(R.id.tv_time);
                        tvTime.setText(time + ":00");
                        ((TextView) viewWeather.findViewById(R.id.tv_time)).setTextColor(Color.parseColor("#d4e5f9"));
                        ((TextView) viewWeather.findViewById(R.id.tv_weather)).setTextColor(Color.parseColor("#d4e5f9"));
                        ((ImageView) viewWeather.findViewById(R.id.iv_weather)).setAlpha(0.6f);
                    }
                }

                String fruitString = JsonUtils.getString(jsonObject, "ai");
                tvGuomzs.setText(fruitString);
                String fruitComment = JsonUtils.getString(jsonObject, "at");
                tvGuomzsTxt.setText(fruitComment);
                // 穿衣指数
                String dressIndex = JsonUtils.getString(jsonObject, "wi");
                String dressComment = JsonUtils.getString(jsonObject, "wt");
                tvCyzs.setText(dressIndex);
                tvCyzsTxt.setText(dressComment);
                // 感冒指数
                String coldIndex = JsonUtils.getString(jsonObject, "ci");
                tvGmzs.setText(coldIndex);
                String coldComment = JsonUtils.getString(jsonObject, "ct");
                tvGmzsTxt.setText(coldComment);
                // 空气指数
                String airIndex = JsonUtils.getString(jsonObject, "ri");
                tvKqzs.setText(airIndex);
                String airComment = JsonUtils.getString(jsonObject, "rt");
                tvKqzsTxt.setText(airComment);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The old name of JsonUtil.optString that this screen calls.
     */
    private static class JsonUtils {
        /**
         * Returns whatever JsonUtil.optString gives for the key, and the caller passes it straight
         * to setText.
         */
        static String getString(JSONObject json, String key) {
            return JsonUtil.optString(json, key);
        }
    }

    @OnClick(R.id.iv_back)
    public void onClick(){
        // The transition override is made right after finish so that the closing uses the
        // left/right slide instead of the default animation.
        finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity, so the same slide animation as the back arrow
        // is applied here too.
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }
}
