/*
 * Drives the main screen through Robolectric in two phases. A first launch has no granted
 * permissions and checks the permission request and the one-time prompt. Later launches follow
 * grantPermissions() and match each entry frame's click to the activity it starts, or, with one
 * permission denied, to a toast plus the app's details settings intent. Started activities are
 * read off the shadow one at a time with getNextStartedActivity, so each click has to be checked
 * before the next one is made. The prompt's dismissal carries over to a second activity built
 * later in the same test, and the first test depends on that.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /** First launch: permissions asked, prompt shown until tapped, never again; each entry opens its screen. */
    @Test
    public void firstRunPromptThenEntriesOpenTheirScreens() {
        // Kept as a controller rather than a bare activity so this first instance can be paused,
        // stopped and destroyed before the second launch.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();
        // No permission is granted yet, so the launch must request all three, in exactly this
        // order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertEquals(app().getString(R.string.main_user_name_default),
                ((TextView) main.findViewById(R.id.main_user_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_prompt_msg_frame).getVisibility());
        main.findViewById(R.id.main_prompt_msg_frame).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_prompt_msg_frame).getVisibility());
        // The first instance is torn down before the second is built, so the second launch shows
        // the prompt state as it was left, not this instance's views.
        first.pause().stop().destroy();

        // With everything granted, the new instance must request nothing, and the prompt dismissed
        // above must stay hidden.
        grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.main_prompt_msg_frame).getVisibility());
        assertNull(shadowOf(main).getLastRequestedPermission());
        // entries and screens are parallel arrays: the frame at index i must start the activity at
        // index i, so both must keep the same length and order.
        int[] entries = {R.id.main_user_frame, R.id.main_camera_frame, R.id.main_collage_frame, R.id.main_diary_frame, R.id.main_more_frame};
        Class<?>[] screens = {UserActivity.class, CameraActivity.class, CollageSelectActivity.class, DiaryActivity.class, MoreEntranceActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Each entry checks its own permissions in order: the first missing one gives its toast and the app's settings page. */
    @Test
    public void missingPermissionGivesToastAndSettingsPage() {
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Indexed by the first value of each case below: 0 camera, 1 internet, 2 storage.
        String[] denied = {Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Each case is {index into denied, entry frame, expected toast}. For example, {1,
        // main_more_frame, internet toast} denies INTERNET alone and expects More to show the
        // internet toast. The camera and More frames each appear twice, once per permission they
        // check.
        int[][] cases = {{0, R.id.main_camera_frame, R.string.main_set_camera_permission},
                {2, R.id.main_camera_frame, R.string.main_set_write_external_storage_permission},
                {2, R.id.main_user_frame, R.string.main_set_write_external_storage_permission},
                {2, R.id.main_collage_frame, R.string.main_set_write_external_storage_permission},
                {2, R.id.main_diary_frame, R.string.main_set_write_external_storage_permission},
                {2, R.id.main_more_frame, R.string.main_set_write_external_storage_permission},
                {1, R.id.main_more_frame, R.string.main_set_internet_permission}};
        for (int[] c : cases) {
            // Re-granting at the start of each round undoes the previous round's denial, so
            // exactly one permission is missing per case.
            grantPermissions();
            shadowOf(app()).denyPermissions(denied[c[0]]);
            main.findViewById(c[1]).performClick();
            assertEquals(app().getString(c[2]), ShadowToast.getTextOfLatestToast());
            Intent settings = shadowOf(main).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:" + app().getPackageName(), settings.getDataString());
            // The settings page must be the only activity started: the entry's own screen must not
            // open beside it.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Internet is only needed by More: the camera still opens without it.
        main.findViewById(R.id.main_camera_frame).performClick();
        // Granted again after the last case, and the camera frame now starts CameraActivity.
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
