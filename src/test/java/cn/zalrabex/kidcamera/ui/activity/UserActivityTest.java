/*
 * Tests the profile screen from the main screen: validation toasts, the birthday picker, gender
 * and avatar choice, saving, and view mode versus edit mode. Values are checked on screen, in
 * UserProfileStore and, after the store's instance is dropped, as read back from storage on a new
 * start. The blur overlay is checked to be visible only while the avatar grid is open.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.UserProfileStore;
import cn.zalrabex.kidcamera.third.datedialog.BirthdayPickerDialog;
import cn.zalrabex.kidcamera.third.datedialog.DisNumberPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserActivityTest extends AppTestCase {

    /** From the main screen: edit the profile, save; the main screen follows, and a new start shows it too. */
    @Test
    public void profileEditedSavedShownOnMainScreenAndKeptAcrossRestart() throws Exception {
        grantPermissions();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        click(main, R.id.main_user_frame);
        // With nothing saved the profile opens in edit mode, with the name field visible.
        UserActivity user = Robolectric.buildActivity(UserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Nothing saved yet: edit mode; an empty name, then a missing birthday, gives its toast and editing goes on.
        click(user, R.id.user_save);
        // Name is checked before birthday: an empty name gives its toast first, and the birthday
        // toast follows only once a name is set.
        assertEquals(app().getString(R.string.user_name_input_null), ShadowToast.getTextOfLatestToast());
        ((TextView) user.findViewById(R.id.user_name_edit_text)).setText("Mia");
        click(user, R.id.user_save);
        assertEquals(app().getString(R.string.user_birthday_input_null), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(user, R.id.user_name_edit_text));
        // A failed save writes nothing to the store.
        assertEquals("", UserProfileStore.getInstance().getName());

        click(user, R.id.user_birthday_tv);
        BirthdayPickerDialog dialog = (BirthdayPickerDialog) ShadowDialog.getLatestDialog();
        // Without a saved birthday the picker opens at the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), dialog.getYear());
        int[] pickers = {R.id.birthday_picker_year, R.id.birthday_picker_month, R.id.birthday_picker_day}, date = {2015, 3, 7};
        for (int i = 0; i < 3; i++) {
            ((DisNumberPicker) dialog.findViewById(pickers[i])).setValue(date[i]);
        }
        dialog.findViewById(R.id.birthday_picker_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Month and day are zero-padded on screen: 3 and 7 show as "03" and "07".
        assertEquals("2015/03/07", text(user, R.id.user_birthday_tv));
        assertFalse(shown(user, R.id.user_select_blur_iv));

        click(user, R.id.user_gender_girl_frame);
        assertTrue(shown(user, R.id.user_gender_girl_border));
        click(user, R.id.user_head_iv);
        assertTrue(shown(user, R.id.user_select_head_frame));
        assertTrue(shown(user, R.id.user_select_blur_iv));
        tapAvatar(user, 2);
        click(user, R.id.user_select_head_ok);
        assertFalse(shown(user, R.id.user_select_head_frame));
        click(user, R.id.user_save);
        // A successful save switches to view mode, where the name shows in a text view.
        assertTrue(shown(user, R.id.user_name_tv) && text(user, R.id.user_name_tv).equals("Mia"));
        user.findViewById(R.id.user_back).performClick();

        assertEquals("Mia", text(main, R.id.main_user_name));
        // assertSame means the main screen shows the very bitmap object the store holds for avatar
        // 2.
        assertSame(UserProfileStore.getInstance().getHeadBitmap(2), bitmapOf(main.findViewById(R.id.main_user_head)));
        mainController.pause().stop().destroy();

        // A new start reads the profile back.
        dropInstance(UserProfileStore.class);
        UserProfileStore store = UserProfileStore.getInstance();
        // Avatar 2, name, padded birthday, and gender 1 for the girl choice made above.
        assertEquals("2 Mia 2015/03/07 1", store.getHeadIndex() + " " + store.getName() + " " + store.getBirthday() + " " + store.getGender());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Mia", text(main, R.id.main_user_name));
        assertSame(store.getHeadBitmap(2), bitmapOf(main.findViewById(R.id.main_user_head)));
    }

    /** A saved profile opens in view mode, where taps change nothing; in edit mode the picker starts at the shown date, and a closed grid keeps the avatar. */
    @Test
    public void viewModeIgnoresTapsAndClosedGridKeepsAvatar() {
        // Avatar 1, boy gender 0; a saved profile makes the screen open in view mode.
        UserProfileStore.getInstance().save(1, "Leo", "2016/01/31", 0);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertFalse(shown(user, R.id.user_name_edit_text));
        click(user, R.id.user_gender_girl_frame);
        click(user, R.id.user_head_iv);
        click(user, R.id.user_birthday_tv);
        assertFalse(shown(user, R.id.user_gender_girl_border));
        assertFalse(shown(user, R.id.user_select_head_frame));
        // In view mode the birthday tap opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // In view mode the save button switches to edit mode instead of saving.
        click(user, R.id.user_save);
        assertTrue(shown(user, R.id.user_name_edit_text));
        click(user, R.id.user_birthday_tv);
        BirthdayPickerDialog dialog = (BirthdayPickerDialog) ShadowDialog.getLatestDialog();
        // The getters return plain numbers, so "01" from the saved text comes back as 1.
        assertEquals("2016/1/31", dialog.getYear() + "/" + dialog.getMonth() + "/" + dialog.getDay());
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(shown(user, R.id.user_select_blur_iv));

        click(user, R.id.user_head_iv);
        tapAvatar(user, 4);
        // Closing the grid rather than confirming it drops the tapped avatar 4 and keeps avatar 1.
        click(user, R.id.user_select_head_close);
        assertSame(UserProfileStore.getInstance().getHeadBitmap(1), bitmapOf(user.findViewById(R.id.user_head_iv)));
        assertFalse(shown(user, R.id.user_select_blur_iv));
    }

    /** A finger tap on the grid's avatar, which then shows as selected. */
    private static void tapAvatar(UserActivity user, int position) {
        RecyclerView grid = user.findViewById(R.id.user_select_head_recycler_view);
        // The avatar is found by child index in the grid.
        tapListItem(grid, grid.getChildAt(position), 0);
        // isShown also needs every ancestor visible, so the grid itself must be open.
        assertTrue(grid.getChildAt(position).findViewById(R.id.item_user_selected_border).isShown());
    }

    private static boolean shown(Activity activity, int id) {
        // Only the view's own visibility counts, not its parents'.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
