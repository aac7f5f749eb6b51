package cn.zalrabex.baseframe.frame;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import cn.zalrabex.baseframe.util.Logger;

import java.io.IOException;
import java.util.List;

/**
 * Holds the one open android.hardware.Camera of the app. The back camera is the current one until
 * switchCamera picks the other side.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    public static final String TAG = CameraManager.class.getName();

    private static CameraManager instance;

    private Camera camera;
    /**
     * Info of the camera open() last opened; null before the first open.
     */
    private Camera.CameraInfo cameraInfo;
    /**
     * Facing of the camera open() looks for first.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Screen rotation in degrees (0, 90, 180, 270), read in startPreview; getRotation needs it.
     */
    private int displayDegrees = 0;

    private CameraManager() {
    }

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * Opens the camera of the current facing, or the first camera when none faces that way. Does
     * nothing and returns true while a camera is already open.
     *
     * @return false when the device has no camera or it cannot be opened
     */
    public boolean open() {
        if (camera != null) return true;
        int count = Camera.getNumberOfCameras();
        if (count <= 0) return false;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Logger.error(TAG, e);
            camera = null;
        }
        if (camera == null) return false;
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(id, cameraInfo);
        facing = cameraInfo.facing;
        return true;
    }

    /**
     * Stops the preview and releases the camera; safe to call when none is open.
     */
    public void release() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Whether the current camera lists the torch among its flash modes. Only an open camera tells
     * its parameters, so the current camera is opened first when none is open.
     */
    public boolean hasFlash() {
        if (!open()) return false;
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Turns the torch on when it is off, off when it is on.
     *
     * @return 1 now on, 2 now off, 3 failed
     */
    public int toggleFlash() {
        if (camera == null) return 3;
        try {
            Camera.Parameters parameters = camera.getParameters();
            boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            return on ? 2 : 1;
        } catch (RuntimeException e) {
            Logger.error(TAG, e);
            return 3;
        }
    }

    /**
     * Turns the torch off if it is on.
     */
    public void closeFlash() {
        if (camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Releases the current camera and opens the one facing the other way (the same one again on a
     * device with a single camera). The caller restarts the preview.
     *
     * @return the opened camera, or null when none opens
     */
    public Camera switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        release();
        open();
        return camera;
    }

    /**
     * Degrees to rotate a JPEG taken by the current camera so it stands upright on the screen as
     * it was at the last startPreview. The picture, unlike the preview, is not mirrored, so the
     * front camera needs no mirror compensation here (see Camera.Parameters.setRotation).
     */
    public int getRotation() {
        if (cameraInfo == null) return 0;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraInfo.orientation + displayDegrees) % 360;
        }
        return (cameraInfo.orientation - displayDegrees + 360) % 360;
    }

    /**
     * Shows the preview of the current camera on the holder's surface, turned to match the screen
     * rotation of the view's window (mirrored for the front camera, as the device mirrors its
     * preview).
     */
    public void startPreview(SurfaceView view, SurfaceHolder holder) {
        if (camera == null || holder == null) return;
        displayDegrees = getDisplayDegrees(view.getContext());
        int rotation = getRotation();
        int orientation = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation;
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(orientation);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, e);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * jpeg gets the picture data; the preview stops until startPreview is called again.
     */
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (camera != null) {
            camera.takePicture(shutter, raw, jpeg);
        }
    }

    private int getDisplayDegrees(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
