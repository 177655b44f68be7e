/*
 * The constructor builds a caption and a row of three NumberPickers, clamps the selected date into
 * the range, fixes the year range once and lets updateRanges set the month and day ranges. When
 * any picker changes, the shared listener runs updateRanges again with the current month and day,
 * pulling a value outside the new limits to the nearest allowed one, and only then reports the
 * date. Months are 1 to 12 in the pickers and the listener but 0 to 11 in Calendar, hence the +1
 * and -1 around every Calendar month.
 */
package com.telvivia.eask.datepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Year / month / day pickers kept between a first and a last date, starting on a given date.
 * Every change the user makes is passed to the OnDateChangeListener with the month counted from
 * 1. setLable puts a caption above the pickers.
 */
public class DatePicker extends LinearLayout {

    public interface OnDateChangeListener {
        void onDateChanged(int year, int month, int day);
    }

    private TextView labelView;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    /**
     * The range bounds; the pickers read only their year, month and day.
     */
    private Calendar minDate = Calendar.getInstance();
    private Calendar maxDate = Calendar.getInstance();
    private OnDateChangeListener dateChangeListener;

    public DatePicker(Context context, Date min, Date max, Date selected) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        minDate.setTime(min);
        maxDate.setTime(max);

        labelView = new TextView(context);
        labelView.setTextSize(14);
        labelView.setTextColor(0xff666666);
        labelView.setGravity(Gravity.CENTER);
        // Hidden until setLable supplies a caption.
        labelView.setVisibility(View.GONE);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        yearPicker = addPicker(row, "年");
        monthPicker = addPicker(row, "月");
        dayPicker = addPicker(row, "日");
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Calendar start = Calendar.getInstance();
        start.setTime(selected);
        // A start date outside the range is pulled to the nearer bound.
        if (start.before(minDate)) {
            start.setTime(min);
        } else if (start.after(maxDate)) {
            start.setTime(max);
        }
        yearPicker.setMinValue(minDate.get(Calendar.YEAR));
        yearPicker.setMaxValue(maxDate.get(Calendar.YEAR));
        yearPicker.setValue(start.get(Calendar.YEAR));
        // The month is passed 1-based; updateRanges clamps it and the day.
        updateRanges(start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));

        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reads month and day after the change and clamps them again: moving from 31 March
                // to February in 2023 shows 28.
                updateRanges(monthPicker.getValue(), dayPicker.getValue());
                if (dateChangeListener != null) {
                    // Values are reported after clamping; NumberPicker's setValue does not fire
                    // this listener, so the changes made by updateRanges cause no second report.
                    dateChangeListener.onDateChanged(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                }
            }
        };
        yearPicker.setOnValueChangedListener(changeListener);
        monthPicker.setOnValueChangedListener(changeListener);
        dayPicker.setOnValueChangedListener(changeListener);
    }

    private NumberPicker addPicker(LinearLayout row, String unit) {
        NumberPicker picker = new NumberPicker(getContext());
        // Keeps the picker's edit field from taking focus, so no keyboard opens.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        row.addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView unitView = new TextView(getContext());
        unitView.setText(unit);
        unitView.setTextSize(16);
        unitView.setTextColor(0xff333333);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin / 2;
        params.rightMargin = margin;
        // The unit label sits right after its picker, with a wider gap before the next picker.
        row.addView(unitView, params);
        return picker;
    }

    /** Limits the month and day pickers to what the chosen year (and month) allow. */
    private void updateRanges(int month, int day) {
        int year = yearPicker.getValue();
        // Months are limited only in the first and last years: with min 2020-03-15 and max
        // 2021-06-10, 2020 allows 3 to 12 and 2021 allows 1 to 6.
        int minMonth = year == minDate.get(Calendar.YEAR) ? minDate.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == maxDate.get(Calendar.YEAR) ? maxDate.get(Calendar.MONTH) + 1 : 12;
        // Clamped before setValue so the picker gets a value inside its new range.
        month = Math.max(minMonth, Math.min(maxMonth, month));
        monthPicker.setMinValue(minMonth);
        monthPicker.setMaxValue(maxMonth);
        monthPicker.setValue(month);

        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so c is defined only by year, month and day 1.
        c.clear();
        c.set(year, month - 1, 1);
        int minDay = 1;
        // The real month length, leap years included: February 2024 gives 29.
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Continuing the example, March 2020 starts at day 15 and June 2021 ends at day 10.
        if (year == minDate.get(Calendar.YEAR) && month == minDate.get(Calendar.MONTH) + 1) {
            minDay = minDate.get(Calendar.DAY_OF_MONTH);
        }
        if (year == maxDate.get(Calendar.YEAR) && month == maxDate.get(Calendar.MONTH) + 1) {
            maxDay = maxDate.get(Calendar.DAY_OF_MONTH);
        }
        day = Math.max(minDay, Math.min(maxDay, day));
        dayPicker.setMinValue(minDay);
        dayPicker.setMaxValue(maxDay);
        dayPicker.setValue(day);
    }

    public void setDateChangeListener(OnDateChangeListener listener) {
        this.dateChangeListener = listener;
    }

    public void setLable(String label) {
        labelView.setText(label);
        labelView.setVisibility(View.VISIBLE);
    }
}
