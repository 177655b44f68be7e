/*
 * Binds the weather detail screen's views to the fields of a WeatherDetailActivity for
 * ButterKnife. bind looks up fourteen views by resource id in the given source, casts each one to
 * its field's type and stores it on the target. It also wires the back arrow's click to the
 * target's onClick. unbind later sets the same fourteen fields back to null so the activity no
 * longer holds the views.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

/**
 * The type bound on T lets bind and unbind write the activity's package-private view fields
 * directly, with no reflection.
 */
public class WeatherDetailActivity$$ViewBinder<T extends com.telvivia.eask.activity.WeatherDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at once if the id is absent from the layout, and the quoted text
    // names the field and method in that error. Each lookup below follows the same pattern,
    // reusing the local view variable.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClick'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    // The debouncing listener drops a second tap that lands before the first is handled, so a
    // double tap on the back arrow calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_weather_top, "field 'ivWeatherTop'");
    target.ivWeatherTop = finder.castView(view, R.id.iv_weather_top, "field 'ivWeatherTop'");
    view = finder.findRequiredView(source, R.id.tv_weather_top, "field 'tvWeatherTop'");
    target.tvWeatherTop = finder.castView(view, R.id.tv_weather_top, "field 'tvWeatherTop'");
    view = finder.findRequiredView(source, R.id.tv_city, "field 'tvCity'");
    target.tvCity = finder.castView(view, R.id.tv_city, "field 'tvCity'");
    view = finder.findRequiredView(source, R.id.tv_week, "field 'tvWeek'");
    target.tvWeek = finder.castView(view, R.id.tv_week, "field 'tvWeek'");
    view = finder.findRequiredView(source, R.id.ll_hours_weather, "field 'llHoursWeather'");
    target.llHoursWeather = finder.castView(view, R.id.ll_hours_weather, "field 'llHoursWeather'");
    view = finder.findRequiredView(source, R.id.tv_cyzs, "field 'tvCyzs'");
    target.tvCyzs = finder.castView(view, R.id.tv_cyzs, "field 'tvCyzs'");
    view = finder.findRequiredView(source, R.id.tv_cyzs_txt, "field 'tvCyzsTxt'");
    target.tvCyzsTxt = finder.castView(view, R.id.tv_cyzs_txt, "field 'tvCyzsTxt'");
    view = finder.findRequiredView(source, R.id.tv_gmzs, "field 'tvGmzs'");
    target.tvGmzs = finder.castView(view, R.id.tv_gmzs, "field 'tvGmzs'");
    view = finder.findRequiredView(source, R.id.tv_gmzs_txt, "field 'tvGmzsTxt'");
    target.tvGmzsTxt = finder.castView(view, R.id.tv_gmzs_txt, "field 'tvGmzsTxt'");
    view = finder.findRequiredView(source, R.id.tv_kqzs, "field 'tvKqzs'");
    target.tvKqzs = finder.castView(view, R.id.tv_kqzs, "field 'tvKqzs'");
    view = finder.findRequiredView(source, R.id.tv_kqzs_txt, "field 'tvKqzsTxt'");
    target.tvKqzsTxt = finder.castView(view, R.id.tv_kqzs_txt, "field 'tvKqzsTxt'");
    view = finder.findRequiredView(source, R.id.tv_guomzs, "field 'tvGuomzs'");
    target.tvGuomzs = finder.castView(view, R.id.tv_guomzs, "field 'tvGuomzs'");
    view = finder.findRequiredView(source, R.id.tv_guomzs_txt, "field 'tvGuomzsTxt'");
    target.tvGuomzsTxt = finder.castView(view, R.id.tv_guomzs_txt, "field 'tvGuomzsTxt'");
  }

  @Override
  public void unbind(T target) {
    // Every field that bind assigned is cleared here, iv_back included; its click listener is not
    // removed, only the reference to the view.
    target.iv_back = null;
    target.ivWeatherTop = null;
    target.tvWeatherTop = null;
    target.tvCity = null;
    target.tvWeek = null;
    target.llHoursWeather = null;
    target.tvCyzs = null;
    target.tvCyzsTxt = null;
    target.tvGmzs = null;
    target.tvGmzsTxt = null;
    target.tvKqzs = null;
    target.tvKqzsTxt = null;
    target.tvGuomzs = null;
    target.tvGuomzsTxt = null;
  }
}
