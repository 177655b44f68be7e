/*
 * Shows a tools menu made of a listen-entry label, titled by the user's stage code, and two grids
 * of tool cells, four per row. The yunqi grid always starts with two local entries, a due-date
 * calculator and a fetal-movement counter. Both grids are then filled from a POST for the server's
 * tool list, whose items are sorted into yunqiTools or yuerTools by their "p" code. renderTools
 * draws the grids once before the request and again after it succeeds or fails. Tapping a server
 * tool opens its URL in ViewSourcePageActivity with the user's type and baby date appended, and
 * reports the tool's id back to the server.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.mp3.FloatPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolsActivity extends BaseActivity {

    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.tv_ting)
    TextView tv_ting;
    @Bind(R.id.ll_yuer_main)
    LinearLayout ll_yuer_main;
    @Bind(R.id.ll_yuer_tools)
    LinearLayout ll_yuer_tools;
    @Bind(R.id.ll_yunqi_main)
    LinearLayout ll_yunqi_main;
    @Bind(R.id.ll_yunqi_tools)
    LinearLayout ll_yunqi_tools;
    @Bind(R.id.ll_tool_normal)
    LinearLayout ll_tool_normal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        setupTranslucentStatusBar();
        ButterKnife.bind(this);
        String title = "宝宝电台";
        // The stage code chooses both the title and FloatPlayer.unusedIndex: 1–3 give 0, 4–5 give
        // 1, 6 gives 2 and 7 gives 4. Any other code keeps the default title and leaves the index
        // unchanged.
        int stage = PregnancyDateUtils.getStageCode(UserSession.userType, UserSession.babyBirth);
        switch (stage){
            case 6:
                FloatPlayer.unusedIndex = 2;
                title = "听儿歌";
                break;
            case 4:
            case 5:
                FloatPlayer.unusedIndex = 1;
                title = "睡前听听";
                break;
            case 7:
                FloatPlayer.unusedIndex = 4;
                title = "听故事";
                break;
            case 1:
            case 2:
            case 3:
                FloatPlayer.unusedIndex = 0;
                title = "胎教音乐";
                break;
            default:

        }
        tv_ting.setText(title);
        fetchTools();
    }

    /**
     * Tool lists shared by fetchTools and renderTools, held as raw JSON objects. Both lists are
     * cleared at the start of a fetch.
     */
    List<JSONObject> yunqiTools = new ArrayList<>();
    List<JSONObject> yuerTools = new ArrayList<>();

    private void fetchTools() {
        // The two local entries are marked only by "i" values -1 and -2, which renderTools draws
        // with bundled icons and handlers. put is wrapped in a try block because JSONObject.put
        // declares JSONException.
        yunqiTools.clear();
        try {
            JSONObject tool0 = new JSONObject();
            tool0.put("i", -1);
            yunqiTools.add(tool0);
            JSONObject tool1 = new JSONObject();
            tool1.put("i", -2);
            yunqiTools.add(tool1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        yuerTools.clear();
        // Rendering before the request shows the two local tools right away, even if the request
        // never returns.
        renderTools();
        OkHttpUtils.post().url("http://api.service.example/eask/Index?fn=tool").build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseToolResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the grids are redrawn from whatever the lists already hold, so the
                // local tools remain visible.
                renderTools();
            }

            public void parseToolResponse(JSONObject json, int id) {
                Logger.logDebugValue("Index?fn=tool", json);
                // Each "tl" item goes to yuerTools when "p" is 1–3 and to yunqiTools, after the
                // two local entries, when "p" is 4–6; other codes are dropped. A malformed item is
                // skipped by its own catch without stopping the loop.
                JSONArray listArray = JsonUtil.optJSONArray(json, "tl");
                for (int i = 0; i < listArray.length(); i++) {
                    try {
                        JSONObject item = listArray.getJSONObject(i);
                        int period = JsonUtil.optInt(item, "p");
                        switch (period) {
                            case 1:
                            case 2:
                            case 3:
                                yuerTools.add(item);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                yunqiTools.add(item);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                renderTools();
            }
        });
    }

    /**
     * Lays each list out as rows of four fixed-width cells. The isFinishing check stops a late
     * network callback from building views for a closing screen.
     */
    private void renderTools() {
        if (isFinishing()) {
            return;
        }
        int paddingDp = 20;
        int sw = DensityUtil.getScreenWidth(this);
        int paddingPx = DensityUtil.dpToPx(paddingDp); //总计20的左右边距
        // Cell width is the screen width minus the 20 dp margin in pixels, split four ways; with
        // 1080 and 60 px, w = (1080 - 60) / 4 = 255. A single LayoutParams instance carries that
        // width for every cell.
        int w = (sw - paddingPx) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = w;
        int ts = yunqiTools.size();
        // A section is shown and its old rows removed only when its list is non-empty; an empty
        // list leaves the section as it was.
        if (ts > 0) {
            ll_yunqi_main.setVisibility(View.VISIBLE);
            ll_yunqi_tools.removeAllViews();
            // The outer loop starts a new row every four items and the inner loop fills it,
            // breaking at the end of the list; for example, 6 items give a row for 0–3 and a row
            // for 4–5.
            for (int i = 0; i < ts; i += 4) {
                LinearLayout main2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tool_line, ll_yunqi_tools, false);
                for (int j = 0; j < 4; j++) {
                    int p = i + j;
                    if (p >= ts) {
                        break;
                    } else {
                        JSONObject obj = yunqiTools.get(p);
                        int id = JsonUtil.optInt(obj, "i");
                        // -1 opens the due-date calculator and -2 the counter; both use bundled
                        // drawables rather than server fields.
                        if (id == -1) {
                            LinearLayout main3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tool_one, main2, false);
                            main3.setLayoutParams(params);
                            ImageView iv = (ImageView) main3.findViewById(R.id.iv);
                            TextView tv = (TextView) main3.findViewById(R.id.tv);
                            tv.setText("预产期计算器");
                            Glide.with(this).load(Integer.valueOf(R.drawable.jisuanqi)).error(R.drawable.icon_more).into(iv);
                            main3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openPregnantCalc();
                                }
                            });
                            main2.addView(main3);
                        } else if (id == -2) {
                            LinearLayout main3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tool_one, main2, false);
                            main3.setLayoutParams(params);
                            ImageView iv = (ImageView) main3.findViewById(R.id.iv);
                            TextView tv = (TextView) main3.findViewById(R.id.tv);
                            tv.setText("数胎动");
                            Glide.with(this).load(Integer.valueOf(R.drawable.shutaidong)).error(R.drawable.icon_more).into(iv);
                            main3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openTaiDongCalc();
                                }
                            });
                            main2.addView(main3);
                        } else {
                            // Server items supply the URL in "u", the label in "n" and the logo
                            // path in "l"; the id is copied to a final local so that the click
                            // listener can capture it.
                            final String url = JsonUtil.optString(obj, "u");
                            final String name = JsonUtil.optString(obj, "n");
                            final int finalId = id;
                            String logo = JsonUtil.optString(obj, "l");
                            LinearLayout main3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tool_one, main2, false);
                            main3.setLayoutParams(params);
                            ImageView iv = (ImageView) main3.findViewById(R.id.iv);
                            TextView tv = (TextView) main3.findViewById(R.id.tv);
                            tv.setText(name);
                            // The icon address joins the file host, the logo path and "_big.webp";
                            // Glide shows icon_more if loading fails.
                            String iconUrl = "http://files.service.example/" + logo + "_big.webp";
                            Glide.with(this).load(iconUrl).error(R.drawable.icon_more).into(iv);
                            main3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openToolPage(name, url, finalId);
                                }
                            });
                            main2.addView(main3);
                        }
                    }
                }
                ll_yunqi_tools.addView(main2);
            }
        }
        ts = yuerTools.size();
        if (ts > 0) {
            ll_yuer_main.setVisibility(View.VISIBLE);
            ll_yuer_tools.removeAllViews();
            for (int i = 0; i < ts; i += 4) {
                // The yuer grid has no local entries, so every cell is built from server fields in
                // the same way as the server cells of the yunqi grid.
                LinearLayout main2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tool_line, ll_yuer_tools, false);
                for (int j = 0; j < 4; j++) {
                    int p = i + j;
                    if (p >= ts) {
                        break;
                    } else {
                        JSONObject obj = yuerTools.get(p);
                        int id = JsonUtil.optInt(obj, "i");
                        final String url = JsonUtil.optString(obj, "u");
                        final String name = JsonUtil.optString(obj, "n");
                        final int finalId = id;
                        String logo = JsonUtil.optString(obj, "l");
                        LinearLayout main3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tool_one, main2, false);
                        main3.setLayoutParams(params);
                        ImageView iv = (ImageView) main3.findViewById(R.id.iv);
                        TextView tv = (TextView) main3.findViewById(R.id.tv);
                        tv.setText(name);
                        String iconUrl = "http://files.service.example/" + logo + "_big.webp";
                        Glide.with(this).load(iconUrl).error(R.drawable.icon_more).into(iv);
                        main3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openToolPage(name, url, finalId);
                            }
                        });
                        main2.addView(main3);
                        if (p >= ts) {
                            break;
                        }
                    }
                }
                ll_yuer_tools.addView(main2);
            }
        }

    }

    private void openTaiDongCalc() {
        startActivity(new Intent(ToolsActivity.this, TaiDongCalcActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void openToolPage(String name, String url, int id) {
        // When url is null, no page opens and no usage is reported.
        if (url == null) {
            return;
        }
        // The user type and baby date are appended as s and d, joined with "?" when the URL has no
        // query yet and with "&" otherwise: "a.html" becomes "a.html?s=…&d=…", and "a.html?x=1"
        // becomes "a.html?x=1&s=…&d=…".
        String params = "s=" + UserSession.userType + "&d=" + UserSession.babyBirth;
        if (url.indexOf("?") == -1) {
            url += "?" + params;
        } else {
            url += "&" + params;
        }
        Intent intent = new Intent(ToolsActivity.this, ViewSourcePageActivity.class);
        intent.putExtra("sourceName", name);
        intent.putExtra("sourceDesc", "");
        intent.putExtra("sourceUrl", url);
        intent.putExtra("isAddShareFlag", false);
        intent.putExtra("isShare", false);
        intent.putExtra("isFav", false);
        intent.putExtra("sourceType", 3);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // After the page is opened, the tool's id is posted to the usage endpoint, and the reply
        // is handled by a BenefitDetailCallback.
        Logger.logDebug("showToolDetailPage", url);
        //上报
        OkHttpUtils.post().url("http://api.service.example/eask/Index?fn=tooluse").addParams("i", "" + id).build().execute(new BenefitDetailCallback());
    }

    /**
     * Click entry point for the back arrow and the three section links; each link case launches
     * its screen and records an analytics event.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_know:
                openBaike();
                break;
            case R.id.tv_chi:
                openChi();
                break;
            case R.id.tv_ting:
                openTing();
                break;
        }
    }

    private void openPregnantCalc() {
        // Marks the launch with a "tool" extra set to true.
        Intent it = new Intent(this, PregnantInitCalcTimeActivity.class);
        it.putExtra("tool", true);
        startActivity(it);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onBackPressed() {
        // The reverse slide animation is applied after the default back handling.
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Each section link opens its screen with a right-to-left slide and then logs an analytics
     * event under its own code.
     */
    private void openTing() {
        startActivity(new Intent(ToolsActivity.this, TingV2Activity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        AnalyticsHelper.onEvent(this, "36");
    }

    private void openBaike() {
        startActivity(new Intent(ToolsActivity.this, BaikeActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        AnalyticsHelper.onEvent(this, "31");
    }

    private void openChi() {
        startActivity(new Intent(ToolsActivity.this, ChiActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        AnalyticsHelper.onEvent(this, "35");
    }
}
