/*
 * Adds page click and long-press detection to a ViewPager, using the same touch-state scheme as
 * the list view: ACTION_DOWN starts a candidate press and posts this object as a delayed
 * long-press runnable, and moving past touchSlop or a cancel abandons it. A lift while still
 * pressed reports a click; if the runnable fires first, a long press is reported instead. Both
 * report the currently selected page and screen coordinates, not a position computed from the
 * touch. An optional listener sees every touch event first, and the pager's own paging always
 * receives the event afterwards.
 */
package cn.zalrabex.baseframe.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.zalrabex.baseframe.R;
import cn.zalrabex.baseframe.frame.UiHandler;

@SuppressWarnings("unused")
public class GeneralViewPager extends ViewPager implements Runnable {
    private float touchX, touchY, rawX, rawY, downRawX, downRawY;
    /**
     * 0 idle, 1 pressed within slop, 2 click being delivered, 3 long press delivered; 2 and 3 fall
     * back to 0 before their handler returns.
     */
    private int touchState = 0;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemOperationListener itemOperationListener;
    /**
     * Milliseconds a press must stay within slop before run() reports a long press.
     */
    private long longPressTimeout = 700;
    /**
     * Pixels; overwritten in both constructors from the sw360_3dp dimension.
     */
    private float touchSlop = 3f;

    public GeneralViewPager(Context context) {
        super(context);
        initTouchSlop();
    }

    public GeneralViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    private void initTouchSlop() {
        touchSlop = getContext().getResources().getDimension(R.dimen.sw360_3dp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (itemOperationListener != null) {
            // Called for every event whether or not click listeners exist, and before click
            // tracking updates its fields.
            itemOperationListener.onItemOperation(this, ev);
        }
        if (itemClickListener != null || itemLongClickListener != null) {
            touchX = ev.getX();
            touchY = ev.getY();
            rawX = ev.getRawX();
            rawY = ev.getRawY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = rawX;
                    downRawY = rawY;
                    touchState = 1;
                    if (itemLongClickListener != null)
                        UiHandler.handler.postDelayed(this, longPressTimeout);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == 1) {
                        float dx = rawX - downRawX;
                        float dy = rawY - downRawY;
                        dx = Math.abs(dx);
                        dy = Math.abs(dy);
                        // Movement past the slop on either axis means a swipe between pages, so
                        // neither a click nor a long press will fire.
                        if (dx > touchSlop || dy > touchSlop) {
                            touchState = 0;
                            UiHandler.handler.removeCallbacks(this);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchState == 1) {
                        touchState = 2;
                        UiHandler.handler.removeCallbacks(this);
                        if (itemClickListener != null) {
                            // Reports getCurrentItem, the selected page, with the raw lift
                            // position.
                            itemClickListener.onItemClick(this, this.getCurrentItem(), rawX, rawY);
                        }
                    }
                    touchState = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchState = 0;
                    UiHandler.handler.removeCallbacks(this);
                    break;
            }
        }
        // Paging still receives every event, so clicks and swipes do not block each other.
        return super.onTouchEvent(ev);
    }

    @Override
    public void run() {
        // Fires only if the press is still pending; the reset to 0 afterwards makes the later
        // ACTION_UP skip the click.
        if (touchState == 1 && itemLongClickListener != null) {
            touchState = 3;
            itemLongClickListener.onItemLongClick(this, this.getCurrentItem(), rawX, rawY);
        }
        touchState = 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnItemOperationListener(OnItemOperationListener listener) {
        this.itemOperationListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ViewPager parent, int position, float x, float y);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(ViewPager parent, int position, float x, float y);
    }

    public interface OnItemOperationListener {
        void onItemOperation(ViewPager parent, MotionEvent event);
    }
}
