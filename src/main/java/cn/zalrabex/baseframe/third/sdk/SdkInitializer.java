package cn.zalrabex.baseframe.third.sdk;

import android.app.Application;

import com.tracking.agent.LifecycleTracker;

import org.xutils.x;

/**
 * Starts the outside SDKs when the application is created.
 */
public class SdkInitializer {

    /**
     * Starts xUtils (database, http and image loading) and the lifecycle tracker.
     */
    public static void init(Application application) {
        x.Ext.init(application);
        LifecycleTracker.init(application);
    }
}
