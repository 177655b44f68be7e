/*
 * Shows the user's saved addresses. onCreate binds views, starts a 70 dp loading animation and
 * sends one POST for the address list. Both callback paths stop the animation and hide ll_loading.
 * They then switch between the no-data layout ll_wushuju and scrollView through showAddresses or
 * showEmptyState, which set opposite visibilities. Back, by button or system key, leaves with a
 * slide-out animation, and the add icon opens EditUserAddressActivity.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.ResponseUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressActivity extends AppCompatActivity {

    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.gif_loading)
    GifView gif_loading;
    @Bind(R.id.ll_wushuju)
    LinearLayout ll_wushuju;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.ll_data)
    LinearLayout ll_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        ButterKnife.bind(this);

        // dip2px turns 70 dp into pixels for this screen's density, so the animation keeps the
        // same size in dp on every device.
        int size = DensityUtil.dip2px(this, 70);
        // Width and height are set explicitly below, so the WRAP_CONTENT arguments are replaced at
        // once; gravity centres the square inside a LinearLayout parent.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        param.width = size;
        param.height = size;

        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setSize(size, size);
        gif_loading.start();
        gif_loading.setLayoutParams(param);

        // Must run after ButterKnife.bind, because both callbacks touch the bound views.
        loadAddresses();
    }

    private void loadAddresses() {
        OkHttpUtils.post().url("http://mobileapi.service.example/eask/User?fn=addressList")
                .build()
                .execute(new JsonCallback() {
                    // A network failure is shown the same way as an empty list.
                    @Override
                    public void onError(Call call, Exception e, int requestId) {
                        gif_loading.stop();
                        ll_loading.setVisibility(View.GONE);
                        showEmptyState();
                    }

                    @Override
                    public void onResponse(Object response, int requestId) {
                        // Relies on JsonCallback delivering a JSONObject; any other type throws
                        // ClassCastException here.
                        handleResponse((JSONObject) response, requestId);
                    }

                    public void handleResponse(JSONObject json, int requestId) {
                        gif_loading.stop();
                        ll_loading.setVisibility(View.GONE);
                        // Only a status of 0 from checkResponse reaches the list; any other value
                        // falls through to the empty state.
                        if (ResponseUtil.checkResponse(MyAddressActivity.this, json) == 0) {
                            try {
                                JSONArray l = JsonUtil.optJSONArray(json, "l");
                                // A missing "l" key (null) and an empty array both count as no
                                // addresses.
                                if (l != null && l.length() > 0) {
                                    showAddresses(l);
                                } else {
                                    showEmptyState();
                                }
                            } catch (Exception ex) {
                                showEmptyState();
                                ex.printStackTrace();
                            }
                        } else {
                            showEmptyState();
                        }
                    }
                });
    }

    /**
     * Hides the no-data layout and shows scrollView; ll_data keeps its current visibility.
     */
    private void showAddresses(JSONArray l) {
        ll_wushuju.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        int length = l.length();
        for (int i = 0; i < length; i++) {
        }
    }

    private void showEmptyState() {
        ll_wushuju.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    @OnClick({R.id.iv_back, R.id.iv_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_add:
                openAddAddress();
                break;
        }
    }

    private void openAddAddress() {
        startActivity(new Intent(this, EditUserAddressActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * overridePendingTransition runs after finish, so closing uses the slide-to-right animation
     * instead of the default.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
