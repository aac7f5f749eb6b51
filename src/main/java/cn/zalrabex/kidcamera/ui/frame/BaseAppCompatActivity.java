package cn.zalrabex.kidcamera.ui.frame;

import android.graphics.drawable.Drawable;

import cn.zalrabex.baseframe.ui.frame.FrameAppCompatActivity;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.bs.App;

import com.tracking.agent.LifecycleTracker;

/**
 * base class for activities, it sets every activity's background to the exact same shared drawable
 * and registers the activity with the app.
 */
public abstract class BaseAppCompatActivity extends FrameAppCompatActivity {

    /**
     * the shared background drawable
     */
    private static Drawable backgroundDrawable = null;

    @Override
    protected void initView() {
        super.initView();
        // Registers once the view is initialised; onDestroy unregisters it after
        // super.onDestroy().
        App.getInstance().register(this);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Loaded once and kept in a static field, so every activity's content view shares this
        // single drawable instance.
        if (backgroundDrawable == null) {
            backgroundDrawable = getResources().getDrawable(R.mipmap.base_bg);
        }
        contentView.setBackground(backgroundDrawable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleTracker.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().unregister(this);
    }

}
