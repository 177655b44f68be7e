/*
 * Shows a full-screen popup that suggests a logged-in user change their status once the date
 * stored in UserSession.babyBirth implies it is out of date. For user type 1 it appears after more
 * than 259 gestation days. For type 2 it appears when zero days lie between that date and now. One
 * static PopupWindow is shared by the click handlers that dismiss it, and its dismiss listener
 * undims the window. The confirm button opens DefaultActivity, or a setup activity for the user's
 * type, always passing isDefault as false.
 */
package com.telvivia.eask.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.activity.DefaultActivity;
import com.telvivia.eask.activity.HaveBabyInitActivity;
import com.telvivia.eask.activity.PregnantInitActivity;
import com.telvivia.eask.session.UserSession;

public class StatusPopup {
    /**
     * Holds the popup from the latest call. The button handlers read this field when clicked, so
     * they dismiss whichever popup was created last.
     */
    static PopupWindow statusPopup;
	public static void showStatusPopup(final Activity activity, final boolean isDefault) {
        // Only sessions with a non-empty token are checked.
        if(!UserSession.token.isEmpty()) {
            boolean flag;
            if (UserSession.userType == 1){
                // The comparison is strict: 260 days shows the popup, 259 does not.
                if (PregnancyDateUtils.getGestationDays(UserSession.babyBirth, System.currentTimeMillis()) > 259) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
            else if (UserSession.userType == 2){
                // Only a result of exactly 0 shows the popup.
                if (PregnancyDateUtils.getDaysBetween(UserSession.babyBirth, System.currentTimeMillis()) == 0) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
            else {
                // Any other user type never shows the popup.
                flag = false;
            }

            if(flag) {
                View view = LayoutInflater.from(activity).inflate(R.layout.pop_alert_update_status, null, false);
                TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
                // flag can only be true for types 1 and 2, so one of these two texts is always
                // set.
                if (UserSession.userType == 1) {
                    tvInfo.setText(Html.fromHtml("亲爱的,宝宝已经足月了吧！恭喜恭喜~小家伙出生后，建议您及时切换到“<font color='#33c9ca'>育儿</font>”状态,以便获得更多和宝宝年龄匹配的育儿知识！"));
                } else if(UserSession.userType == 2) {
                    tvInfo.setText(Html.fromHtml("为了便于您更好的使用我们的服务，建议您选择正确的状态，以便获得更多和宝宝年龄匹配的育儿知识！"));
                }
                view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusPopup.dismiss();
                    }
                });
                view.findViewById(R.id.tv_config).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusPopup.dismiss();
                        // Callers that pass isDefault go to DefaultActivity. Otherwise the target
                        // depends on the user type.
                        if (isDefault) {
                            Intent intentConfig = new Intent(activity, DefaultActivity.class);
                            intentConfig.putExtra("isDefault", false);
                            activity.startActivity(intentConfig);
                        } else {
                            if (UserSession.userType == 1) {
                                Intent intentConfig = new Intent(activity, PregnantInitActivity.class);
                                intentConfig.putExtra("isDefault", false);
                                activity.startActivity(intentConfig);
                            } else if (UserSession.userType == 2) {
                                Intent intentConfig = new Intent(activity, HaveBabyInitActivity.class);
                                intentConfig.putExtra("isDefault", false);
                                activity.startActivity(intentConfig);
                            }
                        }
                    }
                });
                statusPopup = new PopupWindow(view,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                // The popup neither takes focus nor closes on outside touches.
                statusPopup.setFocusable(false);
                statusPopup.setOutsideTouchable(false);
                statusPopup.setAnimationStyle(R.style.popwin_anim_style);
                // The first child of the activity's content view serves as the anchor, because
                // showAtLocation needs a view attached to the window.
                final ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                View contentView = rootView.getChildAt(0);
                // The window is dimmed to 0.7 before showing. The dismiss listener sets it back to
                // 1.
                WindowUtils.setWindowAlpha(activity, 0.7f);
                statusPopup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                statusPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowUtils.setWindowAlpha(activity, 1f);
                    }
                });
            }
        }
    }
}
