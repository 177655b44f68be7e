/*
 * Looks up each view of FuliDuiHuanActivity's layout by its resource id, casts it to the field's
 * declared type and stores it on the activity, then wires the back button to the activity's
 * onClick. bind must run after the content view is set, because every lookup searches the given
 * source. unbind later clears the same fields. Each field assigned here matches one @Bind
 * declaration in the activity.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

/**
 * T is bounded by the activity, so the binder can write the activity's package-private fields
 * directly, which works because both classes share a package.
 */
public class FuliDuiHuanActivity$$ViewBinder<T extends FuliDuiHuanActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for views; with ButterKnife.bind(this) in the activity it is the
   * activity itself. findRequiredView fails with the quoted description when an id is absent, and
   * castView fails the same way when the view is not of the cast type, so a layout change that
   * drops or retypes a view stops bind at that line.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'et_phone'");
    target.et_phone = (EditText) finder.castView(view, R.id.et_phone, "field 'et_phone'");
    view = finder.findRequiredView(source, R.id.tv_jifen, "field 'tvJifen'");
    target.tvJifen = (TextView) finder.castView(view, R.id.tv_jifen, "field 'tvJifen'");
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
    target.tvNum = (TextView) finder.castView(view, R.id.tv_num, "field 'tvNum'");
    view = finder.findRequiredView(source, R.id.ll_duihuan_result, "field 'll_duihuan_result'");
    target.ll_duihuan_result = (LinearLayout) finder.castView(view, R.id.ll_duihuan_result, "field 'll_duihuan_result'");
    view = finder.findRequiredView(source, R.id.ll_duihuan, "field 'll_duihuan'");
    target.ll_duihuan = (ScrollView) finder.castView(view, R.id.ll_duihuan, "field 'll_duihuan'");
    view = finder.findRequiredView(source, R.id.ll_result_ok, "field 'll_result_ok'");
    target.ll_result_ok = (LinearLayout) finder.castView(view, R.id.ll_result_ok, "field 'll_result_ok'");
    view = finder.findRequiredView(source, R.id.ll_result_fail, "field 'll_result_fail'");
    target.ll_result_fail = (LinearLayout) finder.castView(view, R.id.ll_result_fail, "field 'll_result_fail'");
    view = finder.findRequiredView(source, R.id.tv_result_name, "field 'tv_result_name'");
    target.tv_result_name = (TextView) finder.castView(view, R.id.tv_result_name, "field 'tv_result_name'");
    view = finder.findRequiredView(source, R.id.tv_result_ddh, "field 'tv_result_ddh'");
    target.tv_result_ddh = (TextView) finder.castView(view, R.id.tv_result_ddh, "field 'tv_result_ddh'");
    view = finder.findRequiredView(source, R.id.tv_diuhuan, "field 'tv_diuhuan'");
    target.tv_diuhuan = (TextView) finder.castView(view, R.id.tv_diuhuan, "field 'tv_diuhuan'");
    view = finder.findRequiredView(source, R.id.tv_my_score, "field 'tv_my_score'");
    target.tv_my_score = (TextView) finder.castView(view, R.id.tv_my_score, "field 'tv_my_score'");
    view = finder.findRequiredView(source, R.id.rl_phone, "field 'rl_phone'");
    target.rl_phone = (RelativeLayout) finder.castView(view, R.id.rl_phone, "field 'rl_phone'");
    view = finder.findRequiredView(source, R.id.ll_phone_dh_result, "field 'll_phone_dh_result'");
    target.ll_phone_dh_result = (LinearLayout) finder.castView(view, R.id.ll_phone_dh_result, "field 'll_phone_dh_result'");
    // The webview id is cast to TextView, matching the declared type of webView, which the
    // activity fills through RichText.
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = (TextView) finder.castView(view, R.id.webview, "field 'webView'");
    // Only iv_back gets a listener, and its description says method because the view feeds a
    // method rather than a field. DebouncingOnClickListener drops rapid repeat taps, then passes
    // the clicked view to onClick so the activity's id switch can run.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Clears every bound field so the activity stops holding the views; the click listener on
   * iv_back stays on the view itself.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.et_phone = null;
    target.tvJifen = null;
    target.tvNum = null;
    target.ll_duihuan_result = null;
    target.ll_duihuan = null;
    target.ll_result_ok = null;
    target.ll_result_fail = null;
    target.tv_result_name = null;
    target.tv_result_ddh = null;
    target.tv_diuhuan = null;
    target.tv_my_score = null;
    target.rl_phone = null;
    target.ll_phone_dh_result = null;
    target.webView = null;
  }
}
