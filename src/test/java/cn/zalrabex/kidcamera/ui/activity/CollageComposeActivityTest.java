/*
 * Tests the collage compose screen and the operation screen it leads to. Photos reach it through
 * AppDataManager's image paths, as the select screen's Next sets them. The compose screen shows a
 * pager of template grids, one grid per type, and tapping a template starts the operation screen.
 * The operate helper builds that screen from the recorded intent and waits until its collage view
 * appears. The checks compare each photo window with the regions FrameParser finds in the scaled
 * template, sample pixels around window centres with near() from the select test, and drive drag,
 * pinch and long-press gestures through touchInWindow.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.baseframe.util.BitmapScaler;
import cn.zalrabex.baseframe.util.FrameParser;
import cn.zalrabex.baseframe.util.MatrixLayout;
import cn.zalrabex.baseframe.util.ViewUtils;
import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.config.AppStoragePaths;
import cn.zalrabex.kidcamera.data.AppDataManager;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.data.db.CollageComposeRootData;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;
import cn.zalrabex.kidcamera.ui.adapter.CollageComposeRecyclerViewAdapter;

import static android.view.MotionEvent.*;
import static cn.zalrabex.kidcamera.ui.activity.CollageSelectActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collage compose: the template pages, the picked template's windows with the photos in them, their
 * gestures, and Next.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageComposeActivityTest extends AppTestCase {

    /**
     * Used as the foreground image of the downloaded templates written in the second test.
     */
    private static final int SIMPLE_3_1 = R.mipmap.collage_compose_simple_frame_icon_foreground_3_1;

    /** The page whose grid lists the templates of this type. */
    private static RecyclerView page(ViewPager pager, int type) {
        // Page order is not assumed, so children are tried until the grid's first item has the
        // type. The type must be on some page for the loop to end.
        for (int i = 0; ; i++) {
            RecyclerView grid = (RecyclerView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (((CollageComposeRecyclerViewAdapter) grid.getAdapter()).getItem(0).getType() == type) return grid;
        }
    }

    /** Starts the operation screen that was started; waits for the collage. */
    private static CollageComposeOperationActivity operate(Intent intent) throws Exception {
        // Polls up to 100 times, 50 ms apart, until the collage's frame exists, then checks that
        // the loading view has been hidden.
        CollageComposeOperationActivity activity = Robolectric.buildActivity(CollageComposeOperationActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && frame(activity) == null; i++) idle(50);
        assertEquals(View.GONE, activity.findViewById(R.id.collage_compose_operation_loading).getVisibility());
        return activity;
    }

    private static ViewGroup frame(CollageComposeOperationActivity activity) {
        // The first child of the output view holds one child per photo window, in region order,
        // with the line overlay after them.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.collage_compose_operation_output_view)).getChildAt(0);
    }

    /** The colour dx, dy from the middle of the window. */
    private static int at(Bitmap shot, View window, int dx, int dy) {
        // For a window with left 10 and width 100, dx 0 samples x = 10 + 50 = 60.
        return shot.getPixel(window.getLeft() + window.getWidth() / 2 + dx, window.getTop() + window.getHeight() / 2 + dy);
    }

    /** Lets the pager's smooth scroll run: time passes and a frame is drawn. */
    private static void settle(View pager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // ViewPager advances its scroll while it draws, so idling alone would leave the page part
        // way across.
        ViewUtils.captureView(pager.getRootView());
    }

    /** Scrolls the grid to the template and taps it. */
    private static void pick(RecyclerView grid, int position) {
        // The scroll and the settle give the position a laid-out holder before the tap.
        grid.scrollToPosition(position);
        settle(grid);
        tapInWindow(grid.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void picksATemplateAndComposesThePhotos() throws Exception {
        // Three photos, red, green and blue in that order, later take the first three windows.
        AppDataManager.getInstance().setImagePaths(savePhotos(3)); // as the select screen's Next does
        CollageComposeActivity compose = Robolectric.buildActivity(CollageComposeActivity.class).setup().get();

        // left page posters, right page simple templates; pager and radio buttons follow each other
        ViewPager pager = (ViewPager) compose.findViewById(R.id.collage_compose_view_pager);
        RadioGroup radios = (RadioGroup) compose.findViewById(R.id.collage_compose_radio_group);
        // Type 1 lists 35 built-in templates and type 2 lists 45.
        assertEquals(35, page(pager, 1).getAdapter().getItemCount());
        assertEquals(45, page(pager, 2).getAdapter().getItemCount());
        tapInWindow(compose.findViewById(R.id.collage_compose_right_radio_btn));
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        float y = pager.getTop() + pager.getHeight() / 2f;
        // The touches run from x 10 to 310 in 20 px steps: a down, fourteen moves and an up, a
        // rightward drag across the pager that goes back to page 0.
        for (int x = 10; x <= 310; x += 20) touchInWindow(pager.getRootView(), x == 10 ? ACTION_DOWN : x == 310 ? ACTION_UP : ACTION_MOVE, x, y);
        settle(pager);
        assertTrue(pager.getCurrentItem() == 0 && radios.getCheckedRadioButtonId() == R.id.collage_compose_left_radio_btn);

        // Position 10 of the type 2 grid is the template whose resource is decoded below.
        pick(page(pager, 2), 10); // poster 3_1
        CollageComposeOperationActivity operation = operate(shadowOf(compose).getNextStartedActivity());
        ViewGroup frame = frame(operation);
        int w = ScreenInfo.getInstance().getScreenWidth(), h = ScreenInfo.getInstance().getScreenHeight();
        Bitmap template = ImageProvider.getInstance().decodeResource(R.mipmap.collage_compose_poster_frame_icon_foreground_3_1, w, h);
        // The expected windows come from the same route as the screen's: decode at screen size,
        // scale to w by h, then find the regions.
        List<MatrixLayout.Region> windows = FrameParser.parse(BitmapScaler.scale(template, w, h)).regions;
        assertEquals(3 + 1, frame.getChildCount()); // and the line drawn over them
        for (int i = 0; i < 3; i++) {
            View item = frame.getChildAt(i);
            MatrixLayout.Region window = windows.get(i);
            assertEquals(Arrays.asList(window.left, window.top, window.width, window.height),
                    Arrays.asList(item.getLeft(), item.getTop(), item.getWidth(), item.getHeight()));
        }

        // Next starts the editor and leaves the collage in PhotoSessionStore at screen width. The
        // centre of window i must show photo i's colour.
        tapInWindow(operation.findViewById(R.id.collage_compose_operation_next));
        assertEquals(PhotoEditActivity.class.getName(), shadowOf(operation).getNextStartedActivity().getComponent().getClassName());
        Bitmap collage = PhotoSessionStore.getInstance().getPhotoBitmap();
        assertEquals(w, collage.getWidth());
        for (int i = 0; i < 3; i++) {
            assertTrue(near(COLOURS[i], at(collage, frame.getChildAt(i), 0, 0)));
        }
    }

    @Test
    public void listsDownloadedTemplatesAndMovesPhotosInTheirWindows() throws Exception {
        AppDataManager.getInstance().setImagePaths(savePhotos(2));
        // PATHS[4] under the storage root is where these template files are written.
        File dir = new File(AppStoragePaths.getRootPath(), AppStoragePaths.PATHS[4]);
        dir.mkdirs();
        String bg = dir + "/bg.png", fg = dir + "/fg.png", gone = dir + "/gone.png";
        Bitmap plain = Bitmap.createBitmap(12, 16, Bitmap.Config.ARGB_8888);
        plain.eraseColor(0xFF808080); // no windows: a poster takes its foreground's
        try (FileOutputStream out = new FileOutputStream(bg); FileOutputStream out2 = new FileOutputStream(fg)) {
            plain.compress(Bitmap.CompressFormat.PNG, 100, out);
            ImageProvider.getInstance().getBitmap(SIMPLE_3_1).compress(Bitmap.CompressFormat.PNG, 100, out2);
        }
        // Record 7 is type 1, and records 8 and 9 are type 2, but 9's foreground file is never
        // written. Counts of 36 and 46, one more for each type, show that record 9 is left out.
        CollageFrameCache.getInstance().getDb().save(Arrays.asList(new CollageComposeRootData(7, 0, bg, "", "", fg, "", 1),
                new CollageComposeRootData(8, 0, bg, "", "", fg, "", 2), new CollageComposeRootData(9, 0, bg, "", "", gone, "", 2)));
        CollageFrameCache.getInstance().reload();
        CollageComposeActivity compose = Robolectric.buildActivity(CollageComposeActivity.class).setup().get();
        ViewPager pager = (ViewPager) compose.findViewById(R.id.collage_compose_view_pager);
        assertEquals(36, page(pager, 1).getAdapter().getItemCount());
        assertEquals(46, page(pager, 2).getAdapter().getItemCount());
        // Position 45 is just after the 45 built-in type 2 templates: the downloaded one.
        pick(page(pager, 2), 45);

        // two photos go round three windows: red, green, red
        ViewGroup frame = frame(operate(shadowOf(compose).getNextStartedActivity()));
        View root = frame.getRootView(), red = frame.getChildAt(0), green = frame.getChildAt(1);
        Bitmap shot = ViewUtils.captureView(frame);
        // This offset from the centre to 6 px below the window's top edge: a height of 100 gives 6
        // - 50 = -44, sampling at top + 50 - 44 = top + 6.
        int top = 6 - red.getHeight() / 2;
        assertTrue(near(COLOURS[0], at(shot, frame.getChildAt(2), 0, 0)) && near(COLOURS[0], at(shot, red, 0, top)));

        // a drag down moves the red photo only: the top of its window empties
        float x = red.getLeft() + red.getWidth() / 2f, y = red.getTop() + red.getHeight() / 2f;
        // An 80 px drag straight down from the red window's centre.
        touchInWindow(root, ACTION_DOWN, x, y);
        touchInWindow(root, ACTION_MOVE, x, y + 80);
        touchInWindow(root, ACTION_UP, x, y + 80);
        shot = ViewUtils.captureView(frame);
        assertTrue(!near(COLOURS[0], at(shot, red, 0, top)) && near(COLOURS[0], at(shot, red, 0, 0)));
        assertTrue(near(COLOURS[1], at(shot, green, 0, 6 - green.getHeight() / 2)));

        // fingers 200 apart across green, closing to 50 apart upright: a quarter the size, turned a
        // quarter round, the wide photo stands taller than wide
        float gx = green.getLeft() + green.getWidth() / 2f, gy = green.getTop() + green.getHeight() / 2f;
        // Before the pinch, 32 px right of the green centre is still green, because the photo is
        // wider than tall.
        assertTrue(near(COLOURS[1], at(shot, green, 32, 0)));
        touchInWindow(root, ACTION_DOWN, gx - 100, gy);
        // The pointer index is shifted into the action, so this is a second finger, index 1, going
        // down at gx + 100.
        touchInWindow(root, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, gx - 100, gy, gx + 100, gy);
        // The fingers go from 200 apart side by side to 50 apart one above the other: a scale of
        // 50 / 200 = 1/4 and a quarter turn.
        touchInWindow(root, ACTION_MOVE, gx, gy - 25, gx, gy + 25);
        touchInWindow(root, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, gx, gy - 25, gx, gy + 25);
        touchInWindow(root, ACTION_UP, gx, gy - 25);
        shot = ViewUtils.captureView(frame);
        // Green now reaches 32 px below the centre, but neither 32 px to the right nor 45 px
        // below.
        assertTrue(near(COLOURS[1], at(shot, green, 0, 32)));
        assertFalse(near(COLOURS[1], at(shot, green, 32, 0)) || near(COLOURS[1], at(shot, green, 0, 45)));

        // a long press on red let go past the right edge swaps nothing; dragged onto green, it
        // swaps the two photos
        for (float end : new float[]{gx + root.getWidth(), gx}) {
            touchInWindow(root, ACTION_DOWN, x, y);
            // Waiting 800 ms with the finger still is longer than Android's default 500 ms
            // long-press timeout, so the press turns into a drag of the photo.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            touchInWindow(root, ACTION_MOVE, end, gy);
            touchInWindow(root, ACTION_UP, end, gy);
        }
        shot = ViewUtils.captureView(frame);
        // After the swap, the red window shows green near its top, and the green window shows red
        // 40 px right of its centre.
        assertTrue(near(COLOURS[1], at(shot, red, 0, top)) && near(COLOURS[0], at(shot, green, 40, 0)));
    }
}
