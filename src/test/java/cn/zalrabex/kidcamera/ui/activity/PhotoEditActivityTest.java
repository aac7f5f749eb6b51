/*
 * Drives the photo editor the way a user reaches it, through the main screen and camera or with a
 * photo put straight into PhotoSessionStore. The tests check sticker placement and removal, frame
 * choice, typed text, menu toggling, share and save, downloaded content and a photo folder that
 * can't be made. Every gesture goes through touch(), which dispatches real MotionEvents to the
 * activity and then idles the main looper so posted work runs before the next assertion. frame()
 * has to be called after a sticker is added or moved and before its bounds are read, because
 * layout only settles once the screen is drawn.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.DbManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.config.AppStoragePaths;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.data.db.DecorationRootData;
import cn.zalrabex.kidcamera.data.db.PhotoFrameRootData;
import cn.zalrabex.kidcamera.data.db.WordsRootData;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo edit as the user reaches it. Robolectric never draws, and a sticker places itself when
 * drawn: frame() draws the screen as the device does after each change.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest extends AppTestCase {

    @Test
    public void editCameraPhotoThenShareAndSaveForTheOpenCollagePicker() throws Exception {
        grantPermissions();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        File photoDir = new File(AppStoragePaths.getRootPath(), AppStoragePaths.SUB_DIRS[0]);
        photoDir.mkdirs();
        write(solid(50, 50, Color.GREEN), new File(photoDir, "IMG_20200101_120000.jpg")); // an older photo
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_collage_frame).performClick();
        // The picker is built and left open so that the end of the test can check that it picks up
        // the photo saved later.
        CollageSelectActivity picker = Robolectric.buildActivity(CollageSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        idle(300);
        main.findViewById(R.id.main_camera_frame).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        solid(40, 30, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // Hands the camera a 40x30 JPEG as though the shutter had fired; the intent it starts
        // opens the editor.
        camera.onPictureTaken(jpeg.toByteArray(), null);
        ActivityController<PhotoEditActivity> controller = Robolectric.buildActivity(PhotoEditActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().visible();
        PhotoEditActivity editor = controller.get();
        PhotoSessionStore session = PhotoSessionStore.getInstance();
        // sameAs compares pixels, so both views must show exactly the session's photo and frame
        // bitmaps.
        assertTrue(bitmapOf(editor.findViewById(R.id.photo_edit_take_picture_iv)).sameAs(session.getPhotoBitmap()));
        assertTrue(bitmapOf(editor.findViewById(R.id.photo_edit_take_picture_frame)).sameAs(session.getFrameBitmap()));

        ViewGroup stickers = editor.findViewById(R.id.photo_edit_put_template_frame);
        pick(editor, R.id.photo_edit_words_frame, R.id.photo_edit_menu_pop_words_operation_recycle_view, 1);
        pick(editor, R.id.photo_edit_decoration_frame, R.id.photo_edit_menu_pop_decoration_operation_recycle_view, 2);
        frame(editor);
        // Child 1 is the decoration, added after the word sticker at child 0.
        View decoration = stickers.getChildAt(1);
        // Taps the centre of the icon square at the decoration's top-left corner, which removes it
        // and leaves only the word sticker.
        touch(editor, decoration.getLeft() + iconHalf(editor), decoration.getTop() + iconHalf(editor), 0, 0);
        assertEquals(1, stickers.getChildCount());

        View panel = editor.findViewById(R.id.photo_edit_custom_text_frame);
        EditText text = editor.findViewById(R.id.photo_edit_custom_text_et);
        // The first pass, "Hi", adds a sticker, giving 2 children after the deletion above; the
        // second, blank text, adds none, so the count stays at 2 while the panel still closes.
        for (String typed : new String[]{"Hi", "   "}) {
            pick(editor, R.id.photo_edit_text_frame, R.id.photo_edit_menu_pop_text_operation_recycle_view, 2);
            assertEquals(View.VISIBLE, panel.getVisibility());
            text.setText(typed);
            click(editor, R.id.photo_edit_custom_text_ok);
            assertEquals(View.GONE, panel.getVisibility());
            assertEquals(2, stickers.getChildCount());
        }

        click(editor, R.id.photo_edit_photo_frame_frame);
        RecyclerView frames = editor.findViewById(R.id.photo_edit_menu_pop_photo_frame_operation_recycle_view);
        // The item at the session's current frame index is the only one the test checks, and its
        // selection border must already be visible when the list opens.
        assertEquals(View.VISIBLE, frames.getLayoutManager().findViewByPosition(session.getFrameIndex())
                .findViewById(R.id.photo_edit_photo_frame_select_item_border).getVisibility());
        tapItem(editor, frames, 2);
        // List position 2 maps to ImageProvider.RES_ID_GROUPS[1][2], so the frame list follows
        // that resource group in order.
        assertTrue(bitmapOf(editor.findViewById(R.id.photo_edit_take_picture_frame))
                .sameAs(BitmapFactory.decodeResource(editor.getResources(), ImageProvider.RES_ID_GROUPS[1][2])));

        frame(editor);
        touch(editor, 40, 100, 0, 0);
        View top = editor.findViewById(R.id.photo_edit_top_menu_frame), bottom = editor.findViewById(R.id.photo_edit_bottom_menu_frame);
        assertTrue(top.getVisibility() == View.GONE && bottom.getVisibility() == View.GONE);
        // Child 1 is now the "Hi" text sticker; it is drawn off screen and must contain at least
        // one pixel of exactly that colour.
        View hi = stickers.getChildAt(1);
        Bitmap typed = Bitmap.createBitmap(hi.getWidth(), hi.getHeight(), Bitmap.Config.ARGB_8888);
        hi.draw(new Canvas(typed));
        int[] pixels = new int[hi.getWidth() * hi.getHeight()];
        typed.getPixels(pixels, 0, hi.getWidth(), 0, 0, hi.getWidth(), hi.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.parseColor("#E72E44")));
        touch(editor, 40, 100, 0, 0);
        assertTrue(top.getVisibility() == View.VISIBLE && bottom.getVisibility() == View.VISIBLE);

        editor.findViewById(R.id.photo_edit_share).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the real ACTION_SEND intent.
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Intent.ACTION_SEND.equals(send.getAction()) && "image/*".equals(send.getType()));
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file goes to SUB_DIRS[1], not to the photo folder, and sharing leaves the
        // editor open.
        assertTrue(shared.exists() && shared.getParent().endsWith(AppStoragePaths.SUB_DIRS[1]) && !editor.isFinishing());

        editor.findViewById(R.id.photo_edit_save).performClick();
        assertTrue(editor.isFinishing());
        // Runs the rest of the lifecycle so that any work the save leaves for pause, stop or
        // destroy is done before the folder is listed.
        controller.pause().stop().destroy();
        File[] saved = photoDir.listFiles((dir, name) -> !name.startsWith("IMG_2020"));
        assertEquals(1, saved.length);
        // %<t reuses the same Date, so the name must be IMG_ followed by today's year, month and
        // day, an underscore and six digits.
        assertTrue(saved[0].getName().matches(String.format(Locale.US, "IMG_%tY%<tm%<td_\\d{6}\\.jpg", new Date())));
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        View output = editor.findViewById(R.id.photo_edit_output_frame);
        // The saved JPEG has the output frame's size in pixels, not the 40x30 size of the camera
        // photo.
        assertTrue(written.getWidth() == output.getWidth() && written.getHeight() == output.getHeight());

        // the new photo is first in the open picker
        ShadowLooper.idleMainLooper();
        // The picker's first item, at position 0, must be the newly saved photo; choosing it loads
        // that photo into the session, so its width matches the file.
        tapItem(picker, picker.findViewById(R.id.collage_select_operation_box_recycle_view), 0);
        picker.findViewById(R.id.collage_select_next).performClick();
        assertEquals(written.getWidth(), session.getPhotoBitmap().getWidth());
    }

    @Test
    public void stickerFollowsTheFingerWhenMovedZoomedAndRotated() throws Exception {
        PhotoSessionStore.getInstance().setPhoto(solid(30, 40, Color.BLUE));
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class).setup().visible().get();
        pick(editor, R.id.photo_edit_words_frame, R.id.photo_edit_menu_pop_words_operation_recycle_view, 1);
        frame(editor);
        ViewGroup stickers = editor.findViewById(R.id.photo_edit_put_template_frame);
        View sticker = stickers.getChildAt(0);
        Bitmap word = ImageProvider.getInstance().getBitmap(ImageProvider.RES_ID_GROUPS[3][1]);
        // Words are shown at half size, so hw and hh are half the displayed half-width and
        // half-height; for example, a 200x80 word with a 20-pixel icon half gives hw 50, hh 20 and
        // bounds 140 wide by 80 high.
        int hw = word.getWidth() / 4, hh = word.getHeight() / 4, icon = iconHalf(editor);
        int cx = stickers.getWidth() / 2, cy = stickers.getHeight() / 2;
        // A new sticker is centred in the sticker frame, with its image padded by one icon half on
        // every side.
        assertBounds(sticker, cx - hw - icon, cy - hh - icon, 2 * (hw + icon), 2 * (hh + icon));

        touch(editor, cx, cy, 20, 20);
        cx += 20;
        cy += 20;
        assertBounds(sticker, cx - hw - icon, cy - hh - icon, 2 * (hw + icon), 2 * (hh + icon));

        // the zoom handle taken out along the diagonal and back, where the cosine rounds past 1
        touch(editor, cx + hw, cy + hh, hw, hh);
        touch(editor, cx + 2 * hw, cy + 2 * hh, -hw, -hh);
        assertBounds(sticker, cx - hw - icon, cy - hh - icon, 2 * (hw + icon), 2 * (hh + icon));

        // the zoom handle taken a quarter turn on, twice as far: turned, full size, close at top right
        touch(editor, cx + hw, cy + hh, -2 * hh - hw, 2 * hw - hh);
        assertBounds(sticker, cx - 2 * hh - icon, cy - 2 * hw - icon, 4 * hh + 2 * icon, 4 * hw + 2 * icon);
        // After the quarter turn the close icon sits at the top-right corner, and tapping it
        // removes the only sticker.
        touch(editor, cx + 2 * hh, cy - 2 * hw, 0, 0);
        assertEquals(0, stickers.getChildCount());
    }

    @Test
    public void downloadedStickersAndFramesFollowTheBuiltInOnes() throws Exception {
        File dir = new File(AppStoragePaths.getRootPath(), "downloaded");
        dir.mkdirs();
        File words = write(solid(60, 20, Color.RED), new File(dir, "w.png"));
        File decoration = write(solid(40, 80, Color.YELLOW), new File(dir, "d.png"));
        File frameFile = write(solid(640, 940, Color.CYAN), new File(dir, "f.png"));
        DbManager db = CollageFrameCache.getInstance().getDb();
        db.save(new WordsRootData(1, 0, words.getPath(), "", ""));
        db.save(new WordsRootData(2, 0, words.getPath() + ".gone", "", ""));
        db.save(new DecorationRootData(1, 0, decoration.getPath(), "", ""));
        db.save(new PhotoFrameRootData(1, 0, frameFile.getPath(), "", ""));
        CollageFrameCache.getInstance().reload();
        PhotoSessionStore.getInstance().setPhoto(solid(30, 40, Color.BLUE));
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class).setup().visible().get();

        RecyclerView wordList = editor.findViewById(R.id.photo_edit_menu_pop_words_operation_recycle_view);
        // Built-in words plus one downloaded entry, the only one whose file exists.
        assertEquals(ImageProvider.RES_ID_GROUPS[3].length + 1, wordList.getAdapter().getItemCount());
        // A position equal to the built-in count selects the first downloaded decoration, which
        // comes after the built-in ones.
        pick(editor, R.id.photo_edit_decoration_frame, R.id.photo_edit_menu_pop_decoration_operation_recycle_view, ImageProvider.RES_ID_GROUPS[2].length);
        frame(editor);
        // The 40-pixel-wide decoration is shown at half size, 20, plus one icon half on each side.
        assertEquals(40 / 2 + 2 * iconHalf(editor), ((ViewGroup) editor.findViewById(R.id.photo_edit_put_template_frame)).getChildAt(0).getWidth());
        pick(editor, R.id.photo_edit_photo_frame_frame, R.id.photo_edit_menu_pop_photo_frame_operation_recycle_view, ImageProvider.RES_ID_GROUPS[1].length);
        Bitmap shown = bitmapOf(editor.findViewById(R.id.photo_edit_take_picture_frame));
        // The 640-wide downloaded frame shows at half size, 320 wide, and keeps its own pixels.
        assertTrue(shown.getWidth() == 320 && shown.getPixel(10, 10) == Color.CYAN);
    }

    @Test
    public void saveAndShareStayWhenThePhotoFolderCannotBeMade() throws Exception {
        // A plain file at the root path means no photo folder can be created under it.
        assertTrue(new File(AppStoragePaths.getRootPath()).createNewFile());
        PhotoSessionStore.getInstance().setPhoto(solid(30, 40, Color.BLUE));
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class).setup().visible().get();
        editor.findViewById(R.id.photo_edit_save).performClick();
        editor.findViewById(R.id.photo_edit_share).performClick();
        assertFalse(editor.isFinishing());
        // Neither save nor share finishes the editor or starts anything when the folder can't be
        // made.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    private static Bitmap solid(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static File write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours read back are exactly those written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int iconHalf(Activity activity) {
        // Half the close icon's width, rounded up: a 41-pixel icon gives 21.
        return (BitmapFactory.decodeResource(activity.getResources(), R.mipmap.photo_edit_template_close_bg_icon).getWidth() + 1) / 2;
    }

    private static void assertBounds(View view, int left, int top, int width, int height) {
        // Rects make a failure report all four edges at once.
        assertEquals(new Rect(left, top, left + width, top + height), new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
    }

    /** Draws the screen, as the device does after each change. */
    private static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap only has to match the decor view's size; what is drawn on it is thrown away.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Opens the tab and taps the item in its list. */
    private static void pick(Activity activity, int tab, int list, int position) {
        click(activity, tab);
        tapItem(activity, activity.findViewById(list), position);
    }

    private static void tapItem(Activity activity, RecyclerView list, int position) {
        // The scroll plus the looper idle lays the item out, so findViewByPosition can return it.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View item = list.getLayoutManager().findViewByPosition(position);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        // getLocationInWindow gives window coordinates, the ones dispatchTouchEvent on the
        // activity expects.
        touch(activity, at[0] + item.getWidth() / 2, at[1] + item.getHeight() / 2, 0, 0);
    }

    /** A finger down at x,y, moved by dx,dy in four steps, and lifted. */
    private static void touch(Activity activity, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Each step adds a quarter of the movement: dx 20 gives x+5, x+10, x+15 and x+20, 10
            // ms apart.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Runs anything the gesture posted, such as layout or clicks, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
