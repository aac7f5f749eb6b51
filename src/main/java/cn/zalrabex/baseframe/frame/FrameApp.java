/*
 * Keeps the running Application in a static field and starts third-party SDK setup when the
 * process creates it; subclasses supply the concrete app.
 */
package cn.zalrabex.baseframe.frame;

import android.app.Application;

import cn.zalrabex.baseframe.third.sdk.SdkInitializer;

/**
 * APP基类
 */
@SuppressWarnings("unused")
public abstract class FrameApp extends Application {
    public static final String TAG = FrameApp.class.getName();

    protected static FrameApp instance;

    public static FrameApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before SDK setup, so getInstance is already non-null for code that
        // SdkInitializer reaches; before onCreate it returns null.
        instance = this;

        //初始化第三方SDK
        SdkInitializer.init(instance);
    }
}
