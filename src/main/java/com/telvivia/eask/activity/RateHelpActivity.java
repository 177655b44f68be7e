/*
 * A screen built from a ScrollView holding several linear layouts, with a back-navigation click on
 * ll_nav_base_left and a private setupViews step. Its view fields are bound by
 * RateHelpActivity$$ViewBinder.
 */
package com.telvivia.eask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.fixHelper;
import com.telvivia.eask.R;

public class RateHelpActivity extends BaseActivity {

    @Bind(R.id.scrollView) ScrollView scrollView;
    @Bind(R.id.ll_main) LinearLayout ll_main;
    @Bind(R.id.ll_rate) LinearLayout ll_rate;
    @Bind(R.id.ll_rate_detail) LinearLayout ll_rate_detail;

    static{fixHelper.fixfunc(new int[]{2269, 2270, 2271, 2272});}

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @OnClick({R.id.ll_nav_base_left})
    public native void onClick(View view);

    @Override
    public native void onBackPressed();

    //******************************************************************************
    // Private methods
    //******************************************************************************

    private native void setupViews();

}
