/*
 * Wraps a DateTimePicker in an AlertDialog and reports the chosen moment as epoch milliseconds.
 * Picker changes are copied into a Calendar that starts at the given date, and the dialog title is
 * redrawn from it on each change. Pressing the positive button hands that Calendar's value to the
 * listener.
 */
package com.mireto.teacher.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.format.DateUtils;

import java.util.Calendar;

public class MyDateTimeDialog implements DialogInterface.OnClickListener {

    /**
     * Holds the selection. It is set from the constructor's date and overwritten field by field on
     * each picker change.
     */
    private Calendar mDate = Calendar.getInstance();
    private final AlertDialog.Builder builder;
    private Context mContext;
    private final AlertDialog alertDialog;
    private DateTimePicker mDateTimePicker;
    private OnDateTimeSetListener mOnDateTimeSetListener;


    public interface OnDateTimeSetListener {
        void OnDateTimeSet(AlertDialog dialog, long date);
    }


    public MyDateTimeDialog(Context context, long date) {
        this.mContext = context;
        mDateTimePicker = new DateTimePicker(context, date);

        // Build the dialog
        if (Build.VERSION.SDK_INT < 23) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        }

        mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int minute) {
                // Seconds are zeroed on every change while milliseconds keep their starting value.
                // So a start date at 10:15:42 reports 10:15:00 once the user moves any wheel.
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, month);
                mDate.set(Calendar.DAY_OF_MONTH, day);
                mDate.set(Calendar.HOUR_OF_DAY, hour);
                mDate.set(Calendar.MINUTE, minute);
                mDate.set(Calendar.SECOND, 0);
                updateTitle(mDate.getTimeInMillis());
            }
        });
        builder.setView(mDateTimePicker);
        builder.setPositiveButton("确定", this);
        // Cancel has no listener, so it closes the dialog without any callback.
        builder.setNegativeButton("取消", null);
        mDate.setTimeInMillis(date);
        // Create the dialog
        alertDialog = builder.create();
        // Must run after create, because updateTitle writes to alertDialog.
        updateTitle(mDate.getTimeInMillis());
    }

    /**
     * Update the dialog title
     *
     * @param date the time in ms
     */
    private void updateTitle(long date) {
        // The title shows year, date and weekday but no time of day.
        int flag = DateUtils.FORMAT_SHOW_YEAR |
                DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_SHOW_WEEKDAY;
        alertDialog.setTitle(DateUtils.formatDateTime(mContext, date, flag));
    }


    public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
        this.mOnDateTimeSetListener = callBack;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked, since only the positive button uses this listener.
        if (mOnDateTimeSetListener != null) {
            mOnDateTimeSetListener.OnDateTimeSet(alertDialog, mDate.getTimeInMillis());
        }
    }

    public void show() {
        alertDialog.show();
    }
}
