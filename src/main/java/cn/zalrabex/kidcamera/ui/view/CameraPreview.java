package cn.zalrabex.kidcamera.ui.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.baseframe.frame.CameraManager;

/**
 *<br/> Surface Preview View
 *<br/>----------------------------------------------------
 */

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String TAG = CameraPreview.class.getName();

    private SurfaceHolder holder;

    public CameraPreview(Context context)
    {
        super(context);
    }

    /**
     * Start camera preview
     */
    public void startPreview()
    {
        // Does nothing until the camera manager holds a camera, so calling this too early has no
        // effect.
        if (CameraManager.getInstance().getCamera() != null)
        {
            if (holder == null) // Create SurfaceHolder
            {
                // On the first call the preview is only started later, from surfaceCreated, once
                // the surface exists.
                holder = getHolder();
                holder.addCallback(this);
            }
            else // Using the old SurfaceHolder
            {
                // A holder kept from an earlier call lets the preview restart at once.
                CameraManager.getInstance().startPreview(this, holder);
            }
        }
    }

    /**
     * Called after the SurfaceHolder is created
     * @param holder SurfaceHolder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Logger.log(TAG, "---------->>>>surfaceCreated");
        // Uses the stored field rather than the parameter. The field is assigned before the
        // callback is registered, so it is set here.
        CameraManager.getInstance().startPreview(this, this.holder);
    }

    /**
     * Called after the SurfaceHolder changes
     * @param holder SurfaceHolder
     * @param format Pixel format
     * @param width Width
     * @param height Height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Logger.log(TAG, "---------->>>>surfaceChanged");
        // Skips the restart after releaseHolder or while there is no surface.
        if (this.holder == null || this.holder.getSurface() == null) return;
        // Stop before start so the preview restarts with the new surface size.
        CameraManager.getInstance().stopPreview();
        CameraManager.getInstance().startPreview(this, this.holder);
    }

    /**
     * Called when the SurfaceHolder is destroyed
     * @param holder SurfaceHolder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Logger.log(TAG, "---------->>>>surfaceDestroyed");
    }

    public void releaseHolder()
    {
        holder = null;
    }
}
