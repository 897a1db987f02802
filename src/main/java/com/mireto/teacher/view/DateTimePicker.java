/*
 * Stacks a DatePicker above a 24-hour TimePicker, both set from a millisecond time in the
 * constructor, and reports every date or time change to one listener with all five values at once.
 * The month follows DatePicker and Calendar and is 0-based, so March arrives as 2.
 */
package com.mireto.teacher.view;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期 + 时间选择
 */
public class DateTimePicker extends FrameLayout {

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private OnDateTimeChangedListener mOnDateTimeChangedListener;

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int minute);
    }

    public DateTimePicker(Context context, long date) {
        super(context);
        // Calendar.getInstance uses the device's default time zone, so the millis are shown as
        // local date and time.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        mDatePicker = new DatePicker(context);
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        // Listeners are wired here but report nothing until setOnDateTimeChangedListener is
        // called; changes made before that are dropped.
        mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        onDateTimeChanged();
                    }
                });
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                onDateTimeChanged();
            }
        });
        container.addView(mDatePicker);
        container.addView(mTimePicker);
        addView(container);
    }

    private void onDateTimeChanged() {
        if (mOnDateTimeChangedListener != null) {
            // Whichever picker changed, the current values of both are read so the listener always
            // gets a full date and time.
            mOnDateTimeChangedListener.onDateTimeChanged(this, mDatePicker.getYear(), mDatePicker.getMonth(),
                    mDatePicker.getDayOfMonth(), mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
        }
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
        mOnDateTimeChangedListener = callback;
    }
}
