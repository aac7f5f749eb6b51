package cn.zalrabex.baseframe.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to one listener.
 */
public class GeneralScrollView extends ScrollView {
    private OnGeneralScrollChangedListener scrollChangedListener;

    public GeneralScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener told of scroll changes; null removes it.
     */
    public void setOnGeneralScrollChangedListener(OnGeneralScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollChangedListener != null) {
            scrollChangedListener.onGeneralScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public interface OnGeneralScrollChangedListener {
        /**
         * Called after the view scrolled from (oldX, oldY) to (x, y).
         */
        void onGeneralScrollChanged(GeneralScrollView who, int x, int y, int oldX, int oldY);
    }
}
