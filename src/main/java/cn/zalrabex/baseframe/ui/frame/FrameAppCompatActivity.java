/*
 * Base screen that fixes the setup order for every subclass: window settings, inflating the layout
 * from getLayoutId, then hooks for views, listeners, data, events and observers, each empty unless
 * overridden. It keeps the window in sticky immersive mode and re-applies the flags when focus
 * returns and after each finger lift, because the system can show the bars again. Exceptions
 * thrown while dispatching a touch are logged instead of propagating. A helper asks only for the
 * runtime permissions that are not yet granted.
 */
package cn.zalrabex.baseframe.ui.frame;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import cn.zalrabex.baseframe.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类
 */
public abstract class FrameAppCompatActivity extends AppCompatActivity {
    private static final String TAG = FrameAppCompatActivity.class.getName();

    protected View contentView;
    protected final int defaultFlags = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // Inflated with a null parent, so layout parameters on the XML root are not resolved
        // against a container; subclasses can use contentView until onDestroy.
        contentView = View.inflate(this, getLayoutId(), null);
        setContentView(contentView);
        // initView runs after setContentView so lookups in the inflated tree work, and
        // bindListeners and the later hooks can rely on what it found.
        initView();
        bindListeners();
        loadData();
        initEvents();
        initObservers();
    }

    /**
     * Window settings made before the content view is set: by default the system UI is hidden.
     * Subclasses that override it leave the bars shown until onWindowFocusChanged or a touch.
     */
    protected void initWindow() {
        hideSystemUi();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void bindListeners() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hideSystemUi() {
        // Sticky immersive keeps the bars hidden and lets a swipe show them briefly without
        // clearing the flags; these constants need API 19, hence the version check.
        int immersiveFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Skips the call when the decor view already has exactly these flags, avoiding a
            // repeat visibility change on every touch.
            if (getWindow().getDecorView().getSystemUiVisibility() != immersiveFlags) {
                getWindow().getDecorView().setSystemUiVisibility(immersiveFlags);
            }
        }
    }

    protected void loadData() {
    }

    protected void initEvents() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each finger lift hides the bars again in case a swipe revealed them.
        if (ev.getAction() == MotionEvent.ACTION_UP) hideSystemUi();
        boolean result = true;
        try {
            result =  super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return result;
    }

    protected void requestPermissionsIfNeeded(String[] permissions) {
        // Below API 23 permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        List<String> lackPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                lackPermissions.add(permission);
            }
        }
        // Requests only the missing ones, with request code 0; when all are granted no request is
        // made. Example: CAMERA granted and RECORD_AUDIO not leads to a request for RECORD_AUDIO
        // alone.
        if (lackPermissions.size() > 0) {
            String[] requestPermissions = lackPermissions.toArray(new String[lackPermissions.size()]);
            requestPermissions(requestPermissions, 0);
        }
    }

    protected void initObservers() {
    }

    @Override
    protected void onDestroy() {
        // Drops the reference to the inflated tree before the framework tears the activity down.
        contentView = null;
        super.onDestroy();
    }
}
