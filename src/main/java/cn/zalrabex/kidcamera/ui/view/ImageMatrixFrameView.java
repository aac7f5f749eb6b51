/*
 * Lays out one masked image item per layout region and lets the user edit them by touch: one
 * finger drags the image inside the touched region, two fingers scale and rotate it, and a press
 * held for 700 ms without moving past the slop starts a swap. During a swap, dragging draws a
 * connector line that turns green over another region, and lifting there exchanges the two
 * regions' bitmaps. setLayout must run first; until then, or when interactionMode is 1, touches go
 * to the base class. One touchMode value carries the gesture across events, and the long press is
 * this view's own run() posted on UiHandler.handler. Item views keep a committed matrix that
 * updateScale refreshes at gesture boundaries, and each move is applied relative to it.
 */
package cn.zalrabex.kidcamera.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zalrabex.baseframe.util.MatrixLayout;
import cn.zalrabex.baseframe.frame.UiHandler;
import cn.zalrabex.kidcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout management object
 */

public class ImageMatrixFrameView extends RelativeLayout implements Runnable
{
    public static final String TAG = ImageMatrixFrameView.class.getName();

    // Default selected view index
    private int selectedIndex = -1;
    /**
     * Index of the region a long-press drag is over, never the selected one; -1 when none.
     * ACTION_UP reads it to decide whether to swap.
     */
    private int targetIndex = -1;

    // Initial distance between the two fingers
    private double pinchSpan = 1;

    // Initial touch point
    private float downX, downY;

    // Finger contact position and contact changes
    private float pinchOffsetX, pinchOffsetY;
    /**
     * Two-finger angle at pinch start, from angleBetween; the rotation applied is the current
     * angle minus this.
     */
    private float pinchAngle;

    // Control item view
    private MatrixLayout.Layout layout;
    /**
     * Kept parallel to layout.regions: entry i is the view for region i and shows entry i of
     * bitmaps.
     */
    private List<ImageMatrixItemView> itemViews;
    /**
     * Filled with the frame's own list in setLayout, so swaps reorder it without changing the
     * caller's list.
     */
    private List<Bitmap> bitmaps;
    private ImageMatrixLineView lineView;

    /**
     * Milliseconds a single finger must stay within touchSlop before run() switches to long-press
     * mode.
     */
    private final long longPressDelay = 700;

    // Touch screen operation mode
    private int touchMode = TOUCH_MODE_NONE;
    /**
     * Modes are compared only by equality, so just one is held at a time despite the bit-style
     * values.
     */
    private static final int TOUCH_MODE_NONE       = 0x00000000;
    private static final int TOUCH_MODE_DOWN       = 0x00000001; // Touch Down
    private static final int TOUCH_MODE_MOVE       = 0x00000002; // Move
    private static final int TOUCH_MODE_POINTER    = 0x00000004; // Pointer
    private static final int TOUCH_MODE_POINT_UP   = 0x00000008; // Point End
    private static final int TOUCH_MODE_LONG_PRESS  = 0x00000010; // Long press
    /**
     * Pixels; setLayout replaces the default with a dimension resource.
     */
    private float touchSlop = 3; // Movement tolerance before a drag starts

    // Content interaction pattern
    private int interactionMode = 0;

    public ImageMatrixFrameView(Context context)
    {
        super(context);
    }

    public ImageMatrixFrameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ImageMatrixFrameView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * init matrix data
     * @param layoutData layoutData
     * @param bitmaps bitmaps
     * @param interactionMode interactionMode
     */
    public void setLayout(MatrixLayout.Layout layoutData, List<Bitmap> bitmaps, int interactionMode)
    {
        this.layout = layoutData;
        this.interactionMode = interactionMode;
        this.itemViews = new ArrayList<>();
        this.bitmaps = new ArrayList<>();
        this.touchSlop = getContext().getResources().getDimension(R.dimen.sw360_3dp);
        for (int i = 0; i < this.layout.regions.size(); i++)
        {
            MatrixLayout.Region itemData = this.layout.regions.get(i);
            // Bitmaps are reused round-robin when regions outnumber them: 2 bitmaps over 5 regions
            // give 0,1,0,1,0. An empty list makes the modulo throw ArithmeticException.
            Bitmap bmp = bitmaps.get(i % bitmaps.size());
            this.bitmaps.add(bmp);
            ImageMatrixItemView itemView = new ImageMatrixItemView(getContext(), itemData, bmp);
            ImageMatrixFrameView.this.addView(itemView);
            // Each item is sized to its region and placed by left/top margins, so item-local
            // coordinates are frame coordinates minus region.left and region.top.
            LayoutParams params = new LayoutParams(itemData.width, itemData.height);
            params.setMargins(itemData.left, itemData.top, 0, 0);
            itemView.setLayoutParams(params);
            this.itemViews.add(itemView);
        }
        // Added after every item, so it draws on top of them.
        lineView = new ImageMatrixLineView(getContext());
        ImageMatrixFrameView.this.addView(lineView);
        // addView gave the line default params, which are widened here to fill the frame.
        ViewGroup.LayoutParams lineLayoutParams = lineView.getLayoutParams();
        lineLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lineLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lineView.setLayoutParams(lineLayoutParams);
    }

    // Event handler
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (interactionMode == 1 || this.layout == null) return super.onTouchEvent(event);
        // Raw screen coordinates drive region hit-tests and drag offsets; view-local getX/getY
        // drive the pinch and the line.
        float rawX = event.getRawX(), rawY = event.getRawY();
        int pointCount = event.getPointerCount();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN: // Touch down
                this.downX = rawX; this.downY = rawY;
                this.selectedIndex = -1;
                // regionMap is row-major with row length layout.width and holds a region id per
                // pixel, 0 meaning none; e.g. width 1080 and a touch at (10, 2) read index 2170.
                int downRegionId = this.layout.regionMap[(int) this.downY * this.layout.width + (int) this.downX];
                if (downRegionId != 0)
                {
                    for (int i = 0; i < this.layout.regions.size(); i++)
                    {
                        MatrixLayout.Region itemData = this.layout.regions.get(i);
                        if (downRegionId == itemData.id)
                        {
                            this.selectedIndex = i; break;
                        }
                    }
                }
                // A touch outside every region leaves mode NONE, so the event falls through to
                // super.
                if (this.selectedIndex == -1)
                    this.touchMode = TOUCH_MODE_NONE;
                else
                {
                    this.touchMode = TOUCH_MODE_DOWN;
                    lineView.setStart(event.getX(), event.getY());
                    // Arms the long press; a move past the slop, a second finger or a lift removes
                    // it before it fires.
                    UiHandler.handler.postDelayed(this, longPressDelay);
                }
                break;
            case MotionEvent.ACTION_MOVE: // Move
                // Leaving the slop on either axis turns the press into a drag and cancels the
                // pending long press.
                if (this.touchMode == TOUCH_MODE_DOWN && (Math.abs(rawX - this.downX) > touchSlop || Math.abs(rawY - this.downY) > touchSlop))
                {
                    this.touchMode = TOUCH_MODE_MOVE;
                    UiHandler.handler.removeCallbacks(this);
                }
                if (this.touchMode == TOUCH_MODE_MOVE)
                {
                    // The offset is the total since the anchor, not per event, because translate
                    // reapplies it to the committed matrix each time.
                    float moveX = rawX - this.downX;
                    float moveY = rawY - this.downY;
                    this.itemViews.get(this.selectedIndex).translate(moveX, moveY);
                }
                if (this.touchMode == TOUCH_MODE_POINTER)
                {
                    double span = Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));
                    // e.g. fingers 200 px apart at pinch start and 300 px now give a scale of 1.5.
                    float scale = (float) (span / this.pinchSpan); // Scale
                    // Rotation angle
                    float angle = this.angleBetween(
                            new PointF(event.getX(0), event.getY(0)),
                            new PointF(event.getX(1), event.getY(1))
                    );
                    // Finger offset
                    float moveX = (event.getX(0) + event.getX(1)) / 2f -
                            this.layout.regions.get(this.selectedIndex).left - this.pinchOffsetX;
                    // Shift of the finger midpoint since the pinch began, in item coordinates;
                    // with region left 50 and a start midpoint x of 200, pinchOffsetX is 150, and
                    // a midpoint now at 230 gives moveX 30.
                    float moveY = (event.getY(0) + event.getY(1)) / 2f -
                            this.layout.regions.get(this.selectedIndex).top - this.pinchOffsetY;
                    // The pivot stays at the initial midpoint, so scale and rotation center on
                    // where the fingers first met the image.
                    this.itemViews.get(this.selectedIndex).transform(scale, angle - this.pinchAngle, this.pinchOffsetX, this.pinchOffsetY, moveX, moveY);
                }
                // After one of two fingers lifts, the first move re-anchors at the remaining
                // finger, so the drag continues from the matrix committed at pointer-up without a
                // jump.
                if (this.touchMode == TOUCH_MODE_POINT_UP)
                {
                    this.downX = rawX; this.downY = rawY;
                    this.touchMode = TOUCH_MODE_MOVE;
                }
                if (this.touchMode == TOUCH_MODE_LONG_PRESS)
                {
                    this.targetIndex = -1;
                    // Hit-tests the region under the finger, excluding the selected one. A finger
                    // beyond the map's edges is over no region.
                    boolean inside = rawX >= 0 && rawX < this.layout.width && rawY >= 0 && (int) rawY * this.layout.width < this.layout.regionMap.length;
                    int regionId = inside ? this.layout.regionMap[(int) rawY * this.layout.width + (int) rawX] : 0;
                    if (regionId != 0)
                    {
                        for (int i = 0; i < this.layout.regions.size(); i++)
                        {
                            MatrixLayout.Region itemData = this.layout.regions.get(i);
                            if (i != this.selectedIndex && regionId == itemData.id)
                            {
                                this.targetIndex = i;
                                break;
                            }
                        }
                    }
                    // The line shows red over no valid target and green over another region.
                    if (this.targetIndex == -1) lineView.setRedEnd(event.getX(), event.getY());
                    else lineView.setGreenEnd(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // Point down
                // Only a second finger on a selected region starts a pinch; a third finger or a
                // finger added during a long press is ignored. updateScale commits any drag so far
                // as the pinch's baseline.
                if (pointCount == 2 && (this.touchMode == TOUCH_MODE_DOWN || this.touchMode == TOUCH_MODE_MOVE || this.touchMode == TOUCH_MODE_POINT_UP))
                {
                    this.touchMode = TOUCH_MODE_POINTER;
                    UiHandler.handler.removeCallbacks(this);
                    ImageMatrixItemView changeView = this.itemViews.get(this.selectedIndex);
                    changeView.updateScale();
                    this.updatePinch(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: // Point up
                // getPointerCount still counts the lifting finger, so 2 here means the pinch drops
                // to one finger; the pinch result is committed.
                if (this.touchMode == TOUCH_MODE_POINTER && pointCount == 2)
                {
                    this.touchMode = TOUCH_MODE_POINT_UP;
                    ImageMatrixItemView changeView = this.itemViews.get(this.selectedIndex);
                    changeView.updateScale();
                }
                break;
            case MotionEvent.ACTION_UP: // Last point up
            case MotionEvent.ACTION_CANCEL: // Last point up (Cancel)
                // Cancel is handled exactly like a lift, including the swap.
                UiHandler.handler.removeCallbacks(this);
                if (this.touchMode == TOUCH_MODE_MOVE || this.touchMode == TOUCH_MODE_POINTER)
                {
                    ImageMatrixItemView changeView = this.itemViews.get(this.selectedIndex);
                    changeView.updateScale();
                }
                if (this.touchMode == TOUCH_MODE_LONG_PRESS)
                {
                    lineView.reset();
                    this.itemViews.get(this.selectedIndex).setAlpha(1f);
                    // Swaps the list entries and the displayed bitmaps together; replaceBitmap
                    // refits each image, dropping earlier drags and pinches.
                    if (this.targetIndex != -1)
                    {
                        Bitmap bmp0 = this.bitmaps.get(selectedIndex);
                        Bitmap bmp1 = this.bitmaps.get(targetIndex);
                        this.bitmaps.set(selectedIndex, bmp1);
                        this.bitmaps.set(targetIndex, bmp0);
                        this.itemViews.get(selectedIndex).replaceBitmap(bmp1);
                        this.itemViews.get(targetIndex).replaceBitmap(bmp0);
                    }
                }
                this.touchMode = TOUCH_MODE_NONE;
                break;
        }
        // Returning true while a gesture is active keeps the rest of the event stream coming to
        // this view.
        if (this.touchMode != TOUCH_MODE_NONE) return true;
        return super.onTouchEvent(event);
    }

    private void updatePinch(MotionEvent event)
    {
        this.pinchSpan = Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));
        // A floor of 1 keeps the later scale ratio finite when both fingers start on one point.
        if (this.pinchSpan < 1) this.pinchSpan = 1;
        this.pinchOffsetX = (event.getX(0) + event.getX(1)) / 2f - this.layout.regions.get(this.selectedIndex).left; // Initial finger offset X (For offset frame LeftTop)
        this.pinchOffsetY = (event.getY(0) + event.getY(1)) / 2f - this.layout.regions.get(this.selectedIndex).top; // Initial finger offset Y (For offset frame LeftTop)
        // Initial rotation angle
        this.pinchAngle = angleBetween(
                new PointF(event.getX(0), event.getY(0)),
                new PointF(event.getX(1), event.getY(1))
        );
    }

    // Long press
    @Override
    public void run()
    {
        // Does nothing if the press already became a drag, pinch or lift, or after release.
        if (this.touchMode != TOUCH_MODE_DOWN || this.itemViews == null) return;
        this.touchMode = TOUCH_MODE_LONG_PRESS;
        this.itemViews.get(this.selectedIndex).setAlpha(0.5f);
    }

    public void release()
    {
        if (this.itemViews != null)
        {
            for (ImageMatrixItemView item : this.itemViews)
            {
                item.release();
            }
            this.itemViews.clear();
        }
        // After this, layout is null and onTouchEvent defers to super until setLayout runs again.
        if (this.layout != null) this.layout.release();
        this.layout = null;
        this.itemViews = null;
        this.lineView = null;
        this.bitmaps = null;
    }

    /**
     * Direction from second to first in degrees, 0 when first is straight above second and growing
     * clockwise on screen; the result lies in [-180, 180).
     */
    private float angleBetween(PointF first, PointF second)
    {
        float dx = first.x - second.x;
        float dy = first.y - second.y;
        float angle = (float) (Math.asin(dx / Math.sqrt(dx * dx + dy * dy)) * 180 / Math.PI);
        // Coincident points give 0/0 and a NaN asin, which falls through to 0.
        if (!Float.isNaN(angle))
        {
            // asin alone covers only the upper half; lower points are mirrored. e.g. dx 5, dy 5
            // gives asin 45 and returns 135; dx -5, dy 5 gives -45 and returns -135.
            if ((dx >= 0 && dy <= 0) || (dx <= 0 && dy <= 0))
                return angle;
            else if ((dx <= 0 && dy >= 0))
                return -180 - angle;
            else if ((dx >= 0 && dy >= 0))
                return 180 - angle;
        }
        return 0;
    }
}
