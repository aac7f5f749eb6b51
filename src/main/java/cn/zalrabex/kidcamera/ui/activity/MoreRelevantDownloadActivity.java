/*
 * Screen that promotes two companion apps, each with a button that opens the app, installs an APK
 * already downloaded, or downloads it. Each app has a fixed id (0 or 1) that serves as its
 * DownloadTask index, its notification id and its key in the notifications SparseArray, so the
 * callbacks find both the app and its progress notification from downloadTask.getIndex(). onResume
 * recomputes the button labels from file, install and download state, and prepareDownload decides
 * what a click does. The activity is itself the DownloadListener: onProgress updates the
 * notification, onComplete flips the label and hands the APK to the installer, and onError clears
 * the notification.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.app.NotificationManager;
import android.support.v7.app.NotificationCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.baseframe.frame.UiHandler;
import cn.zalrabex.baseframe.util.AppUtil;
import cn.zalrabex.baseframe.util.PrivacyPolicyUtil;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.config.AppStoragePaths;
import cn.zalrabex.kidcamera.server.DownloadTask;
import cn.zalrabex.kidcamera.server.DownloadTaskManager;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;

import java.io.File;

/**
 * 相关推荐界面
 */
public class MoreRelevantDownloadActivity extends BaseAppCompatActivity implements View.OnClickListener, DownloadTask.DownloadListener {
    /**
     * 顶部按钮
     */
    private TextView topStartText;
    /**
     * 怪物闹钟启动按钮
     */
    private TextView alarmStartText;
    /**
     * 隐私政策
     */
    private View privacyPolicyView;
    /**
     * 通知
     */
    private NotificationManager notificationManager;
    /**
     * 下载通知
     */
    private SparseArray<NotificationCompat.Builder> notifications;
    /**
     * 怪物课堂下载地址
     */
    private final String classroomUrl = "http://apps.kidstore.example/apk/apk/monster_classroom_v.apk";
    /**
     * 怪物课堂下载保存路径
     */
    private String classroomApkPath;
    /**
     * 怪物课堂本地路径
     */
    private File classroomFile;
    /**
     * 怪物课堂id
     */
    private final int classroomId = 0;
    /**
     * 怪物课堂包名
     */
    private String classroomPackage = "com.zalrabex.kids.mode_new.ms";
    /**
     * 怪物闹钟下载地址
     */
    private final String alarmUrl = "http://apps.kidstore.example/apk/apk/monster_clock_v.apk";
    /**
     * 怪物闹钟下载保存路径
     */
    private String alarmApkPath;
    /**
     * 怪物闹钟本地路径
     */
    private File alarmFile;
    /**
     * 怪物闹钟id
     */
    private final int alarmId = 1;
    /**
     * 怪物闹钟包名
     */
    private String alarmPackage = "com.zalrabex.saz_alarm";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_relevant_download;
    }

    /**
     * The empty override means the superclass's bindListeners behaviour does not run for this
     * screen.
     */
    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {
        super.loadData();
        privacyPolicyView = findViewById(R.id.more_relevant_download_privacy_policy);
        topStartText = (TextView) findViewById(R.id.more_relevant_download_top_start);
        alarmStartText = (TextView) findViewById(R.id.more_relevant_download_item_start_monster_alarm);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        privacyPolicyView.setOnClickListener(this);
        topStartText.setOnClickListener(this);
        alarmStartText.setOnClickListener(this);
    }

    @Override
    protected void initObservers() {
        super.initObservers();
        notifications = new SparseArray<>();
        // Both APKs go to the app download directory under fixed file names, and classroomFile and
        // alarmFile point at the same paths the tasks are told to save to, so the existence checks
        // look where the downloads land.
        classroomApkPath = AppStoragePaths.getDownloadDir() + File.separator + "monster_classroom_v.apk";
        alarmApkPath = AppStoragePaths.getDownloadDir() + File.separator + "monster_clock_v.apk";
        classroomFile = new File(classroomApkPath);
        alarmFile = new File(alarmApkPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any label update still queued from onComplete is removed before both labels are
        // recomputed below.
        UiHandler.handler.removeCallbacks(updateAlarmButton);
        UiHandler.handler.removeCallbacks(updateClassroomButton);
        // This runs on every resume, so coming back to the screen refreshes both labels.
        refreshStartButton(classroomId, classroomFile, classroomPackage, classroomUrl, classroomApkPath, topStartText);
        refreshStartButton(alarmId, alarmFile, alarmPackage, alarmUrl, alarmApkPath, alarmStartText);
    }

    /**
     * 根据安装包和应用的情况刷新按钮文字
     */
    private void refreshStartButton(int downloadId, File apkFile, String packageName, String url, String apkPath, TextView startButton) {
        // An existing APK file is checked first, then whether the package is installed; either one
        // sets the label to "open" and creates no task.
        boolean needDownload = true;
        if (apkFile.exists()) {
            needDownload = false;
        } else if (AppUtil.isInstalled(this, packageName)) {
            needDownload = false;
        }
        if (needDownload) {
            // A fresh task with the same id, URL and path is built to query DownloadTaskManager:
            // the label changes to "downloading" only while it is running, otherwise the layout
            // text stays, and refresh() is called on the task in both cases.
            DownloadTask download = new DownloadTask(downloadId, url, apkPath, this);
            if (DownloadTaskManager.getInstance().isRunning(download)) {
                startButton.setText(getString(R.string.more_relevant_download_downloading));
            }
            download.refresh();
        } else {
            startButton.setText(getString(R.string.more_relevant_download_open));
        }
    }

    /**
     * 判断是否需要下载，需要时返回新的下载任务，否则返回null
     */
    private DownloadTask prepareDownload(int downloadId, File apkFile, String packageName, String url, String apkPath, TextView startButton) {
        // The checks run in order: a running download comes first, then launching the installed
        // app, then installing an existing APK, and only when all three fail is the new task
        // returned; for example, an app that is not installed but whose APK is present gets
        // installed and null comes back.
        DownloadTask download = new DownloadTask(downloadId, url, apkPath, this);
        if (DownloadTaskManager.getInstance().isRunning(download)) {
            download.refresh();
            startButton.setText(getString(R.string.more_relevant_download_downloading));
            return null;
        } else if (AppUtil.launchApp(this, packageName)) {
            startButton.setText(getString(R.string.more_relevant_download_open));
            return null;
        } else if (apkFile.exists()) {
            startButton.setText(getString(R.string.more_relevant_download_open));
            AppUtil.installApkFile(this, apkFile);
            return null;
        } else {
            // The label becomes "downloading" before the caller starts the task.
            startButton.setText(getString(R.string.more_relevant_download_downloading));
        }
        return download;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.more_relevant_download_top_start:
                // A null result means prepareDownload already handled the tap; otherwise the task
                // is registered, given a notification at 0%, and then started.
                DownloadTask downloadClassroom = prepareDownload(classroomId, classroomFile, classroomPackage, classroomUrl, classroomApkPath, topStartText);
                if (downloadClassroom != null) {
                    DownloadTaskManager.getInstance().add(downloadClassroom);
                    // The builder is stored under the task index so that onProgress updates this
                    // same notification instead of making another.
                    NotificationCompat.Builder classroomBuilder = createNotification(downloadClassroom.getIndex());
                    notifications.put(downloadClassroom.getIndex(), classroomBuilder);
                    // The manager is fetched lazily because onComplete and onError set it to null
                    // once no notification is left.
                    if (null == notificationManager) {
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    }
                    notificationManager.notify(downloadClassroom.getIndex(), classroomBuilder.build());
                    downloadClassroom.start();
                }
                break;
            case R.id.more_relevant_download_item_start_monster_alarm:
                DownloadTask downloadAlarm = prepareDownload(alarmId, alarmFile, alarmPackage, alarmUrl, alarmApkPath, alarmStartText);
                if (downloadAlarm != null) {
                    DownloadTaskManager.getInstance().add(downloadAlarm);
                    NotificationCompat.Builder alarmBuilder = createNotification(downloadAlarm.getIndex());
                    notifications.put(downloadAlarm.getIndex(), alarmBuilder);
                    if (null == notificationManager) {
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    }
                    notificationManager.notify(downloadAlarm.getIndex(), alarmBuilder.build());
                    downloadAlarm.start();
                }
                break;
            case R.id.more_relevant_download_privacy_policy:
                PrivacyPolicyUtil.show(this);
                break;
            default:
                break;
        }
    }

    /**
     * Icon and title use the alarm resources only for alarmId, and every other id, including
     * classroomId, gets the classroom ones; progress starts as a determinate bar at 0 of 100.
     */
    private NotificationCompat.Builder createNotification(int downloadId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(downloadId == alarmId ? R.mipmap.more_relevant_download_item_monster_alarm_small_icon : R.mipmap.more_relevant_download_item_monster_classroom_small_icon);
        builder.setContentTitle(getString(downloadId == alarmId ? R.string.app_name_monster_alarm : R.string.app_name_monster_classroom));
        builder.setProgress(100, 0, false);
        return builder;
    }

    /**
     * Posted from onComplete; the null check skips the update once onDestroy has cleared the view.
     */
    private Runnable updateAlarmButton = new Runnable() {
        @Override
        public void run() {
            if (null != alarmStartText) {
                alarmStartText.setText(getString(R.string.more_relevant_download_open));
            }
        }
    };

    /**
     * Posted from onComplete for the classroom download, and skipped after onDestroy has nulled
     * topStartText.
     */
    private Runnable updateClassroomButton = new Runnable() {
        @Override
        public void run() {
            if (null != topStartText) {
                topStartText.setText(getString(R.string.more_relevant_download_open));
            }
        }
    };

    @Override
    public void onProgress(DownloadTask downloadTask, long total, long current, boolean isDownloading) {
        // The percentage is computed in long before the cast, so current * 100 cannot overflow int
        // for large files; for example, 3,500,000 of 7,000,000 gives 50. total must be non-zero,
        // because long division by zero throws ArithmeticException.
        int percent = (int) ((current * 100) / total);
        NotificationCompat.Builder builder = notifications.get(downloadTask.getIndex());
        // A missing builder is created and stored so that progress can still be shown for a task
        // that has none yet.
        if (builder == null) {
            builder = createNotification(downloadTask.getIndex());
            notifications.put(downloadTask.getIndex(), builder);
        }
        builder.setProgress(100, percent, false);
        builder.setContentText(percent + "%");
        if (null == notificationManager) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.notify(downloadTask.getIndex(), builder.build());
    }

    @Override
    public void onComplete(DownloadTask downloadTask, File file) {
        // The index decides which button changes to "open", and that change is posted through
        // UiHandler.handler instead of being set here.
        int downloadId = downloadTask.getIndex();
        if (downloadId == alarmId) {
            UiHandler.handler.post(updateAlarmButton);
        } else if (downloadId == classroomId) {
            UiHandler.handler.post(updateClassroomButton);
        }
        if (null == notificationManager) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // The progress notification is removed and its builder dropped; when no builder remains,
        // the manager reference is released as well.
        notificationManager.cancel(downloadId);
        notifications.remove(downloadId);
        if (notifications.size() == 0) {
            notificationManager = null;
        }
        // The save path is read before the task is removed from DownloadTaskManager, and the APK
        // at that path is then passed to the installer.
        String apkPath = downloadTask.getSavePath();
        DownloadTaskManager.getInstance().remove(downloadTask);
        AppUtil.installApkFile(this, new File(apkPath));
    }

    @Override
    public void onError(DownloadTask downloadTask, Throwable throwable, boolean isOnCallback) {
        // Same notification and manager cleanup as onComplete, without installing anything or
        // changing a button label.
        if (null == notificationManager) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(downloadTask.getIndex());
        notifications.remove(downloadTask.getIndex());
        if (notifications.size() == 0) {
            notificationManager = null;
        }
        DownloadTaskManager.getInstance().remove(downloadTask);
    }

    @Override
    protected void onDestroy() {
        // The views are nulled so the posted runnables, which check for null, skip their update
        // once the activity is destroyed.
        super.onDestroy();
        privacyPolicyView = null;
        topStartText = null;
        alarmStartText = null;
    }
}
