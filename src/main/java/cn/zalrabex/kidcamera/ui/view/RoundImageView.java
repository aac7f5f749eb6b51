/*
 * On those versions onDraw rebuilds a rounded rectangle path covering the whole view each frame
 * and clips the canvas to it before the image draws; on later versions drawing is left unchanged.
 * The radius comes from a parent CardView when there is one, otherwise from cornerRadius.
 */
package cn.zalrabex.kidcamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewParent;

import org.xutils.common.util.DensityUtil;

/**
 * 在 API 20 及以下通过裁剪路径绘制圆角。
 */
public class RoundImageView extends android.support.v7.widget.AppCompatImageView {
    private boolean needsClip = false;
    private RectF clipRect;
    private Path clipPath;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * -1 marks the radius as unset.
     */
    private float cornerRadius = -1;

    public RoundImageView(Context context) {
        super(context);
        initClip();
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initClip();
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClip();
    }

    /**
     * 初始化圆角设置
     */
    private void initClip() {
        // KITKAT_WATCH is API 20; the clip objects are created only when needed and reused by
        // every draw.
        needsClip = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH;
        if (needsClip) {
            clipRect = new RectF(0, 0, 0, 0);
            clipPath = new Path();
            // Adds anti-aliasing and bitmap filtering to every paint used on the clipped canvas.
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsClip) {
            canvas.setDrawFilter(drawFilter);
            // Refreshed each draw so the clip follows size changes.
            clipRect.left = 0;
            clipRect.top = 0;
            clipRect.right = getWidth();
            clipRect.bottom = getHeight();
            float clipRadius = cornerRadius;
            ViewParent p = getParent();
            // A CardView parent's radius overrides cornerRadius, so the image's corners match the
            // card's.
            if (p instanceof CardView) {
                clipRadius = ((CardView) p).getRadius();
            }
            if (clipRadius == -1) {
                if (cornerRadius == -1) {
                    cornerRadius = org.xutils.common.util.DensityUtil.dip2px(cornerRadius);
                }
                clipRadius = cornerRadius;
            }
            // Clears the previous frame's path before the new rounded rectangle is added.
            clipPath.reset();
            clipPath.addRoundRect(clipRect, clipRadius, clipRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
