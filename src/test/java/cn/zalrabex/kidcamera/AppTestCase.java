package cn.zalrabex.kidcamera;

import android.Manifest;
import android.app.Application;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.baseframe.frame.CameraManager;
import cn.zalrabex.kidcamera.data.AppDataManager;
import cn.zalrabex.kidcamera.data.NewMessageManager;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.data.UserProfileStore;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.server.DownloadTaskManager;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;
import cn.zalrabex.stubs.ContentServer;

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
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // xUtils keeps the first Application it is given; the next test's App is its own.
        Field xApp = x.Ext.class.getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, null);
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
}
