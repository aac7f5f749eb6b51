/*
 * Covers the related-apps screen. Its buttons read "Download", "Downloading…" or "Open". A
 * download shows a progress notification keyed by the app's index, then starts the package
 * installer on the saved apk. Apks are served from the www cache folder under apk/apk/, or, in one
 * test, by a hand-written socket server. notification(id) returns null once a download's
 * notification is gone, and each test waits on that for the end. Files are checked in
 * AppStoragePaths' download directory under fixed names.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.config.AppStoragePaths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Related apps: open, install, or download with a progress notification and then install.
 */
public class MoreRelevantDownloadActivityTest extends AppTestCase {

    /**
     * Notification ids: the classroom app uses 0 and the alarm app uses 1.
     */
    private static final int CLASSROOM = 0, ALARM = 1;
    /**
     * The MIME type the installer intent must carry.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * The root that serve() exposes and putOnServer() writes into.
     */
    private final File www = new File(app().getCacheDir(), "www");
    private final File classroomApk = new File(AppStoragePaths.getDownloadDir(), "monster_classroom_v.apk");
    private final File alarmApk = new File(AppStoragePaths.getDownloadDir(), "monster_clock_v.apk");

    @Test
    public void downloadFromMoreScreenThenInstall() throws Exception {
        grantPermissions();
        // The returned bytes are what the downloaded file must match.
        byte[] apk = putOnServer("monster_classroom_v.apk");
        serve(www);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_more_frame).performClick();
        MoreEntranceActivity more = Robolectric.buildActivity(MoreEntranceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        more.findViewById(R.id.more_entrance_relevant_download_frame).performClick();
        MoreRelevantDownloadActivity screen = Robolectric.buildActivity(MoreRelevantDownloadActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        assertEquals("Download", text(screen, R.id.more_relevant_download_top_start));

        // Clicked twice: the second click while downloading must start nothing, as the last
        // assertion checks.
        screen.findViewById(R.id.more_relevant_download_top_start).performClick();
        screen.findViewById(R.id.more_relevant_download_top_start).performClick();
        assertEquals("Downloading…", text(screen, R.id.more_relevant_download_top_start));
        Notification shown = notification(CLASSROOM);
        assertEquals("Monster Classroom", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification's progress runs to a maximum of 100.
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // The notification is removed when the download ends, and that is the signal awaited here.
        waitFor(() -> notification(CLASSROOM) == null);
        assertArrayEquals(apk, Files.readAllBytes(classroomApk.toPath()));
        assertEquals("Open", text(screen, R.id.more_relevant_download_top_start));
        assertInstaller(shadowOf(screen).getNextStartedActivity(), classroomApk);
        assertNull("the second tap started nothing", shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void failedDownloadCancelsNotificationAndStartsAgain() throws Exception {
        // An empty served folder makes the alarm apk missing, so this download fails.
        www.mkdirs();
        serve(www);
        MoreRelevantDownloadActivity screen = Robolectric.buildActivity(MoreRelevantDownloadActivity.class).setup().get();
        screen.findViewById(R.id.more_relevant_download_item_start_monster_alarm).performClick();
        assertNotNull(notification(ALARM));
        waitFor(() -> notification(ALARM) == null);
        // A failure leaves no apk and starts no installer.
        assertFalse(alarmApk.exists());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Once the file exists, the same button starts a fresh download, and this one completes.
        putOnServer("monster_clock_v.apk");
        screen.findViewById(R.id.more_relevant_download_item_start_monster_alarm).performClick();
        assertNotNull(notification(ALARM));
        waitFor(() -> notification(ALARM) == null);
        assertEquals("Open", text(screen, R.id.more_relevant_download_item_start_monster_alarm));
        assertInstaller(shadowOf(screen).getNextStartedActivity(), alarmApk);
    }

    @Test
    public void installedAppOpensDownloadedApkInstallsPolicyShows() throws Exception {
        // A fake installed alarm package with a launcher activity makes its button read "Open" and
        // lets it launch that activity.
        PackageInfo alarm = new PackageInfo();
        alarm.packageName = "com.zalrabex.saz_alarm";
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.installPackage(alarm);
        ComponentName launcher = new ComponentName(alarm.packageName, alarm.packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        // An apk already on disk makes the classroom button "Open" and install it directly, with
        // no download notification.
        classroomApk.getParentFile().mkdirs();
        Files.write(classroomApk.toPath(), new byte[]{1, 2, 3});

        MoreRelevantDownloadActivity screen = Robolectric.buildActivity(MoreRelevantDownloadActivity.class).setup().get();
        assertEquals("Open", text(screen, R.id.more_relevant_download_item_start_monster_alarm));
        assertEquals("Open", text(screen, R.id.more_relevant_download_top_start));
        screen.findViewById(R.id.more_relevant_download_item_start_monster_alarm).performClick();
        assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());
        screen.findViewById(R.id.more_relevant_download_top_start).performClick();
        assertInstaller(shadowOf(screen).getNextStartedActivity(), classroomApk);
        assertNull(notification(CLASSROOM));

        // The policy dialog's message must be the privacy_policy_text string.
        screen.findViewById(R.id.more_relevant_download_privacy_policy).performClick();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertEquals(screen.getString(R.string.privacy_policy_text),
                ((TextView) policy.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The apk is answered by a loopback server that holds its answer until the screen was left and
     * opened again, so the new screen is the one that must hear the progress and the end.
     */
    @Test
    public void reopenedScreenTakesOverRunningDownload() throws Exception {
        byte[] apk = new byte[100000];
        CountDownLatch reopened = new CountDownLatch(1);
        // Binds loopback at the port in the http.proxyPort system property, with a backlog of 5,
        // so the app's requests are answered here.
        try (ServerSocket gate = new ServerSocket(Integer.getInteger("http.proxyPort"), 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (!gate.isClosed()) {
                    try (Socket socket = gate.accept()) {
                        LineNumberReader request = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
                        // The request line names the path, and only the classroom apk gets an
                        // answer.
                        boolean isApk = request.readLine().contains("monster_classroom_v.apk");
                        // Reads header lines until the blank line that ends them.
                        while (!request.readLine().isEmpty()) {
                        }
                        if (isApk) {
                            // Holds the apk reply until the second screen exists.
                            reopened.await();
                            OutputStream out = socket.getOutputStream();
                            // A bare HTTP response: a status line, a Content-Length of 100000 and
                            // the raw bytes.
                            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length + "\r\n\r\n").getBytes());
                            out.write(apk);
                        }
                    } catch (Exception e) {
                        // the gate closed, or a request (the catalogue fetch of the app's start) got no answer
                    }
                }
            }).start();
            ActivityController<MoreRelevantDownloadActivity> first = Robolectric.buildActivity(MoreRelevantDownloadActivity.class).setup();
            // The first screen starts the download and is destroyed while the reply is still held
            // back.
            first.get().findViewById(R.id.more_relevant_download_top_start).performClick();
            first.pause().stop().destroy();
            MoreRelevantDownloadActivity second = Robolectric.buildActivity(MoreRelevantDownloadActivity.class).setup().get();
            // The new screen picks up the running download's state before any bytes arrive.
            assertEquals("Downloading…", text(second, R.id.more_relevant_download_top_start));
            // Releases the held reply, so the end and the installer must reach the second screen.
            reopened.countDown();
            waitFor(() -> notification(CLASSROOM) == null);
            assertEquals("Open", text(second, R.id.more_relevant_download_top_start));
            assertInstaller(shadowOf(second).getNextStartedActivity(), classroomApk);
        }
    }

    private byte[] putOnServer(String name) throws Exception {
        File file = new File(www, "apk/apk/" + name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[200000];
        // Seeded by the name's length, so each name always gets the same 200000 bytes.
        new Random(name.length()).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return bytes;
    }

    private static String text(MoreRelevantDownloadActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Notification notification(int id) {
        // Reads the shadowed NotificationManager's notification with this id, or null when none is
        // posted.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static void assertInstaller(Intent intent, File apk) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(APK_TYPE, intent.getType());
        assertEquals(Uri.fromFile(apk), intent.getData());
    }
}
