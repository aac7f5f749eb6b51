package cn.zalrabex.baseframe.frame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.zalrabex.baseframe.util.Logger;

/**
 * Follows one named page (see setPage) through the activity lifecycle and logs when the page is
 * shown and left. It is registered with the application (Application.ActivityLifecycleCallbacks)
 * by the activity that shows the page, while that activity is being created, so the first activity
 * it hears of is its page. When that activity is destroyed, the listener unregisters itself.
 */
public class PageListener implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = PageListener.class.getName();

    private String page;
    /**
     * The activity showing the page; null until the first lifecycle call after registering.
     */
    private Activity pageActivity;
    private long shownTime;

    /**
     * Names the page this listener follows.
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Whether the activity is the one showing the page; the first activity asked about becomes it.
     */
    private boolean isPage(Activity activity) {
        if (pageActivity == null) {
            pageActivity = activity;
        }
        return pageActivity == activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Registered while its page is being created, so the page is taken from the calls after.
    }

    @Override
    public void onActivityStarted(Activity activity) {
        isPage(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isPage(activity)) {
            shownTime = System.currentTimeMillis();
            Logger.log(TAG, "page start: " + page);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isPage(activity)) {
            Logger.log(TAG, "page end: " + page + ", shown " + (System.currentTimeMillis() - shownTime) + " ms");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Start and end of the page are taken at resume and pause.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Nothing of the page is saved.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isPage(activity)) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            pageActivity = null;
        }
    }
}
