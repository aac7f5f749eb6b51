/*
 * Draws the long-press connector: a small circle at the start point and a line to the end point,
 * red or green according to which setter placed the end. Points are in this view's coordinates;
 * setStart clears the end, so nothing shows until an end is set, and reset hides it again.
 */
package cn.zalrabex.kidcamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.zalrabex.kidcamera.R;

/**
 * Line view
 */

public class ImageMatrixLineView extends View
{
    private Paint paint;

    // Point
    private float startX, startY;
    private float endX, endY;

    // Line width
    private float strokeWidth = 2;

    public ImageMatrixLineView(Context context)
    {
        super(context);
        initPaint();
    }

    public ImageMatrixLineView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    public ImageMatrixLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint()
    {
        this.paint = new Paint();
        this.paint.setAntiAlias(true); // Anti alias
        this.paint.setStyle(Paint.Style.STROKE); // Line
        // The width comes from a dimension resource, replacing the default of 2.
        this.strokeWidth = getContext().getResources().getDimension(R.dimen.sw360_2dp); // Line width
        this.paint.setStrokeWidth(this.strokeWidth); // Line width
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Any coordinate at zero or below counts as unset, which also hides a point lying exactly
        // on the left or top edge.
        if (this.startX <= 0 || this.startY <= 0 || this.endX <= 0 || this.endY <= 0) return;
        // The circle radius is twice the line width.
        canvas.drawCircle(startX, startY, this.strokeWidth * 2, this.paint);
        canvas.drawLine(startX, startY, endX, endY, this.paint);
    }

    public void setStart(float x, float y)
    {
        this.startX = x;
        this.startY = y;
        this.endX = 0;
        this.endY = 0;
        this.postInvalidate();
    }

    public void setRedEnd(float x, float y)
    {
        this.endX = x;
        this.endY = y;
        // Alpha 0xCC draws the line at about 80% opacity; setGreenEnd uses the same alpha.
        this.paint.setARGB(0xCC, 0xFF, 0x00, 0x00);
        this.postInvalidate();
    }

    public void setGreenEnd(float x, float y)
    {
        this.endX = x;
        this.endY = y;
        this.paint.setARGB(0xCC, 0x00, 0xFF, 0x00);
        this.postInvalidate();
    }

    public void reset()
    {
        this.startX = 0; this.startY = 0;
        this.endX = 0; this.endY = 0;
        this.postInvalidate();
    }
}
