package cn.zalrabex.kidcamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Diary: the saved photos by day, days added on scrolling, the pager with share, delete mode.
 */
public class DiaryActivityTest extends AppTestCase {

    @Test
    public void diaryFromTheMainScreenShowsDaysPagerAndShare() throws Exception {
        grantPermissions();
        for (int day = 1; day <= 7; day++) {
            photo("2024030" + day + "_100000");
        }
        File second = photo("20240307_090000");
        new File(second.getParentFile(), "notes.txt").createNewFile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_diary_frame).performClick();
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();

        // Newest day first; only the days that fill the screen, the rest come on scrolling.
        List<String> shown = days(diary);
        assertEquals("20240307", shown.get(0));
        assertEquals(2, grid(diary, 0).getAdapter().getItemCount());
        assertTrue(shown.size() > 1 && shown.size() < 7);
        for (int i = 0; i < 7; i++) {
            diary.findViewById(R.id.diary_content_scroll_view).scrollTo(0, 100000);
            settle();
        }
        assertEquals(Arrays.asList("20240307", "20240306", "20240305", "20240304", "20240303", "20240302", "20240301"), days(diary));

        // The second photo of the first day opens the pager over all eight photos, at that photo.
        tap(grid(diary, 0), 1, 0);
        ViewGroup pagerFrame = diary.findViewById(R.id.diary_view_pager_frame);
        ViewPager pager = (ViewPager) pagerFrame.getChildAt(0);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        diary.findViewById(R.id.diary_share).performClick();
        Intent send = shadowOf(diary).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(second), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back closes the pager first, then the screen.
        back(diary);
        assertEquals(0, pagerFrame.getChildCount());
        assertEquals(View.GONE, diary.findViewById(R.id.diary_share).getVisibility());
        assertFalse(diary.isFinishing());
        back(diary);
        assertTrue(diary.isFinishing());
    }

    @Test
    public void deleteModeDeletesByBorderAndDropsEmptyDays() throws Exception {
        File newest = photo("20240308_110000");
        File older = photo("20240308_100000");
        for (int i = 0; i < 6; i++) {
            photo("20240307_12000" + i);
        }
        for (int day = 1; day <= 6; day++) {
            photo("2024030" + day + "_100000");
        }
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        settle();

        // A long press switches every day into delete mode; days added later come in it too.
        tap(grid(diary, 0), 0, 800);
        assertEquals(View.VISIBLE, border(grid(diary, 1), 5).getVisibility());
        for (int i = 0; i < 7; i++) {
            diary.findViewById(R.id.diary_content_scroll_view).scrollTo(0, 100000);
            settle();
        }
        assertEquals(8, days(diary).size());
        tap(grid(diary, 7), 0, 0);
        assertFalse(new File(newest.getParent(), "IMG_20240301_100000.jpg").exists());
        assertEquals(7, days(diary).size());
        assertEquals(0, ((ViewGroup) diary.findViewById(R.id.diary_view_pager_frame)).getChildCount());

        // A border tap deletes only that photo; the day goes with its last photo.
        tap(grid(diary, 0), 0, 0);
        assertFalse(newest.exists());
        assertEquals(1, grid(diary, 0).getAdapter().getItemCount());
        tap(grid(diary, 0), 0, 0);
        assertFalse(older.exists());
        assertEquals("20240307", days(diary).get(0));

        // A photo already gone from disk stays listed: the delete failed.
        new File(older.getParent(), "IMG_20240307_120005.jpg").delete();
        tap(grid(diary, 0), 0, 0);
        assertEquals(6, grid(diary, 0).getAdapter().getItemCount());

        // A second long press leaves delete mode; the pager holds only what is left, and the
        // photo gone from disk is not shared.
        tap(grid(diary, 0), 0, 800);
        assertEquals(View.GONE, border(grid(diary, 0), 0).getVisibility());
        tap(grid(diary, 0), 0, 0);
        ViewPager pager = (ViewPager) ((ViewGroup) diary.findViewById(R.id.diary_view_pager_frame)).getChildAt(0);
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        diary.findViewById(R.id.diary_share).performClick();
        assertNull(shadowOf(diary).getNextStartedActivity());
    }

    @Test
    public void deletingTheOnlyDayShownShowsTheNext() throws Exception {
        photo("20240301_100000");
        for (int i = 10; i < 40; i++) {
            photo("20240302_1000" + i);
        }
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        settle();
        assertEquals(Arrays.asList("20240302"), days(diary));
        tap(grid(diary, 0), 0, 800);
        for (int i = 0; i < 30; i++) {
            tap(grid(diary, 0), 0, 0);
        }
        assertEquals(Arrays.asList("20240301"), days(diary));
    }

    private static File photo(String stamp) throws Exception {
        return savePhoto(stamp, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), 90);
    }

    /** Lets the background listing finish, then runs the main thread's timed checks and layouts. */
    private static void settle() throws Exception {
        idle(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static List<String> days(DiaryActivity diary) {
        ViewGroup content = diary.findViewById(R.id.diary_content_frame);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            days.add(((TextView) content.getChildAt(i).findViewById(R.id.diary_content_frame_item_date_tv)).getText().toString());
        }
        return days;
    }

    private static GeneralRecyclerView grid(DiaryActivity diary, int day) {
        ViewGroup content = diary.findViewById(R.id.diary_content_frame);
        return content.getChildAt(day).findViewById(R.id.diary_content_frame_item_recycle_view);
    }

    private static View border(GeneralRecyclerView grid, int item) {
        return grid.getChildAt(item).findViewById(R.id.diary_recycler_view_item_border);
    }

    /** A finger held holdMillis on the middle of the item, then settle(). */
    private static void tap(GeneralRecyclerView grid, int item, long holdMillis) throws Exception {
        tapListItem(grid, grid.getChildAt(item), holdMillis);
        settle();
    }

    private static void back(DiaryActivity diary) {
        diary.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
