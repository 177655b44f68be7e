/*
 * Lists the user's benefits. onCreate binds views, shows tv_record only when the session has a
 * token, starts the loading animation and calls loadBenefits. That method attaches a vertical
 * RecyclerView with MyFuliAdapter before sending the request, so the adapter exists when the
 * response arrives. The response fills the public benefits list and stores a counter in
 * UserSession. An error shows ll_load_err, and success replaces the animation with the list.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.adapter.MyFuliAdapter;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFuliActivity extends BaseActivity {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    MyFuliAdapter adapter;
    LinearLayoutManager layoutManager;

    public List<JSONObject> benefits = new ArrayList<JSONObject>();
    @Bind(R.id.gif_loading)
    GifView gif_loading;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.tv_record)
    TextView tv_record;
    @Bind(R.id.ll_load_err)
    LinearLayout ll_load_err;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fuli);
        setupTranslucentStatusBar();
        ButterKnife.bind(this);

        // A non-empty UserSession.token decides whether the record link appears; token must be
        // non-null here or isEmpty throws.
        if (UserSession.token.isEmpty())
            tv_record.setVisibility(View.GONE);
        else
            tv_record.setVisibility(View.VISIBLE);
        // Same 70 dp square sizing as in MyAddressActivity: dip2px gives pixels, and the explicit
        // width and height replace WRAP_CONTENT.
        int size = DensityUtil.dip2px(this, 70);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        param.width = size;
        param.height = size;

        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setSize(size, size);
        gif_loading.start();
        gif_loading.setLayoutParams(param);

        loadBenefits();
    }

    private void loadBenefits() {
        adapter = new MyFuliAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(adapter);
        OkHttpUtils.post().url("http://mobileapi.service.example/eask/Benefit?fn=list")
                .build()
                .execute(new JsonCallback() {
                    // Only the animation is hidden; ll_loading keeps its visibility and the error
                    // layout is shown.
                    @Override
                    public void onError(Call call, Exception e, int requestId) {
                        gif_loading.setVisibility(View.GONE);
                        ll_load_err.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(Object response, int requestId) {
                        handleResponse((JSONObject) response, requestId);
                    }

                    public void handleResponse(JSONObject json, int requestId) {
                        Logger.logDebugValue("Benefit?fn=list", json);
                        // Views switch to the list before the status check, so a rejected response
                        // leaves an empty, visible list and no toast.
                        gif_loading.setVisibility(View.GONE);
                        ll_load_err.setVisibility(View.GONE);
                        recyclerview.setVisibility(View.VISIBLE);
                        if (ResponseUtil.checkResponse(MyFuliActivity.this, json) == 0) {
                            // "s" is written to the shared UserSession.spareCounter on every
                            // successful response, whatever the list holds.
                            UserSession.spareCounter = JsonUtil.optInt(json, "s");
                            JSONArray bl = JsonUtil.optJSONArray(json, "bl");
                            // A missing "bl" array skips the loop and leads to the empty-list
                            // toast below.
                            if (bl != null) {
                                int length = bl.length();
                                for (int i = 0; i < length; i++) {
                                    // Each item is read on its own, so an entry that isn't a JSON
                                    // object is logged and skipped while the rest are kept; for
                                    // example, 5 entries with one bad one give 4 benefits.
                                    try {
                                        benefits.add(bl.getJSONObject(i));
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }

                            // benefits is not cleared before filling, so the count includes
                            // anything already added; with one request per onCreate it is just
                            // this response's items.
                            if (benefits.size() > 0)
                                adapter.notifyDataSetChanged();
                            else
                                ToastUtil.showToast("没有任何福利信息");
                        }
                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.tv_record})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                closeActivity();
                break;
            case R.id.tv_record:
                openRecord();
                break;
        }
    }

    private void openRecord() {
        startActivity(new Intent(this, FuliDuihuanRecordActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // The analytics event is sent after the record screen is started.
        AnalyticsHelper.onEvent(this, "95");
    }

    /**
     * Back skips super and calls closeActivity, so the system key and iv_back leave with the same
     * animation.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
