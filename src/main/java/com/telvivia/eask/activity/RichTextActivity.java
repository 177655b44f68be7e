/*
 * A screen that shows text in a TextView under a navigation title, with a back-navigation click on
 * ll_nav_base_left. An isLoaded flag is kept across its lifecycle methods.
 */
package com.telvivia.eask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.fixHelper;
import com.telvivia.eask.R;

public class RichTextActivity extends BaseActivity {

    @Bind(R.id.ll_data_main) LinearLayout ll_data_main;
    @Bind(R.id.tv_nav_title) TextView tv_nav_title;
    @Bind(R.id.tv_richtext) TextView tv_richtext;

    /**
     * Starts false for each new instance of the activity.
     */
    boolean isLoaded = false;

    static{fixHelper.fixfunc(new int[]{3096, 3097, 3098, 3099});}

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    @OnClick({R.id.ll_nav_base_left})
    public native void onClick(View view);

    @Override
    public native void onBackPressed();
}
