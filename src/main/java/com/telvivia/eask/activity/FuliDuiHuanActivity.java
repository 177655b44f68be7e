/*
 * Shows one benefit item passed in by Intent extras (name, cost, remaining count, description,
 * start and end flags) and lets the user exchange points for it. onCreate fills the views and
 * decides what the action button does. submitExchange validates input and posts the request, and
 * its callbacks swap the form (ll_duihuan) for the success or failure panel. The exchanging flag
 * and a non-cancelable progress dialog keep one request in flight at a time. UserSession supplies
 * the prefilled phone and the current point balance, and a successful phone exchange writes the
 * new balance back.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PhoneValidator;
import com.zzhoujay.richtext.RichText;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class FuliDuiHuanActivity extends BaseActivity {


    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.et_phone)
    EditText et_phone;
    @Bind(R.id.tv_jifen)
    TextView tvJifen;
    @Bind(R.id.tv_num)
    TextView tvNum;
    @Bind(R.id.ll_duihuan_result)
    LinearLayout ll_duihuan_result;
    @Bind(R.id.ll_duihuan)
    ScrollView ll_duihuan;
    @Bind(R.id.ll_result_ok)
    LinearLayout ll_result_ok;
    @Bind(R.id.ll_result_fail)
    LinearLayout ll_result_fail;
    @Bind(R.id.tv_result_name)
    TextView tv_result_name;
    @Bind(R.id.tv_result_ddh)
    TextView tv_result_ddh;
    @Bind(R.id.tv_diuhuan)
    TextView tv_diuhuan;
    @Bind(R.id.tv_my_score)
    TextView tv_my_score;
    @Bind(R.id.rl_phone)
    RelativeLayout rl_phone;
    @Bind(R.id.ll_phone_dh_result)
    LinearLayout ll_phone_dh_result;

    /**
     * Declared as a TextView despite the name; loadHtml renders the description into it as rich
     * text.
     */
    @Bind(R.id.webview)
    TextView webView;
    /**
     * Sent as parameter i with both exchange requests.
     */
    private int goodsId = 0;
    /**
     * Selects the flow: 0 uses the request with no phone, while 1 and 2 require a validated phone.
     * onCreate overwrites this with the tp extra, which defaults to 0.
     */
    private int type = 1;
    /**
     * Points needed for this item, compared with UserSession.spareCounter in onCreate.
     */
    private int score;
    private int remain;
    /**
     * started decides whether the exchange button gets a click listener; ended only chooses the
     * label shown when the item has not started.
     */
    private boolean started;
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuli_dui_huan);
        setupTranslucentStatusBar();


        ButterKnife.bind(this);


        // Missing keys default to 0 or false; a missing name reaches setText as null, which shows
        // empty text.
        Intent intent = this.getIntent();
        String name = intent.getStringExtra("name");
        score = intent.getIntExtra("score", 0);
        remain = intent.getIntExtra("remain", 0);
        goodsId = intent.getIntExtra("id", 0);
        type = intent.getIntExtra("tp", 0);
        description = intent.getStringExtra("desc");
        started = intent.getBooleanExtra("isStart", false);
        ended = intent.getBooleanExtra("isEnd", false);

        // A missing desc becomes an empty string, so RichText is never handed null.
        if (description == null) {
            description = "";
        }
        loadHtml(description);
        tv_result_name.setText(name);
        tvTitle.setText(name);
        // Prefills the phone from the session; UserSession.phone must not be null, since isEmpty
        // is called on it.
        if (!UserSession.phone.isEmpty()) {
            et_phone.setText(UserSession.phone);
        }


        // Type 0 hides the phone row because its request carries no phone. Types 1 and 2 show the
        // row and put the cursor after any prefilled number. Any other type leaves the row as the
        // layout defines it.
        if (type == 0) {
            rl_phone.setVisibility(View.GONE);
        } else if (type == 1) {
            rl_phone.setVisibility(View.VISIBLE);
            et_phone.setSelection(et_phone.getText().length());//将光标移至文字末尾
        } else if (type == 2) {
            rl_phone.setVisibility(View.VISIBLE);
            et_phone.setSelection(et_phone.getText().length());//将光标移至文字末尾
        }
        // Concatenating with an empty string turns the ints into text, because setText(int) would
        // be read as a string resource id.
        tv_my_score.setText(UserSession.spareCounter + "");
        tvJifen.setText(score + "");
        tvNum.setText(remain + "");


        // With too few points the button label changes, and submitExchange later branches on this
        // exact label. For example, a balance of 80 against a cost of 100 shows it and a tap opens
        // MyJifenActivity, while a balance of 100 against 100 keeps the exchange path.
        if (UserSession.spareCounter < score) {
            tv_diuhuan.setText("马上获取积分");
        }

        // Only a started item gets a click listener. Otherwise the button gets the disabled
        // background and a label for either ended or not yet started, and no listener is set here.
        if (started) {
            tv_diuhuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitExchange();
                }
            });
        } else {
            if (ended) {
                tv_diuhuan.setBackground(getResources().getDrawable(R.drawable.round_exchange_unable));
                tv_diuhuan.setText("已结束");
            } else {
                tv_diuhuan.setBackground(getResources().getDrawable(R.drawable.round_exchange_unable));
                tv_diuhuan.setText("未开始");
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * RichText parses des and renders the result into the TextView.
     */
    private void loadHtml(String des) {
        RichText.from(des).into(webView);
    }


    /**
     * The transition is set right after finish, so closing uses the left-in, right-out slide.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

    }

    /**
     * Bound to iv_back through the binder; the switch ignores any other id.
     */
    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishWithAnimation();
                break;
        }

    }


    /**
     * True while a request is in flight, and submitExchange ignores taps until a callback resets
     * it. Validation failures never set it.
     */
    private boolean exchanging = false;

    /**
     * Runs only from the exchange button. It first checks the label set in onCreate and sends a
     * short-of-points user to MyJifenActivity, closing this screen. Otherwise it logs an analytics
     * event and submits by type. A type other than 0, 1 or 2 does nothing after the event.
     */
    private void submitExchange() {
        if (!exchanging) {
            if ("马上获取积分".equals(tv_diuhuan.getText().toString())) {
                Intent intent = new Intent(FuliDuiHuanActivity.this, MyJifenActivity.class);
                startActivity(intent);
                finish();
            } else {
                AnalyticsHelper.onEvent(this, "97");
                if (type == 1 || type == 2) {
                    // The number is trimmed before the empty and format checks, so surrounding
                    // spaces neither count as input nor fail PhoneValidator.
                    String phone = et_phone.getText().toString().trim();
                    Logger.logDebug(this, "phone->" + phone);
                    if (phone.isEmpty()) {
                        ToastUtil.showToast("请输入您要兑换的手机号码");
                    } else if (!PhoneValidator.isPhoneNumber(phone)) {
                        ToastUtil.showToast("请输入正确的手机号码");
                    } else {
                        exchanging = true;
                        // The dialog cannot be dismissed by back or by an outside touch, so only
                        // the callbacks close it.
                        final ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle("兑换福利");
                        progressDialog.setMessage("正在提交兑换请求，请稍后...");
                        progressDialog.setCancelable(false);
                        progressDialog.onStart();
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();

                        // The number is sent only in its DesUtil.encrypt form, as parameter p.
                        String phoneStr = DesUtil.encrypt(phone);

                        OkHttpUtils.post()
                                .url("http://mobileapi.example/eask/Benefit?fn=charge")
                                .addParams("i", "" + goodsId)
                                .addParams("p", phoneStr)
                                .build()
                                .execute(new JsonCallback() {
                                    @Override
                                    public void onResponse(Object response, int i) {
                                        // JsonCallback must deliver a JSONObject, since the
                                        // response is cast before handling.
                                        handleResponse((JSONObject) response, i);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int i) {
                                        // A network failure shows the fail panel and also hides
                                        // ll_phone_dh_result, which the server-response paths
                                        // leave alone.
                                        exchanging = false;
                                        progressDialog.dismiss();
                                        ll_result_fail.setVisibility(View.VISIBLE);
                                        ll_result_ok.setVisibility(View.GONE);
                                        ll_duihuan_result.setVisibility(View.VISIBLE);
                                        ll_duihuan.setVisibility(View.GONE);
                                        ll_phone_dh_result.setVisibility(View.GONE);

                                    }

                                    // An empty error field means success. On success, the new
                                    // balance from score is stored in the session and the order
                                    // number from i is shown with the ok panel. On failure, the
                                    // fail panel is shown, still labelled with whatever i holds.
                                    // Either way the form is hidden and exchanging is cleared.
                                    public void handleResponse(JSONObject response, int i) {
                                        progressDialog.dismiss();
                                        exchanging = false;
                                        Logger.logDebugValue(this, response);
                                        String err = JsonUtil.optString(response, "error");
                                        String I = JsonUtil.optString(response, "i");
                                        if (err.isEmpty()) {
                                            UserSession.spareCounter = JsonUtil.optInt(response, "score");
                                            tv_result_ddh.setText("订单号：" + I);
                                            ll_result_fail.setVisibility(View.GONE);
                                            ll_result_ok.setVisibility(View.VISIBLE);
                                            ll_duihuan_result.setVisibility(View.VISIBLE);
                                            ll_duihuan.setVisibility(View.GONE);
                                        } else {
                                            tv_result_ddh.setText("订单号：" + I);
                                            ll_result_fail.setVisibility(View.VISIBLE);
                                            ll_result_ok.setVisibility(View.GONE);
                                            ll_duihuan_result.setVisibility(View.VISIBLE);
                                            ll_duihuan.setVisibility(View.GONE);
                                        }
                                    }
                                });
                    }

                } else if (type == 0) {
                    // Type 0 posts only the goods id to the auth request, with no phone step.
                    exchanging = true;
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setTitle("兑换福利");
                    progressDialog.setMessage("正在提交兑换请求，请稍后...");
                    progressDialog.setCancelable(false);
                    progressDialog.onStart();
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    OkHttpUtils.post()
                            .url("http://mobileapi.example/eask/Benefit?fn=auth")
                            .addParams("i", "" + goodsId)
                            .build()
                            .execute(new JsonCallback() {
                                @Override
                                public void onResponse(Object response, int i) {
                                    handleResponse((JSONObject) response, i);
                                }

                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    progressDialog.dismiss();
                                    ll_result_fail.setVisibility(View.VISIBLE);
                                    ll_result_ok.setVisibility(View.GONE);
                                    ll_duihuan_result.setVisibility(View.VISIBLE);
                                    ll_duihuan.setVisibility(View.GONE);
                                    ll_phone_dh_result.setVisibility(View.GONE);
                                    exchanging = false;
                                }

                                // Same outcome handling as the phone flow, except that the session
                                // balance is not updated on success.
                                public void handleResponse(JSONObject response, int i) {
                                    progressDialog.dismiss();
                                    exchanging = false;
                                    Logger.logDebugValue(this, response);
                                    String err = JsonUtil.optString(response, "error");
                                    String I = JsonUtil.optString(response, "i");
                                    if (err.isEmpty()) {
                                        tv_result_ddh.setText("订单号：" + I);
                                        ll_result_fail.setVisibility(View.GONE);
                                        ll_result_ok.setVisibility(View.VISIBLE);
                                        ll_duihuan_result.setVisibility(View.VISIBLE);
                                        ll_duihuan.setVisibility(View.GONE);
                                    } else {
                                        tv_result_ddh.setText("订单号：" + I);
                                        ll_result_fail.setVisibility(View.VISIBLE);
                                        ll_result_ok.setVisibility(View.GONE);
                                        ll_duihuan_result.setVisibility(View.VISIBLE);
                                        ll_duihuan.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Holds the desc extra; onCreate assigns it before loadHtml uses it.
     */
    private String description = "";

    /**
     * super.onBackPressed finishes the activity, then the same slide transition as
     * finishWithAnimation is applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
