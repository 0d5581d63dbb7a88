// Stands in for the qqtheme date picker: a year-month-day picker dialog kept within a range.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows Android's own DatePickerDialog instead of the library's wheel popup. The dialog's 0-based
 * month is sent on as 1-based and zero-padded: month 5 becomes "06".
 */
public class DatePicker {
    private final Activity activity;
    private final Calendar selected = Calendar.getInstance();
    private Calendar start;
    private Calendar end;
    private OnYearMonthDayPickListener listener;

    /** mode 0, the one the app uses, picks year, month and day. */
    public DatePicker(Activity activity, int mode) {
        // The mode argument is dropped, so every mode shows year, month and day, where the
        // library's picker lays out its wheels by mode.
        this.activity = activity;
    }

    /** Months run from 1 to 12, here and in the other setters. */
    public void setRangeStart(int year, int month, int day) {
        start = date(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        end = date(year, month, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        selected.setTimeInMillis(date(year, month, day).getTimeInMillis());
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, day) -> {
            if (listener != null) {
                listener.onDatePicked(String.valueOf(year), twoDigits(month + 1), twoDigits(day));
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        if (start != null) {
            dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        }
        if (end != null) {
            dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        }
        dialog.show();
    }

    private static Calendar date(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        return date;
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /** Gets the picked date as "2008", "06", "06". */
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
