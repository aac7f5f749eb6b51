package cn.zalrabex.kidcamera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.baseframe.frame.CameraManager;
import cn.zalrabex.kidcamera.config.AppStoragePaths;
import cn.zalrabex.kidcamera.data.AppDataManager;
import cn.zalrabex.kidcamera.data.NewMessageManager;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.data.UserProfileStore;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.server.DownloadTaskManager;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;
import cn.zalrabex.stubs.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: Robolectric starts App for each test; the app's singletons and its
 * database outlive a test in this JVM, so they are dropped after each one, as a new install would
 * start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static final Class<?>[] SINGLETONS = {CollageFrameCache.class, NewMessageManager.class,
            PhotoSessionStore.class, AppDataManager.class, UserProfileStore.class, ImageProvider.class,
            DownloadTaskManager.class, CameraManager.class, ScreenInfo.class};

    @After
    public void dropSingletons() throws Exception {
        ContentServer.stop();
        CameraManager.getInstance().release();
        DbManager db = CollageFrameCache.getInstance().getDb();
        if (db != null) {
            db.dropDb();
            db.close();
        }
        for (Class<?> type : SINGLETONS) {
            dropInstance(type);
        }
        // xUtils keeps the first Application it is given; the next test's App is its own.
        Field xApp = x.Ext.class.getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, null);
    }

    /** Drops the class's singleton (its static field instance); the next getInstance() makes a new one. */
    protected static void dropInstance(Class<?> type) throws ReflectiveOperationException {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
    }

    /** Serves the folder on the port that the proxy properties of the test JVM name. */
    protected static void serve(File folder) throws Exception {
        ContentServer.start(folder, Integer.getInteger("http.proxyPort"));
    }

    /** Runs what is queued on the main thread, letting background work finish first. */
    protected static void idle(long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds; one that throws is not met yet. */
    protected static void waitFor(Callable<Boolean> condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception notYet) {
                // not laid out or not arrived yet
            }
        }
        fail("timed out");
    }

    /** Clicks the activity's view and runs what the click queued on the main thread. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A finger held holdMillis on the middle of the list's item, as GeneralRecyclerView reads it
     * from the touch events sent to the list.
     */
    protected static void tapListItem(RecyclerView list, View item, long holdMillis) {
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A finger down and up on the middle of the view, sent through its window. */
    protected static void tapInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        touchInWindow(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        touchInWindow(view.getRootView(), MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /** Fingers (x, y pairs in window pixels) sent through the window as a touch comes. */
    protected static void touchInWindow(View root, int action, float... xy) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, coords.length, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The bitmap the view shows. */
    protected static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Saves the photo in the photo folder as the app names one, IMG_<stamp>.jpg. */
    protected static File savePhoto(String stamp, Bitmap photo, int jpegQuality) throws Exception {
        File dir = new File(AppStoragePaths.getRootPath(), AppStoragePaths.SUB_DIRS[0]);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
        }
        return file;
    }
}
