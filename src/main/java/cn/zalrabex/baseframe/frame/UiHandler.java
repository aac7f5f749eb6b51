package cn.zalrabex.baseframe.frame;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The shared thread helpers: a Handler on the main looper for work that touches views, and an
 * Executor for work that must run off the main thread.
 */
public final class UiHandler {

    /**
     * Posts to the main (UI) thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs tasks on background threads. The threads are daemons, so an idle pool never keeps the
     * process alive.
     */
    public static final Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "UiHandler-executor");
            thread.setDaemon(true);
            return thread;
        }
    });

    private UiHandler() {
    }
}
