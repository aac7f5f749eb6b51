package cn.zalrabex.kidcamera.third.datedialog;

import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;

import static org.junit.Assert.assertEquals;

public class BirthdayPickerDialogTest extends AppTestCase {

    /** The day stays within the month: on opening, and when the user turns the month or the year (leap years). */
    @Test
    public void dayIsClampedToTheMonthsLength() {
        BirthdayPickerDialog dialog = new BirthdayPickerDialog(app(), new int[]{2016, 4, 31});
        assertEquals("2016/4/30", dialog.getYear() + "/" + dialog.getMonth() + "/" + dialog.getDay());
        turn(dialog, R.id.birthday_picker_month, 2);
        assertEquals(29, dialog.getDay());
        turn(dialog, R.id.birthday_picker_year, 2015);
        assertEquals(28, dialog.getDay());
        assertEquals(28, ((NumberPicker) dialog.findViewById(R.id.birthday_picker_day)).getMaxValue());
    }

    /** Changes the value the way a scroll of the wheel does, telling the listener. */
    private static void turn(BirthdayPickerDialog dialog, int pickerId, int value) {
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, dialog.findViewById(pickerId), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }
}
