package cn.zalrabex.kidcamera.ui.frame;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

/**
 * this layout manager provide a method {@link #setScrollEnabled(boolean)} to enable/disable scrolling
 *
 */
public class ScrollEnabledGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;// scrolling is enabled by default

    public ScrollEnabledGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ScrollEnabledGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public ScrollEnabledGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * enable/disable scroll
     *
     * @param enabled enable/disable
     */
    public void setScrollEnabled(boolean enabled) {
        // Only stores the flag. The next scroll check reads it through canScrollVertically and
        // canScrollHorizontally.
        scrollEnabled = enabled;
    }

    /**
     * should it scroll vertically?
     *
     * @return should scroll vertically
     */
    @Override
    public boolean canScrollVertically() {
        // ANDed with super so that enabling never allows scrolling along an axis the orientation
        // does not support.
        return scrollEnabled && super.canScrollVertically();
    }

    /**
     * should it scroll horizontally?
     *
     * @return should scroll horizontally
     */
    @Override
    public boolean canScrollHorizontally() {
        // Same rule as the vertical check: disabling blocks this axis, and enabling defers to the
        // grid's orientation.
        return scrollEnabled && super.canScrollHorizontally();
    }
}
