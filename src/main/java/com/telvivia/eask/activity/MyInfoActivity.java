/*
 * Shows the user's profile and opens a screen to edit each part. onCreate binds views, registers
 * UserInfoReceiver for four update actions, then fills avatar, nickname, area, stage and birth
 * date from the static UserSession fields. Each row click opens an editing screen with a slide-in
 * animation, most with an analytics event. The receiver refreshes one view per action by
 * re-reading UserSession, so a sender must update UserSession before broadcasting. The receiver is
 * registered from onCreate to onDestroy.
 */
package com.telvivia.eask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AddressFormatter;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PregnancyDateUtils;

/**
 * 我的信息
 */
public class MyInfoActivity extends BaseActivity {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it must be set before
     * onDestroy runs.
     */
    UserInfoReceiver receiver;
    @Bind(R.id.tv_nick)
    TextView tv_nick;
    @Bind(R.id.tv_type)
    TextView tv_type;
    @Bind(R.id.tv_birth)
    TextView tv_birth;
    @Bind(R.id.civ_image)
    CircleImageView civ_image;
    @Bind(R.id.tv_birth_label)
    TextView tv_birth_label;
    @Bind(R.id.tv_area)
    TextView tv_area;
    @Bind(R.id.rl_birth)
    RelativeLayout rl_birth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        setupTranslucentStatusBar();
        ButterKnife.bind(this);

        receiver = new UserInfoReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver hears only these four action strings; onReceive has no branch for any
        // other.
        filter.addAction("com.telvivia.mamiso.UPDATE_IMAGE");
        filter.addAction("com.telvivia.mamiso.UPDATE_NICK");
        filter.addAction("com.telvivia.mamiso.CHANGE_USER_TYPE");
        filter.addAction("com.telvivia.mamiso.UPDATE_AREA");
        registerReceiver(receiver, filter);

        Logger.logDebug(this, "load image->" + UserSession.image);
        // An empty image path shows the built-in default avatar at once; otherwise the avatar is
        // loaded with Glide after a 200 ms delay posted through a Handler on this thread.
        if (UserSession.image.isEmpty()) {
            civ_image.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Glide is given the application context, so the request is not tied to this
                    // activity's lifecycle. DiskCacheStrategy.ALL caches both source and resized
                    // images, and a failed load falls back to the default avatar.
                    Glide.with(BLYApplication.getInstance()).load(UserSession.image)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .error(R.drawable.morentouxiang)
                        .into(civ_image);
                }
            }, 200);
        }

        tv_nick.setText(UserSession.nick);
        // Uses AddressFormatter here, while the UPDATE_AREA broadcast uses
        // UserSession.getAreaLabel, so the two paths format the area through different methods.
        tv_area.setText(AddressFormatter.formatFullAddress(UserSession.area));
        updateTypeAndBirth();
    }

    /**
     * Derives a stage code from userType and babyBirth. Code 8 hides the birth row; any other code
     * shows it with a stage-specific label and the birth date as year, month and day. Runs at
     * start and on CHANGE_USER_TYPE.
     */
    private void updateTypeAndBirth() {
        int type = PregnancyDateUtils.getStageCode(UserSession.userType, UserSession.babyBirth);
        tv_type.setText(PregnancyDateUtils.getStageName(type));
        if (type == 8) {
            rl_birth.setVisibility(View.GONE);
        } else {
            rl_birth.setVisibility(View.VISIBLE);
            tv_birth_label.setText(UserSession.getStageName());
            tv_birth.setText(PregnancyDateUtils.formatDate(UserSession.babyBirth, "yyyy年MM月dd日"));
        }
    }

    /**
     * Unregistering matches the registration in onCreate, so the receiver is not left registered
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each case returns after opening its screen; iv_image_right and civ_image share one case, and
     * an id not listed does nothing.
     */
    @OnClick({R.id.iv_back, R.id.rl_nick, R.id.rl_type, R.id.rl_birth, R.id.civ_image, R.id.iv_image_right, R.id.rl_area, R.id.rl_address})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                closeActivity();
                return;
            }
            case R.id.iv_image_right:
            case R.id.civ_image: {
                openImage();
                return;
            }
            case R.id.rl_nick: {
                openNick();
                return;
            }
            case R.id.rl_type://修改阶段
            {
                openType();
                return;
            }
            case R.id.rl_birth: {
                openBirth();
                return;
            }
            case R.id.rl_area: {
                openArea();
                return;
            }
            case R.id.rl_address: {
                openAddress();
                return;
            }
        }
    }

    private void openAddress() {
        startActivity(new Intent(this, EditUserAddressActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void openArea() {
        startActivity(new Intent(this, UpdateUserAreaActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        AnalyticsHelper.onEvent(this, "85");
    }

    /**
     * userType 1 opens PregnantInitActivity and any other value opens HaveBabyInitActivity, both
     * with isDefault false. Event 112 is logged in either branch, and event 84 after the
     * transition is set.
     */
    private void openBirth() {
        if (UserSession.userType == 1) {
            Intent intent = new Intent(this, PregnantInitActivity.class);
            intent.putExtra("isDefault", false);
            startActivity(intent);
            AnalyticsHelper.onEvent(this, "112");
        } else {
            Intent intent = new Intent(this, HaveBabyInitActivity.class);
            intent.putExtra("isDefault", false);
            startActivity(intent);
            AnalyticsHelper.onEvent(this, "112");
        }
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        AnalyticsHelper.onEvent(this, "84");
    }

    /**
     * isDefault false is passed to DefaultActivity, and two analytics events are logged for this
     * one action.
     */
    private void openType() {
        Intent intent = new Intent(this, DefaultActivity.class);
        intent.putExtra("isDefault", false);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        AnalyticsHelper.onEvent(this, "83");
        AnalyticsHelper.onEvent(this, "4");
    }

    private void openNick() {
        startActivity(new Intent(this, UpdateNickActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void openImage() {
        startActivity(new Intent(this, UserImageViewActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        AnalyticsHelper.onEvent(this, "82");
    }

    /**
     * Skips super, so back and iv_back share closeActivity's finish and slide-out animation.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * As an inner class it reaches this activity's views directly; every branch re-reads
     * UserSession rather than data carried in the intent.
     */
    class UserInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvivia.mamiso.UPDATE_IMAGE".equals(action)) {
                // This reload uses Glide's default disk caching, unlike the ALL strategy chosen in
                // onCreate.
                Glide.with(BLYApplication.getInstance()).load(UserSession.image)
                    .error(R.drawable.morentouxiang)
                    .into(civ_image);
            } else if ("com.telvivia.mamiso.UPDATE_NICK".equals(action)) {
                tv_nick.setText(UserSession.nick);
            } else if ("com.telvivia.mamiso.CHANGE_USER_TYPE".equals(action)) {
                updateTypeAndBirth();
            } else if ("com.telvivia.mamiso.UPDATE_AREA".equals(action)) {
                tv_area.setText(UserSession.getAreaLabel());
            }
        }
    }
}
