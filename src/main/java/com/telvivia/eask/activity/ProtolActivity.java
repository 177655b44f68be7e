/*
 * Shows a portrait-only disclaimer page with a bold HTML lead-in. The back icon and the back key
 * both close it with a slide-back animation.
 */
package com.telvivia.eask.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivia.eask.R;

public class ProtolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked before the layout is set, so the page is only ever laid out in
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_protol);
        setupTranslucentStatusBar();

        ((TextView)findViewById(R.id.tv_tip)).setText(Html.fromHtml("<b>e问答提醒您：</b>在使用e问答前，请您务必仔细阅读并透彻理解本声明。您可以选择不使用e问答，但如果您使用e问答，您的使用行为将被视为对本声明全部内容的认可。"));

        ((ImageView)findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
    }

    /**
     * The back icon's listener uses this method to finish and play the slide-out animation.
     */
    protected void exitPage() {
        finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after super finishes the activity, so it replaces the
        // default exit animation.
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }
}
