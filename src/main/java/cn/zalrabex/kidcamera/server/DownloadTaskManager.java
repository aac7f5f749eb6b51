package cn.zalrabex.kidcamera.server;

import java.util.HashMap;
import java.util.Map;

/**
 * The downloads that outlive a screen, known by the file they write: a new task for the same file
 * finds the running one here. Used from the main thread.
 */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;

    private Map<String, DownloadTask> tasks = new HashMap<>();

    private DownloadTaskManager() {
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * Keeps the task as the running download of its file; the caller starts it.
     */
    public void add(DownloadTask task) {
        tasks.put(task.getSavePath(), task);
    }

    public void remove(DownloadTask task) {
        tasks.remove(task.getSavePath());
    }

    public boolean isRunning(DownloadTask task) {
        return tasks.containsKey(task.getSavePath());
    }

    /**
     * The kept task for the same file as the given one, or null.
     */
    DownloadTask get(DownloadTask task) {
        return tasks.get(task.getSavePath());
    }
}
