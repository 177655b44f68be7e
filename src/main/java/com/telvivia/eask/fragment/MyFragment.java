/*
 * Profile tab that shows the user's login state, avatar, nickname and area/status line, all read
 * from the static fields of UserSession. Views are bound in onCreateView and nulled in
 * onDestroyView, while a broadcast receiver registered in onCreate and the refresh network
 * callback can both run outside that window, so those paths check views for null first.
 * Pull-to-refresh posts a profile refresh and redraws from the updated session. Clicks open other
 * screens, with some requiring a non-empty token, and the share row opens a bottom popup that
 * shares a fixed page and reports a score task.
 */
package com.telvivia.eask.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.ConfigActivity;
import com.telvivia.eask.activity.FavActivity;
import com.telvivia.eask.activity.InvateActivity;
import com.telvivia.eask.activity.MyFuliActivity;
import com.telvivia.eask.activity.MyInfoActivity;
import com.telvivia.eask.activity.MyJifenActivity;
import com.telvivia.eask.activity.MyReplyThreadActivity;
import com.telvivia.eask.activity.MySendThreadActivity;
import com.telvivia.eask.activity.RegisterActivity;
import com.telvivia.eask.activity.ToolsActivity;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AddressFormatter;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.Prefs;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.TouchAreaUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * It inherits the visibility and page-stat tracking but overrides none of the lazy-load hooks.
 */
public class MyFragment extends LazyLoadFragment implements OnRefreshListener {
    @Bind(R.id.rl_invate)
    RelativeLayout rl_invate;
    @Bind(R.id.view_new)
    View view_new;
    @Bind(R.id.iv_bg)
    ImageView iv_bg;
    /**
     * Kept as the anchor view for showing the share popup.
     */
    private View rootView;
    @Bind(R.id.tv_nick)
    TextView tv_nick;
    @Bind(R.id.civ_image)
    CircleImageView civ_image;
    @Bind(R.id.tv_status)
    TextView tv_status;
    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_target)
    ScrollView swipe_target;
    @Bind(R.id.iv_config)
    ImageView iv_config;
    @Bind(R.id.rl_user_info)
    RelativeLayout rl_user_info;
    @Bind(R.id.fl_login)
    FrameLayout fl_login;
    @Bind(R.id.ll_user)
    LinearLayout ll_user;

    /**
     * Registered against the activity in onCreate and unregistered in onDestroy; the two calls
     * must stay paired.
     */
    UpdateReceiver receiver;

    /**
     * Created on the first popup; shareTo and shareToQq are reachable only from that popup, so
     * they find it set.
     */
    ShareHelper shareHelper = null;
    /**
     * Replaced on each showSharePopup; the button listeners dismiss through this field, so they
     * act on the newest popup.
     */
    PopupWindow popupWindow;
    private String shareTitle = "e问答-孕期·育儿问题免费问专家";
    private String shareContent = "下载“e问答”,免费在线咨询育儿专家、科普育儿知识、与千万妈妈交流育儿经验！";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvivia.mamiso.UPDATE_IMAGE");
        filter.addAction("com.telvivia.mamiso.UPDATE_NICK");
        filter.addAction("com.telvivia.mamiso.UPDATE_AREA");
        // Registration happens before any view exists, so broadcasts can arrive while the bound
        // fields are still null.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            // After onDestroyView, unbind has nulled these fields. An UPDATE_AREA broadcast is
            // dropped here too, though updateStatusViews does its own checks.
            if (civ_image == null || tv_nick == null) {
                return;
            }
            if ("com.telvivia.mamiso.UPDATE_IMAGE".equals(action)) {
                // Loaded with the application context, so the Glide request follows the
                // application's lifecycle rather than this fragment's.
                Glide.with(BLYApplication.getInstance()).load(UserSession.image).into(civ_image);
            } else if ("com.telvivia.mamiso.UPDATE_NICK".equals(action)) {
                tv_nick.setText(UserSession.nick);
            } else if ("com.telvivia.mamiso.UPDATE_AREA".equals(action)) {
                updateStatusViews();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my, container,
                false);
        ButterKnife.bind(this, rootView);
        // 10 dp in pixels; at density 3 this adds 30 px of touch area on every side of iv_config.
        int margin = DensityUtil.dip2px(getActivity(), 10.0F);
        TouchAreaUtil.setExpandedTouchArea(iv_config, margin, margin, margin, margin);
        swipeToLoadLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is active; load-more is switched off.
        swipeToLoadLayout.setOnLoadMoreListener(null);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        // Must follow ButterKnife.bind, since updateUserState uses the views without null checks.
        updateUserState();

        // Records when the view was created under "my_last_time".
        Prefs.putLong("my_last_time", System.currentTimeMillis());

        return rootView;
    }

    /**
     * Splits on login state: an empty token shows the login frame and its background and hides the
     * user rows. A token shows the user rows, avatar and nickname. It reads several views without
     * null checks, so call it only while they are bound.
     */
    public void updateUserState() {
        updateStatusViews();

        if (UserSession.token.isEmpty()) {
            iv_bg.setImageResource(R.drawable.denlutu);
            fl_login.setVisibility(View.VISIBLE);
            ll_user.setVisibility(View.GONE);
            rl_user_info.setVisibility(View.GONE);
        } else {
            iv_bg.setImageResource(R.drawable.beijing);
            fl_login.setVisibility(View.GONE);
            ll_user.setVisibility(View.VISIBLE);
            rl_user_info.setVisibility(View.VISIBLE);
            // An empty image path loads the default avatar; otherwise the URL is loaded with that
            // default used on error.
            if (UserSession.image.isEmpty()) {
                Glide.with(BLYApplication.getInstance()).load(R.drawable.morentouxiang).into(civ_image);
            } else {
                Glide.with(BLYApplication.getInstance()).load(UserSession.image).error(R.drawable.morentouxiang).into(civ_image);
            }
            tv_nick.setText(UserSession.nick);
        }
    }

    /**
     * Every view is null-checked, so the receiver and the refresh callback can call this at any
     * point in the lifecycle.
     */
    public void updateStatusViews() {
        if (view_new != null) {
            if (UserSession.spareFlag) {
                view_new.setVisibility(View.VISIBLE);
            } else {
                view_new.setVisibility(View.GONE);
            }
        }

        if (rl_invate != null) {
            if (UserSession.token.isEmpty()) {
                rl_invate.setVisibility(View.GONE);
            } else {
                rl_invate.setVisibility(View.VISIBLE);
            }
        }
        if (rl_user_info != null) {
            if (UserSession.token.isEmpty()) {
                rl_user_info.setVisibility(View.GONE);
            } else {
                rl_user_info.setVisibility(View.VISIBLE);
                // area takes priority; when it is empty, address is used. For example, area ""
                // with address "X" formats "X".
                String address = UserSession.area;
                if (address.isEmpty()) {
                    address = UserSession.address;
                }
                if (tv_status != null) {
                    String status = PregnancyDateUtils.getStatusText(
                            UserSession.userType,
                            UserSession.babyBirth);
                    // Three outcomes: only status gives status (empty when both are empty), only
                    // address gives the formatted address, and both give "formatted  |  status".
                    if (address.isEmpty()) {

                        tv_status.setText(status);
                    } else {
                        if (status.isEmpty()) {
                            tv_status.setText(AddressFormatter.format(address));
                        } else {
                            tv_status.setText(AddressFormatter.format(address) + "  |  "
                                    + status);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields; from here on, the null guards elsewhere decide whether late
        // callbacks touch views.
        ButterKnife.unbind(this);
    }

    /**
     * Both rl_user_info and ll_user open the user info screen. Each branch below starts one screen
     * or the share popup.
     */
    @OnClick({R.id.tv_login, R.id.tv_reg, R.id.ll_user,
            R.id.iv_config, R.id.rl_publish, R.id.rl_reply_thread,
            R.id.rl_wdsc, R.id.rl_wdjf, R.id.rl_wdfl, R.id.rl_user_info,
            R.id.rl_tool, R.id.rl_invate, R.id.rl_share})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                openLogin();
                break;
            case R.id.tv_reg:
                openRegister();
                break;
            case R.id.rl_user_info:
            case R.id.ll_user:
                openUserInfo();
                break;
            case R.id.iv_config:
                openConfig();
                break;
            case R.id.rl_publish:
                openSendThread();
                break;
            case R.id.rl_reply_thread:
                openReplyThread();
                break;
            case R.id.rl_wdsc:
                openFav();
                break;
            case R.id.rl_wdjf:
                openJifen();
                break;
            case R.id.rl_wdfl:
                openFuli();
                break;
            case R.id.rl_tool:
                openTools();
                break;
            case R.id.rl_invate:
                openInvite();
                break;
            case R.id.rl_share:
                showSharePopup();
                break;
            default:
                break;
        }
    }

    /**
     * Open methods share one pattern: start the activity, slide it in from the right, then log a
     * numeric analytics event. openLogin and openRegister skip the transition and the event.
     */
    private void openInvite() {
        Intent intent = new Intent(getActivity(), InvateActivity.class);
        startActivity(intent);
        getActivity()
                .overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
        AnalyticsHelper.onEvent(getActivity(), "107");
    }

    private void openRegister() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        intent.putExtra("isDefault", false);
        intent.putExtra("only", true);
        startActivity(intent);
    }

    private void openLogin() {
        Intent intent = new Intent(getActivity(), BeforeLoginActivity.class);
        intent.putExtra("isDefault", false);
        startActivity(intent);
    }

    private void openTools() {
        Intent intent = new Intent(getActivity(), ToolsActivity.class);
        startActivity(intent);
        getActivity()
                .overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
    }

    /**
     * Token-gated: a logged-out user is sent to login instead, and the event is logged only when
     * the screen opens.
     */
    private void openReplyThread() {
        if (UserSession.token.isEmpty()) {
            openLogin();
        } else {
            Intent intent = new Intent(getActivity(), MyReplyThreadActivity.class);
            startActivity(intent);
            getActivity()
                    .overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
            AnalyticsHelper.onEvent(getActivity(), "88");
        }
    }

    private void openSendThread() {
        if (UserSession.token.isEmpty()) {
            openLogin();
        } else {
            Intent intent = new Intent(getActivity(), MySendThreadActivity.class);
            startActivity(intent);
            getActivity()
                    .overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
            AnalyticsHelper.onEvent(getActivity(), "86");
        }
    }

    /**
     * Not gated on the token, unlike openJifen and openFav.
     */
    private void openFuli() {
        Intent intent = new Intent(getActivity(), MyFuliActivity.class);
        startActivity(intent);
        getActivity()
                .overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
        AnalyticsHelper.onEvent(getActivity(), "94");
    }

    private void openJifen() {
        if (UserSession.token.isEmpty()) {
            openLogin();
        } else {
            Intent intent = new Intent(getActivity(), MyJifenActivity.class);
            startActivity(intent);
            getActivity()
                    .overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
            AnalyticsHelper.onEvent(getActivity(), "92");
        }
    }

    private void openFav() {
        if (UserSession.token.isEmpty()) {
            openLogin();
        } else {
            Intent intent = new Intent(getActivity(), FavActivity.class);
            startActivity(intent);
            getActivity()
                    .overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
            AnalyticsHelper.onEvent(getActivity(), "90");
        }
    }

    /**
     * Not gated here, but both ids that reach it are GONE while the token is empty.
     */
    private void openUserInfo() {
        Intent intent = new Intent(getActivity(), MyInfoActivity.class);
        startActivity(intent);
        getActivity()
                .overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
        AnalyticsHelper.onEvent(getActivity(), "81");
    }

    private void openConfig() {
        Intent intent = new Intent(getActivity(), ConfigActivity.class);
        startActivity(intent);
        getActivity()
                .overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
        AnalyticsHelper.onEvent(getActivity(), "98");
    }

    @Override
    public void onRefresh() {
        // The spinner stops at once, so nothing shows while the request runs.
        if (swipeToLoadLayout != null) {
            swipeToLoadLayout.setRefreshing(false);
        }

        // When logged out, a pull does nothing beyond stopping the spinner.
        if (!UserSession.token.isEmpty()) {

            AnalyticsHelper.onEvent(getActivity(), "80");
            OkHttpUtils
                    .post()
                    .url("http://api.example/eask/User?fn=reflesh")
                    .addParams("dt", "1").build()
                    .execute(new JsonCallback() {

                        @Override
                        public void onError(Call arg0, Exception arg1, int arg2) {
                        }

                        @Override
                        public void onResponse(Object response, int arg1) {
                            handleResponse((JSONObject) response, arg1);
                        }

                        public void handleResponse(JSONObject response, int id) {
                            // A response that arrives after the fragment is detached is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            Logger.logDebugValue(getActivity(), response);
                            // Only a result of 0 counts as accepted; any other result skips all
                            // updates.
                            if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                                // When updateProfile returns true, a CHANGE_USER_TYPE broadcast
                                // goes out; this fragment's own filter does not include that
                                // action. Otherwise the status line is redrawn directly.
                                if (UserSession.updateProfile(response)) {
                                    getActivity()
                                            .sendBroadcast(
                                                    new Intent(
                                                            "com.telvivia.mamiso.CHANGE_USER_TYPE"));
                                } else {
                                    updateStatusViews();
                                }
                                // Avatar and nickname are reloaded on every accepted response
                                // while the views are bound, whichever branch ran above.
                                if (civ_image == null || tv_nick == null) {
                                    return;
                                }
                                if (UserSession.image.isEmpty()) {
                                    Glide.with(BLYApplication.getInstance()).load(R.drawable.morentouxiang).into(civ_image);
                                } else {
                                    Glide.with(BLYApplication.getInstance()).load(UserSession.image).error(R.drawable.morentouxiang).into(civ_image);
                                }
                                tv_nick.setText(UserSession.nick);
                            }
                        }
                    });
        }
    }

    /**
     * 打开分享的 popupWindow
     */
    protected void showSharePopup() {
        // The event is logged on each tap, before the popup is built.
        AnalyticsHelper.onEvent(getActivity(), "102");
        if (shareHelper == null) {
            shareHelper = new ShareHelper(getActivity());
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_menu_share_only, null, false);
        // Full width and only as tall as its content, shown at the bottom of rootView.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvWeixin = (TextView) contentView.findViewById(R.id.tv_weixin);
        TextView tvPYQ = (TextView) contentView.findViewById(R.id.tv_pyq);
        TextView tvQQ = (TextView) contentView.findViewById(R.id.tv_qq);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tvWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(0);
                popupWindow.dismiss();
                AnalyticsHelper.onEvent(getActivity(), "103");
            }
        });
        tvPYQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(1);
                popupWindow.dismiss();
                AnalyticsHelper.onEvent(getActivity(), "104");
            }
        });
        tvQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQq();
                popupWindow.dismiss();
                AnalyticsHelper.onEvent(getActivity(), "106");
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Dims the whole activity window to 0.8; the dismiss listener below restores 1, whichever
        // button or outside touch closes the popup.
        setWindowAlpha(0.8f);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Posts the task type as parameter t; both share paths pass 1, and the reply goes to
     * BenefitDetailCallback.
     */
    public void reportShareTask(int taskType) {
        OkHttpUtils.post().url("http://api.example/eask/Score?fn=task").addParams("t", taskType + "")
                .build().execute(new BenefitDetailCallback());
    }

    /**
     * 分享到qq
     */
    private void shareToQq() {
        // Shares first and reports afterwards, the reverse of shareTo's order.
        shareHelper.shareToQQWithImage("http://api.example/share.html", shareTitle,
                shareContent, "http://api.example/img/logoShare.png");
        reportShareTask(1);
    }

    /**
     * 分享到微信
     */
    private void shareTo(int flag) {
        reportShareTask(1);
        // flag comes from the popup: 0 from tv_weixin and 1 from tv_pyq. No thumbnail is passed.
        shareHelper.shareWebpageWithThumb(flag, "http://api.example/share.html",
                shareTitle, shareContent, null);
    }


    /**
     * 设置添加屏幕的背景透明度
     */
    private void setWindowAlpha(float bgAlpha) {
        // Changing alpha on the activity window's attributes affects the whole screen behind the
        // popup.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

}
