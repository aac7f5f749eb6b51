/*
 * Adds item click, item long-press and item child-view click detection to a RecyclerView by
 * tracking touch events itself, while still passing every event to the normal scrolling logic.
 * ACTION_DOWN starts a candidate press and posts this object as a delayed runnable for the long
 * press; moving beyond touchSlop, a cancel, the lift or the runnable firing ends it. On lift, the
 * item under the finger is found, and either registered child views are hit-tested or the item
 * click is reported. Scroll state changes go to an optional listener, and reset clears all
 * listeners and any pending long press.
 */
package cn.zalrabex.baseframe.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.zalrabex.baseframe.R;
import cn.zalrabex.baseframe.frame.UiHandler;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class GeneralRecyclerView extends RecyclerView implements Runnable {
    /**
     * touchX/touchY are in this view's coordinates and pick the item; rawX/rawY are screen
     * coordinates handed to listeners and, with downRawX/downRawY, used for the slop check.
     */
    private float touchX, touchY, rawX, rawY, downRawX, downRawY;
    /**
     * 0 idle, 1 finger down and still a click or long-press candidate, 2 click being delivered, 3
     * long press delivered; 2 and 3 go back to 0 before their handler returns.
     */
    private int touchState = 0;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemChildClickListener itemChildClickListener;
    private OnScrollStateChangedListener scrollStateListener;
    /**
     * Resource ids of views inside each item that get their own click callback; null entries are
     * skipped.
     */
    private List<Integer> childIds = null;
    /**
     * When set, child hit-testing applies only to the item at this adapter position; null means
     * every item.
     */
    private Integer childPosition = null;
    /**
     * Milliseconds a press must stay within slop before run() reports a long click.
     */
    private long longPressTimeout = 700;
    /**
     * Fallback in pixels, replaced in every constructor by the sw360_3dp dimension.
     */
    private float touchSlop = 3f;

    public GeneralRecyclerView(Context context) {
        super(context);
        initTouchSlop();
    }

    public GeneralRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public GeneralRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    private void initTouchSlop() {
        touchSlop = getContext().getResources().getDimension(R.dimen.sw360_3dp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Tracking is skipped when no listener could fire; the child listener counts only together
        // with an id list, since && binds tighter than ||.
        if (itemClickListener != null || itemLongClickListener != null || itemChildClickListener != null && childIds != null) {
            touchX = ev.getX();
            touchY = ev.getY();
            rawX = ev.getRawX();
            rawY = ev.getRawY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = rawX;
                    downRawY = rawY;
                    touchState = 1;
                    // The long-press timer is posted only when someone listens for it.
                    if (itemLongClickListener != null) UiHandler.handler.postDelayed(this, longPressTimeout);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == 1) {
                        float dx = rawX - downRawX;
                        float dy = rawY - downRawY;
                        dx = Math.abs(dx);
                        dy = Math.abs(dy);
                        // Movement past the slop on either axis turns the gesture into a scroll:
                        // no click on lift, and the pending long press is removed. Example with
                        // slop 3 px: a 2 px drift stays a tap, 4 px cancels it.
                        if (dx > touchSlop || dy > touchSlop) {
                            touchState = 0;
                            UiHandler.handler.removeCallbacks(this);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The state is still 1 here only if no move exceeded the slop and the long
                    // press has not fired, since run() resets it to 0.
                    if (touchState == 1) {
                        touchState = 2;
                        UiHandler.handler.removeCallbacks(this);
                        if (itemClickListener != null || itemChildClickListener != null && childIds != null) {
                            View itemView = findChildViewUnder(touchX, touchY);
                            if (itemView != null) {
                                ViewHolder holder = getChildViewHolder(itemView);
                                // Can be RecyclerView.NO_POSITION while adapter changes are
                                // pending; it is passed to listeners as is.
                                int position = holder.getAdapterPosition();
                                if (itemChildClickListener != null && childIds != null) {
                                    View childView = null;
                                    Boolean childClicked = false;
                                    // Items other than childPosition skip child detection and fall
                                    // through to the item click.
                                    if (childPosition == null || childPosition == position) {
                                        for (Integer childId : childIds) {
                                            if (childId != null) {
                                                childView = itemView.findViewById(childId);
                                                if (childView != null) {
                                                    // Child edges are relative to its direct parent; the
                                                    // loop adds each ancestor's left/top up to itemView,
                                                    // giving bounds relative to the item. Example: a
                                                    // child at (4,4,44,44) in a layout at (16,8) gives
                                                    // (20,12,60,52); with the item at left 0, top 100, a
                                                    // hit needs x in 20..60 and y in 112..152.
                                                    int[] childBounds = new int[]{childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom()};
                                                    ViewParent ancestor = childView.getParent();
                                                    while (ancestor != itemView && ancestor instanceof ViewGroup) {
                                                        childBounds[0] += ((ViewGroup) ancestor).getLeft();
                                                        childBounds[1] += ((ViewGroup) ancestor).getTop();
                                                        childBounds[2] += ((ViewGroup) ancestor).getLeft();
                                                        childBounds[3] += ((ViewGroup) ancestor).getTop();
                                                        ancestor = ancestor.getParent();
                                                    }
                                                    if (touchX >= itemView.getLeft() + childBounds[0] && touchX <= itemView.getLeft() + childBounds[2] && touchY >= itemView.getTop() + childBounds[1] && touchY <= itemView.getTop() + childBounds[3]) {
                                                        childClicked = true;
                                                    }
                                                }
                                                // The first listed id whose view contains the touch
                                                // wins; later ids are not checked.
                                                if (childClicked) break;
                                            }
                                        }
                                    }
                                    // A touch outside every child falls back to the item click, if
                                    // one is set.
                                    if (childClicked) {
                                        itemChildClickListener.onItemChildClick(this, holder, childView, position, rawX, rawY);
                                    } else if (itemClickListener != null) {
                                        itemClickListener.onItemClick(this, holder, position, rawX, rawY);
                                    }
                                } else {
                                    // Reached only with itemClickListener set, because the outer
                                    // check required it or a complete child setup.
                                    itemClickListener.onItemClick(this, holder, position, rawX, rawY);
                                }
                            }
                        }
                    }
                    // Clears state 2 so the next gesture starts idle.
                    touchState = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchState = 0;
                    UiHandler.handler.removeCallbacks(this);
                    break;
            }
        }
        // Listeners are notified alongside normal handling; the list still scrolls and consumes
        // the event as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    public void run() {
        // Runs on the handler after longPressTimeout and acts only if the finger is still down
        // within slop; the last stored touch position picks the item.
        if (touchState == 1 && itemLongClickListener != null) {
            touchState = 3;
            View itemView = findChildViewUnder(touchX, touchY);
            if (itemView != null) {
                ViewHolder holder = getChildViewHolder(itemView);
                int position = holder.getAdapterPosition();
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(this, holder, position, rawX, rawY);
                }
            }
        }
        // Always back to idle, so the following ACTION_UP sees state 0 and no click is reported
        // after a long press.
        touchState = 0;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(this, state);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Wraps the single id in a new list; lists given to the other overloads are stored by
     * reference.
     */
    public void setChildClickListener(OnItemChildClickListener listener, Integer resId) {
        List<Integer> resIds = new ArrayList<>();
        resIds.add(resId);
        setChildClickListener(listener, resIds);
    }

    public void setChildClickListener(OnItemChildClickListener listener, List<Integer> resIds) {
        setChildClickListener(listener, resIds, null);
    }

    public void setChildClickListener(OnItemChildClickListener listener, List<Integer> resIds, Integer position) {
        this.itemChildClickListener = listener;
        this.childIds = resIds;
        this.childPosition = position;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.scrollStateListener = listener;
    }

    /**
     * Clears every listener and the child setup and removes a pending long press, so no callback
     * fires afterwards.
     */
    public void reset() {
        touchState = 0;
        if (itemLongClickListener != null) UiHandler.handler.removeCallbacks(this);
        itemClickListener = null;
        itemLongClickListener = null;
        itemChildClickListener = null;
        scrollStateListener = null;
        childIds = null;
        childPosition = null;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, float x, float y);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, float x, float y);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(RecyclerView parent, RecyclerView.ViewHolder holder, View child, int position, float x, float y);
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(RecyclerView parent, int state);
    }
}
