package cn.zalrabex.kidcamera.third.datedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import cn.zalrabex.kidcamera.R;

import java.util.Calendar;

/**
 * Picks a date with three pickers: year, month 1-12 and day, the day kept within the month's
 * length.
 */
public class BirthdayPickerDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    private static final int MIN_YEAR = 1900;

    private DisNumberPicker yearPicker;
    private DisNumberPicker monthPicker;
    private DisNumberPicker dayPicker;
    private DialogInterface.OnClickListener confirmListener;

    /**
     * @param yearMonthDay the date shown first (month 1-12), or null for today
     */
    public BirthdayPickerDialog(Context context, int[] yearMonthDay) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_birthday_picker);
        yearPicker = (DisNumberPicker) findViewById(R.id.birthday_picker_year);
        monthPicker = (DisNumberPicker) findViewById(R.id.birthday_picker_month);
        dayPicker = (DisNumberPicker) findViewById(R.id.birthday_picker_day);

        Calendar today = Calendar.getInstance();
        int year = yearMonthDay != null ? yearMonthDay[0] : today.get(Calendar.YEAR);
        int month = yearMonthDay != null ? yearMonthDay[1] : today.get(Calendar.MONTH) + 1;
        int day = yearMonthDay != null ? yearMonthDay[2] : today.get(Calendar.DAY_OF_MONTH);

        // A year ahead, so an expected birth can be entered too.
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(today.get(Calendar.YEAR) + 1);
        yearPicker.setValue(year);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(month);
        // Set within the longest month first; updateDayRange then moves a day past the month's
        // end back to its last day.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setValue(day);
        updateDayRange();

        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        findViewById(R.id.birthday_picker_confirm).setOnClickListener(this);
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /**
     * 1-12
     */
    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDay() {
        return dayPicker.getValue();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        updateDayRange();
    }

    /**
     * The day picker ends at the chosen month's last day; a later day moves back to it.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        if (confirmListener != null) {
            confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
        dismiss();
    }
}
