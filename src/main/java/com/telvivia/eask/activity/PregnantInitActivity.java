/*
 * Lets the user pick a due date and save it, either locally or on the server. The date picker
 * covers today up to 280 days ahead and starts at the stored due date when one exists. Tapping OK
 * reads the chosen date back from the tv_rili label. With no session token, it saves the date
 * locally and moves to the login screen. Otherwise it posts the date and, on success, opens
 * MainActivity or sends a broadcast, depending on the "isDefault" extra. The user can instead
 * compute the date from the last period in PregnantInitCalcTimeActivity, and this screen closes
 * when that screen reports a successful save.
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
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

public class PregnantInitActivity extends BaseActivity {

    @Bind(R.id.tv_rili)
    TextView tv_rili;
    @Bind(R.id.ll_date_picker)
    LinearLayout ll_date_picker;
    @Bind(R.id.tv_status)
    TextView tv_status;
    /**
     * Comes from the "isDefault" extra and is passed on to the next screens. After a successful
     * save it chooses between opening MainActivity and sending the user-type broadcast.
     */
    private boolean defaultFlow = true;
    /**
     * Is true while a save request is in flight, so further OK taps do nothing. Both network
     * callbacks clear it.
     */
    boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnant_init);
        setupTranslucentStatusBar();
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        // The due date can be picked from today up to 280 days ahead.
        Calendar c = Calendar.getInstance();
        Date nowDate = c.getTime();
        // defaultDate is read before the calendar is moved on, so it means today unless a stored
        // date replaces it.
        Date defaultDate = c.getTime();
        c.add(Calendar.DATE, 280);
        Date futureDate = c.getTime();
        // When userType is 1, the stored babyBirth millis is shown in the label and also becomes
        // the picker's starting date.
        if (UserSession.userType == 1) {
            String pregDate = PregnancyDateUtils.formatMillis(UserSession.babyBirth, "yyyy年MM月dd日");
            tv_rili.setText(pregDate);
            defaultDate = new Date(UserSession.babyBirth);
            tv_status.setText("（" + PregnancyDateUtils.getStatusText(1, defaultDate.getTime()) + "）");
        } else {
            // onBtnOkClick looks for these dashes to tell that no date has been chosen yet.
            tv_rili.setText("—年—月—日");
            tv_status.setText("");
        }

        DatePicker calendar = new DatePicker(this, nowDate, futureDate, defaultDate);

        calendar.setDateChangeListener(new DatePicker.OnDateChangeListener() {
            @Override
            public void onDateChanged(int year, int month, int day) {
                // Month and day are padded to two digits so the text matches the yyyy年MM月dd日
                // pattern; for example, month 3 and day 7 become 03 and 07.
                String ymd = year + "年" + (month < 10 ? "0" + month : month) + "月" + (day < 10 ? "0" + day : day) + "日";
                Date d = PregnancyDateUtils.parseDate(ymd, "yyyy年MM月dd日");
                tv_status.setVisibility(View.VISIBLE);
                tv_status.setText("（" + PregnancyDateUtils.getStatusText(1, d.getTime()) + "）");
                tv_rili.setText(ymd);
            }
        });
        // The picker has no place in the layout file, so it is added into this container at
        // runtime.
        ll_date_picker.addView(calendar);

        // The extra defaults to true when the caller did not set it.
        defaultFlow = getIntent().getBooleanExtra("isDefault",true);
    }

    /**
     * The date is read from the label text rather than from the picker, so the label is the only
     * record of the choice.
     */
    public void onBtnOkClick(View v) {
        final String ymd = tv_rili.getText().toString();
        // An empty label or one still holding the dash placeholder means no date was picked.
        if (ymd.isEmpty() || ymd.indexOf("—") != -1) {
            ToastUtil.showToast(this, "请选择预产期");
        } else if (!submitting) {
            final Date d = PregnancyDateUtils.parseDate(ymd, "yyyy年MM月dd日");
            // If the label text will not parse, the user gets the same prompt as when nothing was
            // picked.
            if (d != null) {

                // With an empty token there is no server session, so the date is only stored
                // locally before the user is sent on to log in.
                if(UserSession.token.isEmpty()){
                    UserSession.saveTypeAndBirth(PregnantInitActivity.this,1,d.getTime());

                    // Finishing before starting BeforeLoginActivity keeps this screen out of the
                    // back stack.
                    finish();

                    Intent intent = new Intent(this, BeforeLoginActivity.class);
                    intent.putExtra("isDefault",defaultFlow);
                    startActivity(intent);
                    AnalyticsHelper.onEvent(this,"10");
                }else {
                    // The flag is set before the request starts, so a second tap during the round
                    // trip is ignored.
                    submitting = true;
                    LoadingPopup.showLoading(this);
                    // "s" sends the fixed type 1, the same value later saved locally, and "b"
                    // sends the due date as epoch millis in text form.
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
                                    // Clearing the flag and hiding the loading popup lets the user
                                    // tap OK again to retry.
                                    submitting = false;
                                    LoadingPopup.dismissLoading(PregnantInitActivity.this);
                                    ToastUtil.showToast(PregnantInitActivity.this, "保存失败，请检查网络");
                                }

                                public void handleResponse(JSONObject jsonObject, int id) {
                                    submitting = false;
                                    LoadingPopup.dismissLoading(PregnantInitActivity.this);

                                    // Any nonzero code counts as failure, and the user sees the
                                    // server's "error" text.
                                    int errorCode = ResponseUtil.checkResponse(PregnantInitActivity.this, jsonObject);

                                    if (errorCode == 0) {
                                        // The local session is updated only after the server has
                                        // accepted the date.
                                        UserSession.saveTypeAndBirth(PregnantInitActivity.this, 1, d.getTime());
                                        if (defaultFlow) {
                                            Intent intent = new Intent(PregnantInitActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            AnalyticsHelper.onEvent(PregnantInitActivity.this,"10");
                                        } else {
                                            // When not in the default flow, other screens are told
                                            // of the change by broadcast instead of MainActivity
                                            // being opened.
                                            sendBroadcast(new Intent("com.telvivia.mamiso.CHANGE_USER_TYPE"));
                                        }
                                        finish();
                                    } else {
                                        ToastUtil.showToast(PregnantInitActivity.this, JsonUtil.optString(jsonObject, "error"));
                                    }
                                }
                            });
                }

            } else {
                ToastUtil.showToast(this, "请选择预产期");
            }
        }
    }

    /**
     * Closes the screen with the same slide-back animation as the back key.
     */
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
        // finish is called directly rather than super, so the slide-back animation applies.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void onClcPregnantClick(View v) {
        Intent intent = new Intent(this, PregnantInitCalcTimeActivity.class);
        intent.putExtra("isDefault",defaultFlow);
        // Request code 888 is matched in onActivityResult.
        startActivityForResult(intent,888);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calculation screen sets RESULT_OK only after a successful save, so this screen
        // closes too. A cancelled return leaves it open.
        if(requestCode == 888 && resultCode==Activity.RESULT_OK){
            finish();
        }
    }
}
