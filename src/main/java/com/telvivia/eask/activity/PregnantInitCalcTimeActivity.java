/*
 * Works out a due date from the start of the last period and can save it the same way
 * PregnantInitActivity does. The picker covers the last 280 days up to today, and each change
 * writes the start date plus 280 days into tv_rili. Tapping OK parses that label and either saves
 * locally and goes to login, or posts it to the server. On success it sets RESULT_OK, which lets
 * the PregnantInitActivity that started it close as well. With the "tool" extra the OK label is
 * hidden, so the screen only shows the calculation.
 */
package com.telvivia.eask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.datepicker.DatePicker;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

public class PregnantInitCalcTimeActivity extends BaseActivity {

    @Bind(R.id.tv_rili)
    TextView tv_rili;
    @Bind(R.id.ll_date_picker)
    LinearLayout ll_date_picker;
    @Bind(R.id.tv_status)
    TextView tv_status;
    @Bind(R.id.tv_ok)
    TextView tv_ok;
    private boolean defaultFlow = true;
    boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnant_init_calc_time);
        setupTranslucentStatusBar();
        ButterKnife.bind(this);

        Calendar c = Calendar.getInstance();
        Date nowDate = c.getTime();
        Date defaultDate = c.getTime();
        // Despite its name, futureDate holds the date 280 days before today. It is passed as the
        // picker's first bound, so the range runs from then up to today.
        c.add(Calendar.DATE, -280);
        Date futureDate = c.getTime();

        tv_rili.setText("—年—月—日");
        tv_status.setText("");

        DatePicker calendar = new DatePicker(this, futureDate, nowDate, defaultDate);
        calendar.setLable("选择末次月经开始日期");

        calendar.setDateChangeListener(new DatePicker.OnDateChangeListener() {
            @Override
            public void onDateChanged(int year, int month, int day) {
                String ymd = year + "年" + (month < 10 ? "0" + month : month) + "月" + (day < 10 ? "0" + day : day) + "日";
                Date d = PregnancyDateUtils.parseDate(ymd, "yyyy年MM月dd日");
                // The due date is 280 days after the start of the last period.
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                // Picking the earliest allowed day, 280 days ago, gives today as the due date.
                c.add(Calendar.DATE, 280);
                tv_status.setText("（" + PregnancyDateUtils.getStatusText(1, c.getTime().getTime()) + "）");
                // tv_rili holds the computed due date, not the picked period date, so OK saves the
                // due date.
                tv_rili.setText(PregnancyDateUtils.formatDate(c.getTime(),"yyyy年MM月dd日"));
            }
        });
        ll_date_picker.addView(calendar);

        defaultFlow = getIntent().getBooleanExtra("isDefault", true);

        // In tool mode the OK label is hidden, but the picker still updates both labels.
        if(getIntent().getBooleanExtra("tool", false)) {
            tv_ok.setVisibility(View.GONE);
        }
    }

    public void onBtnOkClick(View v) {
        final String ymd = tv_rili.getText().toString();

        // The dash placeholder remains until the picker reports a change.
        if (ymd.isEmpty() || ymd.indexOf("—") != -1) {
            ToastUtil.showToast(this, "请选择末次月经开始日期");
        } else if (!submitting) {
            final Date d = PregnancyDateUtils.parseDate(ymd, "yyyy年MM月dd日");
            if (d != null) {
                // With no token the due date is only saved locally, and the user is sent to log
                // in.
                if (UserSession.token.isEmpty()) {
                    UserSession.saveTypeAndBirth(PregnantInitCalcTimeActivity.this, 1, d.getTime());

                    finish();

                    Intent intent = new Intent(this, BeforeLoginActivity.class);
                    intent.putExtra("isDefault", defaultFlow);
                    startActivity(intent);
                    AnalyticsHelper.onEvent(this, "10");
                } else {
                    // No loading popup is shown here; the flag alone blocks repeated submissions.
                    submitting = true;

                    OkHttpUtils.post()
                            .url("http://mobileapi.example/eask/User?fn=setstatus")
                            .addParams("s", "1")
                            .addParams("b", d.getTime() + "")
                            .build()
                            .execute(new JsonCallback() {
                                @Override
                                public void onResponse(Object response, int id) {
                                    JSONObject jo = (JSONObject) response;
                                    handleResponse(jo, id);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // Clearing the flag lets the user try again after a network
                                    // failure.
                                    submitting = false;
                                    ToastUtil.showToast(PregnantInitCalcTimeActivity.this, "设置预产期失败，请稍后重试");
                                }

                                public void handleResponse(JSONObject jo, int id) {
                                    submitting = false;

                                    // A nonzero code is shown to the user through the server's
                                    // "error" field.
                                    int errorCode = ResponseUtil.checkResponse(PregnantInitCalcTimeActivity.this, jo);

                                    if (errorCode == 0) {
                                        UserSession.saveTypeAndBirth(PregnantInitCalcTimeActivity.this, 1, d.getTime());
                                        if (defaultFlow) {
                                            Intent intent = new Intent(PregnantInitCalcTimeActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            AnalyticsHelper.onEvent(PregnantInitCalcTimeActivity.this, "10");
                                        } else {
                                            sendBroadcast(new Intent("com.telvivia.mamiso.CHANGE_USER_TYPE"));
                                        }

                                        // RESULT_OK makes PregnantInitActivity, waiting on request
                                        // 888, finish too.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                        // Zero animations make the screen close without a
                                        // transition.
                                        overridePendingTransition(0,0);
                                    } else {
                                        ToastUtil.showToast(PregnantInitCalcTimeActivity.this, JsonUtil.optString(jo, "error"));
                                    }
                                }
                            });
                }

            } else {
                ToastUtil.showToast(this, "请选择末次月经开始日期");
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes without setting a result, so the calling screen stays open.
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
