/*
 * Shows one bitmap that the user can tap to select, drag, scale and rotate, with a close icon and
 * a zoom icon drawn on two corners of its rotated outline. setImageTransform stores the centre,
 * rotation and scale, has computeCorners place the rotated corners in view-local coordinates
 * padded by half an icon, rebuilds the drawing matrix, and has updateLayout move the view so its
 * middle sits on the centre. onTouchEvent drives the gestures through touchMode, calling
 * updateLayout while dragging and setImageTransform while zooming. recycle releases the bitmaps,
 * after which drawing and touch handling fall back to the base View.
 */
package cn.zalrabex.kidcamera.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.baseframe.utils.NumberUtil;
import cn.zalrabex.baseframe.utils.PointUtil;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.ui.frame.CloseActionListener;

public class PhotoEditCustomView extends View {
    private Bitmap photo;
    /**
     * Movement in raw screen pixels, along either axis, that turns a pending tap into a drag or
     * abandons a press on the close icon.
     */
    private final float touchSlop = 3f;
    private Bitmap closeIcon, zoomIcon;
    private Paint paint;
    private Matrix matrix;
    private int boundWidth, boundHeight; // 图片外边框框大小
    private float rotation;// 图片旋转角度
    /**
     * Factor applied to the photo's own pixel size; 1 draws it at its bitmap size.
     */
    private float scale;

    private Point topLeft, topRight, bottomRight, bottomLeft; // 外边框的四个顶点
    private Point closeHandle, zoomHandle; // 关闭键和拉伸键的中心点位置

    private int iconHalfWidth = 0, iconHalfHeight = 0;

    private Point center; // 图片当前的中心点位置

    /**
     * Centre and raw finger position recorded at ACTION_DOWN; a drag sets the centre to centerDown
     * plus the raw finger offset from touchDown, so the result does not drift as the view moves.
     */
    private Point centerDown = new Point();
    private PointF touchDown = new PointF();
    private int touchMode = 0; // 0为无操作，1为移动，2为按下待定，3为删除，4为缩放

    private CloseActionListener actionListener;


    private int showState = 0; //绘制状态、0为选中后状态、1为锁定状态、2为随意状态
    /**
     * 清除类型。0为不回收图片，只置空引用；1为回收图片
     */
    private int clearType = 0;

    public PhotoEditCustomView(Context context) {
        super(context);
        matrix = new Matrix();
        initPaint();
    }

    public PhotoEditCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        initPaint();
    }

    public PhotoEditCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        initPaint();
    }

    /**
     * The photo starts unrotated at scale 1, centred on the screen size reported by ScreenInfo.
     */
    public PhotoEditCustomView(Context context, Bitmap bitmap) {
        this(context);
        setImage(bitmap, 1);
    }

    public PhotoEditCustomView(Context context, Bitmap bitmap, float scale) {
        this(context);
        setImage(bitmap, scale);
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // STROKE only affects the outline lines; the bitmaps are drawn with the same paint
        // regardless.
        paint.setStyle(Paint.Style.STROKE);
    }

    private void loadIcons() {
        // Icons are decoded once per view; recycle clears closeIcon, so a later setImageTransform
        // decodes them again.
        if (closeIcon == null) {
            closeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.photo_edit_template_close_bg_icon);
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.photo_edit_template_zoom_bg_icon);
            // Half sizes round up, e.g. a 41-pixel icon gives 21; the zoom icon is also positioned
            // with the close icon's half sizes.
            iconHalfHeight = (closeIcon.getHeight() + 1) / 2;
            iconHalfWidth = (closeIcon.getWidth() + 1) / 2;
        }
    }

    /**
     * 设置图片信息
     *
     * @param bitmap 图片
     * @param scale  图片缩放比例
     */
    public void setImage(Bitmap bitmap, float scale) {
        setImageTransform(bitmap, new Point(ScreenInfo.getInstance().getScreenWidth() / 2, ScreenInfo.getInstance().getScreenHeight() / 2), 0, scale);
    }

    /**
     * 设置图片的转变信息（中心点、旋转、缩放）
     *
     * @param photo    图片
     * @param center   图片当前在整个视图中的中心点位置
     * @param rotation 图片当前的旋转角度
     * @param scale    图片当前的缩放比例
     */
    private void setImageTransform(final Bitmap photo, Point center, float rotation, float scale) {
        // Icons must load first because their half sizes pad the rectangle and the corner offsets.
        loadIcons();
        this.photo = photo;
        this.center = center;
        this.rotation = rotation;
        this.scale = scale;
        // The unrotated, scaled photo rectangle offset by half an icon; e.g. a 200x100 photo at
        // scale 1.5 with 20x20 half sizes gives (20,20) to (320,170).
        int left = iconHalfWidth, top = iconHalfHeight,
                right = iconHalfWidth + (int) (this.photo.getWidth() * this.scale),
                bottom = iconHalfHeight + (int) (this.photo.getHeight() * this.scale);
        computeCorners(left, top, right, bottom, this.rotation);
        // Order matters: scaling first keeps the translation in view pixels, translating puts the
        // bitmap's top-left on the rotated top-left corner, and rotating about that corner turns
        // the bitmap by the same angle as the outline.
        matrix = new Matrix();
        matrix.setScale(this.scale, this.scale);
        matrix.postTranslate(closeHandle.x, closeHandle.y);
        matrix.postRotate(this.rotation, closeHandle.x, closeHandle.y);
        // The bounding box may have changed size, so the view is laid out again.
        updateLayout();
    }

    /**
     * 计算图片旋转后的各个点的位置
     */
    public void computeCorners(int left, int top, int right, int bottom, float rotation) {
        // Integer division truncates, so odd spans lose half a pixel in rectCenter.
        Point rectCenter = new Point((left + right) / 2, (top + bottom) / 2);
        // Each corner is rotated about the rectangle centre by PointUtil.rotate; the results are
        // still relative to the unpadded rectangle.
        this.topLeft = PointUtil.rotate(rectCenter, new Point(left, top), rotation);
        this.topRight = PointUtil.rotate(rectCenter, new Point(right, top), rotation);
        this.bottomRight = PointUtil.rotate(rectCenter, new Point(right, bottom), rotation);
        this.bottomLeft = PointUtil.rotate(rectCenter, new Point(left, bottom), rotation);
        int maxX = NumberUtil.extreme(1, this.topLeft.x, this.topRight.x, this.bottomRight.x, this.bottomLeft.x);
        int minX = NumberUtil.extreme(0, this.topLeft.x, this.topRight.x, this.bottomRight.x, this.bottomLeft.x);
        int maxY = NumberUtil.extreme(1, this.topLeft.y, this.topRight.y, this.bottomRight.y, this.bottomLeft.y);
        int minY = NumberUtil.extreme(0, this.topLeft.y, this.topRight.y, this.bottomRight.y, this.bottomLeft.y);
        // The spans between the values NumberUtil.extreme picks become the size of the rotated
        // outline's bounding box.
        this.boundWidth = maxX - minX;
        this.boundHeight = maxY - minY;
        // Shifts the corners so the rotated centre lands at (boundWidth/2 + iconHalfWidth,
        // boundHeight/2 + iconHalfHeight), the middle of the padded view; e.g. rectCenter.x 120,
        // boundWidth 200 and iconHalfWidth 20 give offsetX -20, moving the centre to 120 - 20 + 20
        // = 120 = 100 + 20.
        int offsetX = (this.boundWidth / 2) - rectCenter.x;
        this.topLeft.x += offsetX + iconHalfWidth;
        this.topRight.x += offsetX + iconHalfWidth;
        this.bottomRight.x += offsetX + iconHalfWidth;
        this.bottomLeft.x += offsetX + iconHalfWidth;
        int offsetY = (this.boundHeight / 2) - rectCenter.y;
        this.topLeft.y += offsetY + iconHalfHeight;
        this.topRight.y += offsetY + iconHalfHeight;
        this.bottomRight.y += offsetY + iconHalfHeight;
        this.bottomLeft.y += offsetY + iconHalfHeight;
        // The handles are the same Point objects as the corners, not copies.
        this.closeHandle = this.topLeft;
        this.zoomHandle = this.bottomRight;
    }

    /**
     * 更新界面
     */
    public void updateLayout() {
        // The view is the bounding box plus half an icon on every side, so icons centred on
        // corners stay inside it.
        int customWidth = boundWidth + iconHalfWidth * 2;
        int customHeight = boundHeight + iconHalfHeight * 2;
        // Placed so that center falls on the view's middle, where computeCorners put the rotated
        // centre; layout() is called directly rather than through the parent's layout pass.
        int customLeft = center.x - boundWidth / 2 - iconHalfWidth;
        int customTop = center.y - boundHeight / 2 - iconHalfHeight;
        layout(customLeft, customTop, customLeft + customWidth, customTop + customHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photo != null) {
            // Reasserts the bounds derived from center before every draw.
            updateLayout();
            paint.setARGB(255, 255, 255, 255);
            // Drawn fully opaque; the matrix already places and rotates the photo in local
            // coordinates.
            canvas.drawBitmap(photo, matrix, paint);
            // Selected state: the rotated outline plus both icons centred on their corners.
            if (showState == 0) {
                paint.setStrokeWidth(2);
                canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, paint);
                canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y, paint);
                canvas.drawLine(bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y, paint);
                canvas.drawLine(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y, paint);
                canvas.drawBitmap(closeIcon, closeHandle.x - iconHalfWidth, closeHandle.y - iconHalfHeight, paint);
                canvas.drawBitmap(zoomIcon, zoomHandle.x - iconHalfWidth, zoomHandle.y - iconHalfHeight, paint);
            }
            // Free state: a faint, axis-aligned rectangle inset by half an icon from the view
            // edges, i.e. the bounding box rather than the rotated outline.
            if (showState == 2) {
                paint.setARGB(30, 255, 255, 255);
                paint.setStrokeWidth(2);
                canvas.drawLine(iconHalfWidth, iconHalfHeight, getRight() - getLeft() - iconHalfWidth, iconHalfHeight, paint);
                canvas.drawLine(getRight() - getLeft() - iconHalfWidth, iconHalfHeight, getRight() - getLeft() - iconHalfWidth, getBottom() - getTop() - iconHalfHeight, paint);
                canvas.drawLine(getRight() - getLeft() - iconHalfWidth, getBottom() - getTop() - iconHalfHeight, iconHalfWidth, getBottom() - getTop() - iconHalfHeight, paint);
                canvas.drawLine(iconHalfWidth, getBottom() - getTop() - iconHalfHeight, iconHalfWidth, iconHalfHeight, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (photo == null) {
            result = super.onTouchEvent(event);
        } else {
            // Local coordinates hit-test the handles, which are stored in view space; raw
            // coordinates drive drag and zoom because the view itself moves under the finger.
            float localX = event.getX();
            float localY = event.getY();
            float globalX = event.getRawX();
            float globalY = event.getRawY();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchDown.set(globalX, globalY);
                    centerDown.set(center.x, center.y);
                    // Locked views ignore the gesture; handles are hit-tested only while selected,
                    // and any other press starts as a pending tap (2).
                    if (showState == 1) { //锁定状态
                        touchMode = 0;
                    } else if (showState == 0 && localX >= closeHandle.x - iconHalfWidth && localX <= closeHandle.x + iconHalfWidth
                            && localY >= closeHandle.y - iconHalfHeight && localY <= closeHandle.y + iconHalfHeight) //点击关闭键
                        touchMode = 3;
                    else if (showState == 0 && localX >= zoomHandle.x - iconHalfWidth && localX <= zoomHandle.x + iconHalfWidth
                            && localY >= zoomHandle.y - iconHalfHeight && localY <= zoomHandle.y + iconHalfHeight) //点击缩放键
                        touchMode = 4;
                    else
                        touchMode = 2;
                    break;
                case MotionEvent.ACTION_UP:
                    // A press that never passed touchSlop is a tap and toggles between selected
                    // (0) and free (2).
                    if (touchMode == 2) {
                        touchMode = 0;
                        setShowState(showState == 0 ? 2 : 0);
                    } else if (touchMode == 3) { //关闭
                        touchMode = 0;
                        if (actionListener != null) {
                            actionListener.onCloseAction(this);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // A second finger cancels the current gesture.
                    touchMode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 2 || touchMode == 3) {
                        // Beyond touchSlop a pending tap becomes a drag (1), while a close press
                        // is abandoned (0).
                        if (Math.abs(globalX - touchDown.x) > touchSlop || Math.abs(globalY - touchDown.y) > touchSlop)
                            touchMode = touchMode == 2 ? 1 : 0;
                    } else if (touchMode == 1) {
                        center.x = (int) (centerDown.x + globalX - touchDown.x);
                        center.y = (int) (centerDown.y + globalY - touchDown.y);
                        updateLayout();
                    } else if (touchMode == 4) {
                        // Reference point at centre plus the unscaled photo size, i.e. along the
                        // unrotated photo's diagonal; the new rotation is the angle between it and
                        // the finger.
                        float refX = center.x + photo.getWidth();
                        float refY = center.y + photo.getHeight();
                        // Scale is finger distance over the unscaled half-diagonal; e.g. a 300x400
                        // photo has half-diagonal 250, so a finger 500 pixels from the centre
                        // gives scale 2.
                        double halfDiagonal = Math.sqrt(Math.pow(photo.getWidth() / 2f, 2) + Math.pow(photo.getHeight() / 2f, 2));
                        double fingerDistance = Math.sqrt(Math.pow(globalX - center.x, 2) + Math.pow(globalY - center.y, 2));
                        float newScale = (float) (fingerDistance / halfDiagonal);
                        double refLength = Math.sqrt(Math.pow(refX - center.x, 2) + Math.pow(refY - center.y, 2));
                        double fingerToRef = Math.sqrt(Math.pow(globalX - refX, 2) + Math.pow(globalY - refY, 2));
                        // At the centre the finger gives no direction, so the rotation stays.
                        double angle = fingerDistance == 0 ? rotation : computeAngle(refLength, fingerToRef, fingerDistance);
                        // computeAngle returns only 0 to 180 degrees, so the sign comes from which
                        // side of the centre-to-reference line the finger lies; e.g. for a 300x400
                        // photo a finger at centre plus (400,-300) gives 90 degrees, and being
                        // above the line becomes -90.
                        float refLineY = center.y + ((refY - center.y) * (globalX - center.x) / (refX - center.x));
                        if (globalY < refLineY) angle = -angle;
                        // Rebuilds corners, matrix and bounds with the new angle and scale around
                        // the unchanged centre.
                        setImageTransform(photo, center, (float) angle, newScale);
                    }
                    break;
            }

            // Events are consumed while a gesture is active; otherwise the base View handles them.
            if (touchMode == 0) {
                result = super.onTouchEvent(event);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 根据三角形三边长度计算边 e 所对的角度
     *
     * @param d 夹角的一条边
     * @param e 所对的边
     * @param f 夹角的另一条边
     * @return 对应的角度
     */
    public static double computeAngle(double d, double e, double f) {
        // Law of cosines. Rounding can push the cosine just past 1 or -1, where acos gives NaN, so it
        // is kept within [-1, 1]; a zero-length d or f still divides 0 by 0 and yields NaN, so the
        // caller passes none.
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, (d * d + f * f - e * e) / (2 * d * f)))));
    }

    /**
     * 设置关闭事件的监听者
     */
    public void setActionListener(CloseActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * 设置绘图状态
     *
     * @param state 绘图状态
     */
    public void setShowState(int state) {
        // postInvalidate can be called from any thread; the redraw happens later on the UI thread.
        this.showState = state;
        postInvalidate();
    }

    /**
     * Read only by recycle.
     */
    public void setClearType(int type) {
        clearType = type;
    }

    /**
     * 清除内存使用
     */
    public void recycle() {
        // With clearType 1 the photo bitmap is recycled; otherwise only the reference is dropped
        // and the bitmap stays usable elsewhere. The icons are always recycled because this view
        // decoded them.
        if (clearType == 1) {
            if (photo != null) photo.recycle();
        }
        photo = null;
        if (closeIcon != null) {
            closeIcon.recycle();
            closeIcon = null;
        }
        if (zoomIcon != null) {
            zoomIcon.recycle();
            zoomIcon = null;
        }
    }
}
