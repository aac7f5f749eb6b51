/*
 * Drives the camera screen through Robolectric, opening it each time by clicking the camera entry
 * on a freshly built main screen and starting the intent that click records. Before each test, two
 * shadow cameras are registered, the back one is given torch support, and every media source is
 * made to last 1000 ms so that sounds can play. The tests cover the light button and flash mode,
 * switching cameras, choosing a frame by tapping the list or swiping, the looping sound, and a
 * capture that leads into the photo editor. They also cover downloaded frames and sounds read from
 * the cache database, and closing when there is no camera. A second opening within one test must
 * show the frame chosen in the first, so that choice outlives the activity.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xutils.DbManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import cn.zalrabex.baseframe.frame.CameraManager;
import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.data.SharedPrefsStore;
import cn.zalrabex.kidcamera.data.db.AudioRootData;
import cn.zalrabex.kidcamera.data.db.PhotoFrameRootData;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen opened from the main screen; Robolectric's camera stands in with a back camera
 * (orientation 90, with a torch) and a front one (270, no torch). The screen is 320 px wide.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest extends AppTestCase {

    /**
     * Runs before each test. Camera 0 is opened, given "off,torch" as its flash modes and released
     * again, so the activity can open it itself later; without the torch value the light checks
     * could never reach torch mode.
     */
    @Before
    public void cameras() {
        grantPermissions();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Camera back = Camera.open(0);
        Camera.Parameters parameters = back.getParameters();
        parameters.set("flash-mode-values", "off,torch");
        back.setParameters(parameters);
        back.release();
        // MediaInfo takes a duration and a preparation delay: 1000 ms long and ready at once, so a
        // player prepared by the screen can start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void flashSwitchFramesSoundAndCapture() throws Exception {
        ActivityController<CameraActivity> controller = openFromMain();
        CameraActivity camera = controller.get();
        // The preview is the first child of camera_frame. Its fake holder never creates a surface
        // by itself, so each registered callback is told surfaceCreated by hand; the preview check
        // that follows depends on this.
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_frame)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The back camera is registered with orientation 90, and the preview is expected to turn
        // by the same 90.
        assertPreview(90);
        ImageView light = camera.findViewById(R.id.camera_light);
        assertIcon(R.mipmap.camera_light_close_icon, light);
        // Each click flips both the icon and the flash mode, so two clicks bring the light back to
        // off.
        click(camera, R.id.camera_light);
        assertIcon(R.mipmap.camera_light_open_icon, light);
        assertEquals("torch", CameraManager.getInstance().getCamera().getParameters().getFlashMode());
        click(camera, R.id.camera_light);
        assertIcon(R.mipmap.camera_light_close_icon, light);

        // The switch reopens the camera with the other id: 1 for the front camera, then 0 again.
        click(camera, R.id.camera_switch);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertPreview(90); // front: mirrored, (360 - 270) % 360
        // The front camera has no torch, so the light button is hidden, and it shows again once
        // the back camera is back.
        assertEquals(View.GONE, light.getVisibility());
        click(camera, R.id.camera_switch);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, light.getVisibility());

        // Opening the frame list and tapping item 3 puts built-in frame 3 over the preview.
        click(camera, R.id.camera_photo_frame_select);
        tapInWindow(item(camera.findViewById(R.id.camera_photo_frame_select_recycle_view), 3));
        assertFrame(camera, 3);
        // A 100 px drag to the left is more than a fifth of the 320 px width (64 px), so it moves
        // on to the next frame; the same drag to the right goes back.
        swipe(camera, -100);
        assertFrame(camera, 4);
        swipe(camera, 100);
        assertFrame(camera, 3);
        swipe(camera, 50); // not past a fifth of the width
        assertFrame(camera, 3);
        // The controller is destroyed so that the reopening below builds a new activity, and only
        // stored state carries the frame over.
        click(camera, R.id.camera_close);
        assertTrue(camera.isFinishing());
        controller.pause().stop().destroy();

        camera = openFromMain().get();
        assertFrame(camera, 3);
        // Tapping sound item 2 starts a looping player. The sound toggle ends that player, and a
        // second press makes a new one, so player() is read again rather than reused.
        click(camera, R.id.camera_sound_select);
        tapInWindow(item(camera.findViewById(R.id.camera_sound_select_recycle_view), 2));
        MediaPlayer player = player(camera);
        assertTrue(player.isPlaying() && player.isLooping());
        click(camera, R.id.camera_sound_switch_frame);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        click(camera, R.id.camera_sound_switch_frame);
        assertTrue(player(camera).isPlaying() && player(camera).isLooping());

        // The light is looked up again on the new activity, and turned on before the capture so
        // the reset after the picture can be checked.
        light = camera.findViewById(R.id.camera_light);
        click(camera, R.id.camera_light);
        click(camera, R.id.camera_capture);
        // the stand-in's takePicture hands over no data: the picture is handed in here
        shadowOf(camera).clearNextStartedActivities();
        camera.onPictureTaken(jpeg(), null);
        // After the picture the light is off again in both the icon and the camera's flash mode.
        assertIcon(R.mipmap.camera_light_close_icon, light);
        assertEquals("off", CameraManager.getInstance().getCamera().getParameters().getFlashMode());

        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
        Bitmap photo = bitmapOf(editor.findViewById(R.id.photo_edit_take_picture_iv));
        // turned 90 degrees clockwise: the red left half is now on top
        assertEquals(30, photo.getWidth());
        assertEquals(40, photo.getHeight());
        assertEquals(Color.RED, near(photo.getPixel(15, 5)));
        assertEquals(Color.BLUE, near(photo.getPixel(15, 35)));
        // The editor's frame layer must match built-in frame 3 pixel for pixel, the frame chosen
        // in the first opening.
        assertTrue(bitmapOf(editor.findViewById(R.id.photo_edit_take_picture_frame)).sameAs(builtInFrame(3)));
    }

    /**
     * The screen reopens on the front camera, which has no flash. Switching back must still let
     * the light put the back camera into torch mode.
     */
    @Test
    public void lightAnswersOnTheBackCameraAfterReopeningOnTheFront() {
        ActivityController<CameraActivity> controller = openFromMain();
        click(controller.get(), R.id.camera_switch);
        controller.pause().stop().destroy();
        CameraActivity camera = openFromMain().get(); // opens on the front camera, without a flash
        click(camera, R.id.camera_switch);
        click(camera, R.id.camera_light);
        assertEquals("torch", CameraManager.getInstance().getCamera().getParameters().getFlashMode());
    }

    @Test
    public void downloadedFramesFollowBuiltInOnesAndBadSavedPositionFallsBack() throws Exception {
        // Record 1 points at a real 60x80 green PNG and record 2 at a file that does not exist.
        // The count of built-in frames plus one shows that only the first is listed.
        File frame = write("pf/green.png", Color.GREEN);
        DbManager db = CollageFrameCache.getInstance().getDb();
        db.save(new PhotoFrameRootData(1, 0, frame.getPath(), "http://a/green.png", ""));
        db.save(new PhotoFrameRootData(2, 0, frame.getPath() + ".gone", "http://a/gone.png", ""));
        CollageFrameCache.getInstance().reload();
        // A saved position of 99 is past the end of the list; the screen is expected to show
        // built-in frame 8 instead and to save 8 back.
        new SharedPrefsStore("camera_info").putInt("pf", 99);

        CameraActivity camera = openFromMain().get();
        RecyclerView frames = camera.findViewById(R.id.camera_photo_frame_select_recycle_view);
        int last = ImageProvider.RES_ID_GROUPS[1].length;
        assertEquals(last + 1, frames.getAdapter().getItemCount());
        assertFrame(camera, 8);
        assertEquals(8, new SharedPrefsStore("camera_info").getInt("pf", -1));

        click(camera, R.id.camera_photo_frame_select);
        // The downloaded frame follows the built-in ones at index last, and its green shows at the
        // frame's top-left pixel.
        tapInWindow(item(frames, last));
        assertEquals(Color.GREEN, bitmapOf(camera.findViewById(R.id.camera_photo_frame)).getPixel(0, 0));
        // Swiping on past the last frame leaves the session's frame index at last.
        swipe(camera, -100); // already on the last frame
        assertEquals(last, PhotoSessionStore.getInstance().getFrameIndex());
        // Item 0 is the no-frame entry, and it leaves the frame view with no bitmap.
        tapInWindow(item(frames, 0));
        assertNull(bitmapOf(camera.findViewById(R.id.camera_photo_frame))); // no frame
    }

    @Test
    @Config(qualifiers = "fr")
    public void downloadedSoundsNamedInDeviceLanguage() throws Exception {
        // The sound tests pass colour 0, because the file only needs to exist at that path.
        File rain = write("audio/rain.mp3", 0);
        DbManager db = CollageFrameCache.getInstance().getDb();
        // Record 1 carries a French name, and the fr qualifier should pick it. Record 2 uses the
        // short constructor, so only "Wind" is available. Record 3 points at a missing file.
        db.save(new AudioRootData(1, 0, rain.getPath(), "", "", "Rain", "", "Rain", "Pluie", "", "", "", "", "", "", "", ""));
        db.save(new AudioRootData(2, 0, write("audio/wind.mp3", 0).getPath(), "", "", "Wind"));
        db.save(new AudioRootData(3, 0, rain.getPath() + ".gone", "", "", "Gone"));
        CollageFrameCache.getInstance().reload();

        CameraActivity camera = openFromMain().get();
        click(camera, R.id.camera_sound_select);
        RecyclerView sounds = camera.findViewById(R.id.camera_sound_select_recycle_view);
        // The downloaded sounds follow the built-in ones in record order: rain at 7 and wind at 8.
        assertEquals(9, sounds.getAdapter().getItemCount());
        assertEquals("Wind", ((TextView) item(sounds, 8).findViewById(R.id.camera_sound_select_item_tv)).getText());
        assertEquals("Pluie", ((TextView) item(sounds, 7).findViewById(R.id.camera_sound_select_item_tv)).getText());

        tapInWindow(item(sounds, 7));
        // Tapping the rain entry points the player at that file's URI.
        assertEquals(DataSource.toDataSource(camera, Uri.fromFile(rain)), shadowOf(player(camera)).getDataSource());
    }

    @Test
    public void noCameraToastAndClose() {
        // With no camera info registered, opening the camera fails; the screen shows the toast and
        // finishes.
        ShadowCamera.clearCameraInfo();
        CameraActivity camera = openFromMain().get();
        assertEquals(app().getString(R.string.camera_cannot_open_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }

    /**
     * Registers the camera with the shadow, so the camera count and CameraInfo lookups report it
     * under this id.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * The click only records the intent on the main screen's shadow. Building the camera screen
     * with that intent, making it visible so views are laid out for touches, then idling the
     * looper runs the work the screen posted while starting.
     */
    private static ActivityController<CameraActivity> openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_camera_frame).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup().visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Reads the private mediaPlayer field by reflection. It returns whatever player the screen
     * holds at that moment, which changes when the sound is toggled.
     */
    private static MediaPlayer player(CameraActivity camera) throws Exception {
        Field field = CameraActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(camera);
    }

    /** 40x30, left half red, right half blue. */
    private static byte[] jpeg() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, 20, 30, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Even at quality 100, JPEG shifts the colours slightly, which is why near() is used when
        // the pixels are read back.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static File write(String name, int color) throws Exception {
        // The file sits under the app's files directory, and its parents are created, so the path
        // can go straight into a database record.
        File file = new File(app().getFilesDir(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** JPEG shifts colours a little. */
    private static int near(int color) {
        // Each channel is divided by 128 in integers and then multiplied by 255. So 0–127 becomes
        // 0 and 128–255 becomes 255; for example (250, 4, 3) becomes (255, 0, 0), which equals
        // Color.RED.
        return Color.rgb(Color.red(color) / 128 * 255, Color.green(color) / 128 * 255, Color.blue(color) / 128 * 255);
    }

    private static Bitmap builtInFrame(int position) {
        // The built-in frames are group 1 of ImageProvider's resource groups, indexed the same way
        // as the list positions.
        return ImageProvider.getInstance().getBitmap(ImageProvider.RES_ID_GROUPS[1][position]);
    }

    private static void assertPreview(int orientation) {
        // Checks the camera currently held by the CameraManager singleton, which is the one after
        // any switch.
        ShadowCamera shadow = shadowOf(CameraManager.getInstance().getCamera());
        assertTrue(shadow.isPreviewing());
        assertEquals(orientation, shadow.getDisplayOrientation());
    }

    private static void assertIcon(int resId, ImageView view) {
        // assertSame requires the very bitmap object ImageProvider gives for the resource, not an
        // equal copy.
        assertSame(ImageProvider.getInstance().getBitmap(resId), bitmapOf(view));
    }

    private static void assertFrame(CameraActivity camera, int position) {
        // sameAs compares size and pixels, and the message names the position expected.
        assertTrue("frame " + position, bitmapOf(camera.findViewById(R.id.camera_photo_frame)).sameAs(builtInFrame(position)));
    }

    /** The list item, scrolled into view. */
    private static View item(RecyclerView list, int position) {
        // Without the scroll and the idle that lays it out, an off-screen position has no holder,
        // and the lookup would give null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A drag across the middle of the screen, where only the preview takes touches. */
    private static void swipe(CameraActivity activity, float dx) {
        // The middle of the decor view lands on the preview. The looper is idled after each event
        // so the handlers the move posts run before the next one.
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        touchInWindow(root, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper();
        touchInWindow(root, MotionEvent.ACTION_MOVE, x + dx / 2, y);
        ShadowLooper.idleMainLooper();
        touchInWindow(root, MotionEvent.ACTION_UP, x + dx, y);
        ShadowLooper.idleMainLooper();
    }
}
