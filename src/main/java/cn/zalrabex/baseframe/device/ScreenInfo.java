package cn.zalrabex.baseframe.device;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.zalrabex.baseframe.frame.FrameApp;

/**
 * Screen size in pixels: the screen size is the display area the app gets (the application's
 * DisplayMetrics), the real size is the whole physical screen, system bars included. Both are read
 * on every call, so they follow a rotation.
 */
public class ScreenInfo {
    private static ScreenInfo instance;

    private ScreenInfo() {
    }

    public static synchronized ScreenInfo getInstance() {
        if (instance == null) {
            instance = new ScreenInfo();
        }
        return instance;
    }

    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public int getRealWidth() {
        return getRealMetrics().widthPixels;
    }

    public int getRealHeight() {
        return getRealMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        return FrameApp.getInstance().getResources().getDisplayMetrics();
    }

    private DisplayMetrics getRealMetrics() {
        WindowManager windowManager = (WindowManager) FrameApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
