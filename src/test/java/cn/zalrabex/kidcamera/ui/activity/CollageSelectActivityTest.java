/*
 * Tests the collage photo picker opened from the main screen, and holds the COLOURS, savePhotos
 * and near helpers that the compose test also uses. Photos are saved through the base class's
 * savePhoto and listed in a grid. Each selected photo also appears in a strip with a close button,
 * and a label shows the count. Next hands several paths to the compose screen through
 * AppDataManager, or a single photo to the editor through PhotoSessionStore.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.AppDataManager;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collage select, reached from the main screen: the saved photos, the selection, its strip, Next.
 */
public class CollageSelectActivityTest extends AppTestCase {

    /**
     * Photos take these in turn, so photo i is COLOURS[i % 3] and photo 7 is green.
     */
    static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

    /** Saves count solid 40x30 photos coloured in turn, newest first; gives their paths. */
    static List<String> savePhotos(int count) throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLOURS[i % 3]);
            // The name's last two digits count down from 59, 58 for the second photo, at quality
            // 95. The path comes from the file savePhoto returns.
            paths.add(savePhoto("20240101_1200" + (59 - i), bitmap, 95).getPath());
        }
        return paths;
    }

    /** Taps Collage on the main screen and starts what it starts, once the photos are listed. */
    static CollageSelectActivity openFromMain() throws Exception {
        // Permissions are granted before the main screen is built. The helper then polls up to 100
        // times, 50 ms apart, while the loading view is visible.
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_collage_frame).performClick();
        CollageSelectActivity activity = Robolectric.buildActivity(CollageSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && activity.findViewById(R.id.collage_select_loading).getVisibility() == View.VISIBLE; i++) idle(50);
        return activity;
    }

    /** The expected colour, allowing for JPEG and filtering. */
    static boolean near(int expected, int actual) {
        // The colour must be fully opaque and within 23 on each channel. For expected red (255, 0,
        // 0), (240, 10, 5) passes, but (230, 0, 0) does not.
        return Color.alpha(actual) == 255 && Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    private static String count(CollageSelectActivity activity) {
        return ((TextView) activity.findViewById(R.id.collage_select_selected_count_tv)).getText().toString();
    }

    private static int border(RecyclerView grid, int position) {
        // Takes a grid child by index, which matches the adapter position only while the first
        // photo is the first child.
        return grid.getChildAt(position).findViewById(R.id.collage_select_operation_box_item_border).getVisibility();
    }

    @Test
    public void selectsRemovesAndGoesOnToCompose() throws Exception {
        List<String> photos = savePhotos(3);
        CollageSelectActivity activity = openFromMain();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.collage_select_operation_box_recycle_view);
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.collage_select_preview_recycle_view);
        // The grid lists the photos in the order savePhotos returned them, as the paths checked at
        // the end show.
        assertEquals(3, grid.getAdapter().getItemCount());

        tapInWindow(grid.getChildAt(0));
        tapInWindow(grid.getChildAt(1));
        assertEquals("2", count(activity));
        // Closing the first strip entry removes grid photo 0 from the selection and hides its
        // border.
        tapInWindow(strip.getChildAt(0).findViewById(R.id.collage_select_preview_item_close));
        assertEquals("1", count(activity));
        assertEquals(View.GONE, border(grid, 0));
        tapInWindow(grid.getChildAt(2));
        assertEquals("2", count(activity));

        tapInWindow(activity.findViewById(R.id.collage_select_next));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageComposeActivity.class.getName(), next.getComponent().getClassName());
        // Photos 1 and 2 stay selected, and their paths reach AppDataManager in that order.
        assertEquals(photos.subList(1, 3), AppDataManager.getInstance().getImagePaths());
    }

    @Test
    public void limitsTheSelectionAndSendsOnePhotoToEdit() throws Exception {
        savePhotos(9);
        CollageSelectActivity activity = openFromMain();
        tapInWindow(activity.findViewById(R.id.collage_select_next));
        // Next with nothing selected starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.collage_select_operation_box_recycle_view);
        for (int i = 0; i < 9; i++) {
            tapInWindow(grid.getChildAt(i));
        }
        // The ninth tap is refused with the limit toast, so the count stops at 8.
        assertEquals(activity.getString(R.string.collage_select_maximum_choice_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals("8", count(activity));
        // each close button takes out the photo it sits on: the first seven go, the eighth stays
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.collage_select_preview_recycle_view);
        for (int i = 0; i < 7; i++) {
            tapInWindow(strip.getChildAt(0).findViewById(R.id.collage_select_preview_item_close));
        }
        assertEquals("1", count(activity));
        assertTrue(border(grid, 7) == View.VISIBLE && border(grid, 6) == View.GONE);

        tapInWindow(activity.findViewById(R.id.collage_select_next));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), next.getComponent().getClassName());
        Bitmap photo = PhotoSessionStore.getInstance().getPhotoBitmap();
        // The one photo left is photo 7, green, sampled at the centre (20, 15) of its 40x30
        // bitmap.
        assertTrue(near(COLOURS[7 % 3], photo.getPixel(20, 15)));
        PhotoEditActivity edit = Robolectric.buildActivity(PhotoEditActivity.class, next).setup().get();
        assertEquals(photo, bitmapOf(edit.findViewById(R.id.photo_edit_take_picture_iv)));

        // the photo saved there comes first in the picker, whose selection starts again
        tapInWindow(edit.findViewById(R.id.photo_edit_save));
        // The photo saved from the editor makes ten in the grid.
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals("0", count(activity));
        assertEquals(0, strip.getAdapter().getItemCount());
    }
}
