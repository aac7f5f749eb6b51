/*
 * Draws one bitmap clipped to the shape of a layout region and holds the matrix that the frame's
 * gestures change. The region constructor turns the region's pixel array into a mask, and
 * setBitmap scales the bitmap to cover the region, centered. translate and transform each rebuild
 * the matrix from the committed values in matrixValues plus the gesture's offset, and updateScale
 * commits the current matrix and recomputes currentScale, which bounds later pinches. The standard
 * constructors leave region unset, and without a source onDraw draws nothing.
 */
package cn.zalrabex.kidcamera.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.zalrabex.baseframe.util.MatrixLayout;

/**
 * Matrix Item View
 */

public class ImageMatrixItemView extends View
{
    public static final String TAG = ImageMatrixItemView.class.getName();

    private Paint paint;
    private Bitmap source;

    // Matrix
    private Matrix matrix;
    /**
     * Committed matrix values, identity until setBitmap calls updateScale; every gesture event
     * starts from these.
     */
    private float[] matrixValues = new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};

    // Fit, current, max and min scale
    private float fitScale;
    /**
     * Uniform scale of the committed matrix with rotation removed, compared against the limits in
     * transform.
     */
    private float currentScale;
    /**
     * Five times fitScale; minScale is one fifth of it.
     */
    private float maxScale;
    private float minScale;

    private MatrixLayout.Region region;
    private Bitmap maskBitmap;
    private RectF bounds;
    private Xfermode xfermode;

    public ImageMatrixItemView(Context context)
    {
        super(context);
        this.initPaint();
    }

    public ImageMatrixItemView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.initPaint();
    }

    public ImageMatrixItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initPaint();
    }

    public ImageMatrixItemView(Context context, MatrixLayout.Region regionData, Bitmap bitmap)
    {
        this(context);
        this.region = regionData;
        // Mask filled row by row from region.pixels with stride region.width; its alpha decides
        // where the image shows.
        this.maskBitmap = Bitmap.createBitmap(this.region.width, this.region.height, Bitmap.Config.ARGB_4444);
        this.maskBitmap.setPixels(this.region.pixels, 0, this.region.width, 0, 0, this.region.width, this.region.height);
        this.bounds = new RectF(0, 0, this.region.width, this.region.height);
        // SRC_IN keeps source pixels only where the mask already drawn in the layer is opaque.
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        this.setBitmap(bitmap);
    }

    private void initPaint()
    {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.matrix = new Matrix();
    }

    private void setBitmap(Bitmap bitmap)
    {
        this.source = bitmap;
        if (this.source == null) return;
        // Taking the larger ratio covers the region and crops the overflow; e.g. a 300x200 region
        // and a 600x600 bitmap give 0.5 and 0.333, so fitScale 0.5, a 300x300 image, tX 0 and tY
        // -50.
        float widthRatio = (float) this.region.width / this.source.getWidth();
        float heightRatio = (float) this.region.height / this.source.getHeight();
        this.fitScale = widthRatio > heightRatio ? widthRatio : heightRatio;
        this.maxScale = this.fitScale * 5;
        this.minScale = this.fitScale / 5;
        // Scale and translate
        this.matrix.setScale(this.fitScale, this.fitScale, 0, 0);
        float tX = (this.region.width - this.source.getWidth() * this.fitScale) / 2f;
        float tY = (this.region.height - this.source.getHeight() * this.fitScale) / 2f;
        this.matrix.postTranslate(tX, tY);
        // Commits the fitted matrix as the baseline for the next gesture.
        this.updateScale();
    }

    public void replaceBitmap(Bitmap bitmap)
    {
        this.setBitmap(bitmap);
        // postInvalidate requests a redraw from any thread.
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (this.source == null) return;
        int count;
        // An offscreen layer bounded to the region makes SRC_IN compose against the mask alone,
        // not against what lies beneath the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            count = canvas.saveLayer(this.bounds, this.paint);
        else //noinspection deprecation
            count = canvas.saveLayer(this.bounds, this.paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(this.maskBitmap, 0, 0, this.paint);
        this.paint.setXfermode(this.xfermode);
        canvas.drawBitmap(this.source, this.matrix, this.paint);
        // The mode is cleared so that the next draw lays the mask down normally.
        this.paint.setXfermode(null);
        canvas.restoreToCount(count);
    }

    public void translate(float offsetX, float offsetY)
    {
        if (this.matrix == null) return;
        // Restarts from the committed matrix, so the offset is absolute for the gesture, not added
        // per event.
        this.matrix.setValues(this.matrixValues);
        this.matrix.postTranslate(offsetX, offsetY);
        this.invalidate();
    }

    public void transform(float scale, float deg, float cx, float cy, float offsetX, float offsetY)
    {
        if (this.matrix == null) return;
        // Clamps the resulting scale into range; e.g. currentScale 2, maxScale 2.5 and a pinch of
        // 1.5 would give 3, so scale becomes 1.25.
        if (this.currentScale * scale > this.maxScale)
            scale = this.maxScale / this.currentScale;
        else if (this.currentScale * scale < this.minScale)
            scale = this.minScale / this.currentScale;
        this.matrix.setValues(this.matrixValues);
        // Scale and rotation share the pivot and run before the translation, so the image turns
        // about the finger midpoint and then follows it.
        this.matrix.postScale(scale, scale, cx, cy);
        this.matrix.postRotate(deg, cx, cy);
        this.matrix.postTranslate(offsetX, offsetY);
        this.invalidate();
    }

    public void updateScale()
    {
        if (this.matrix == null) return;
        float[] values = new float[9];
        this.matrix.getValues(values);
        // Commits the current matrix as the new baseline for translate and transform.
        this.matrixValues = values;
        // Recovers the scale with rotation removed: for scale s and angle θ, values[MSCALE_X] is s·cosθ
        // and values[MSKEW_X] is -s·sinθ. e.g. s 2, θ 60° gives 1 and -1.732; atan gives 60°, and
        // 1/cos60° gives 2.
        if (this.matrixValues[Matrix.MSKEW_X] == 0)
            this.currentScale = this.matrixValues[Matrix.MSCALE_X];
        else
            this.currentScale = (float) Math.abs(this.matrixValues[Matrix.MSCALE_X] / Math.cos(-Math.atan(-this.matrixValues[Matrix.MSKEW_X] / this.matrixValues[Matrix.MSCALE_X])));
    }

    public void release()
    {
        // Drops every reference; the null checks in the other methods make later calls no-ops, and
        // onDraw draws nothing.
        this.source = null;
        this.region = null;
        this.maskBitmap = null;
        this.xfermode = null;
        this.matrix = null;
        this.paint = null;
        this.bounds = null;
    }
}
