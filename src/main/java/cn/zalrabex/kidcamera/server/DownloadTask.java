package cn.zalrabex.kidcamera.server;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * One file download through xUtils' http, saved to savePath (an interrupted download resumes).
 * The listener is called on the main thread, as xUtils calls its progress callback.
 */
public class DownloadTask {

    private int index;
    private String url;
    private String savePath;
    private DownloadListener listener;
    private Object[] extras;
    private Callback.Cancelable cancelable;

    public DownloadTask(int index, String url, String savePath, DownloadListener listener, Object... extras) {
        this.index = index;
        this.url = url;
        this.savePath = savePath;
        this.listener = listener;
        this.extras = extras;
    }

    public void start() {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        params.setAutoResume(true);
        cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (listener != null) {
                    listener.onProgress(DownloadTask.this, total, current, isDownloading);
                }
            }

            @Override
            public void onSuccess(File result) {
                if (listener != null) {
                    listener.onComplete(DownloadTask.this, result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (listener != null) {
                    listener.onError(DownloadTask.this, ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Stops the download if it still runs; the listener hears nothing more.
     */
    public void release() {
        listener = null;
        if (cancelable != null) {
            cancelable.cancel();
            cancelable = null;
        }
    }

    /**
     * Hands this task's listener to the running task of the same download, if there is one, so
     * a new screen gets the progress of a download an earlier screen started.
     */
    public void refresh() {
        DownloadTask running = DownloadTaskManager.getInstance().get(this);
        if (running != null) {
            running.listener = listener;
        }
    }

    public int getIndex() {
        return index;
    }

    public Object[] getExtras() {
        return extras;
    }

    public String getSavePath() {
        return savePath;
    }

    public interface DownloadListener {
        void onProgress(DownloadTask task, long total, long current, boolean isDownloading);

        void onComplete(DownloadTask task, File file);

        void onError(DownloadTask task, Throwable throwable, boolean isOnCallback);
    }
}
