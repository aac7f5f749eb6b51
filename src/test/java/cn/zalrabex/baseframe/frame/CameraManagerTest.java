/*
 * Tests CameraManager against Robolectric's camera and display shadows. Two cameras are
 * registered, one back and one front, both mounted at 0 degrees, and the screen is turned to 90.
 * The test checks the rotation the manager reports and the display orientation it sets on the
 * shadow camera, for each facing. It then checks that switchCamera returns null once the camera
 * list is empty.
 */
package cn.zalrabex.baseframe.frame;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

import cn.zalrabex.kidcamera.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraManagerTest extends AppTestCase {

    /** Cameras mounted at 0 degrees on a screen turned by 90: the two facings turn opposite ways. */
    @Test
    public void rotationFollowsFacingAndScreen() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        SurfaceView view = new SurfaceView(app());
        CameraManager manager = CameraManager.getInstance();

        assertTrue(manager.open());
        manager.startPreview(view, view.getHolder());
        // Back camera: the test expects 270, both as the reported rotation and as the preview's
        // display orientation.
        assertEquals(270, manager.getRotation());
        assertEquals(270, shadowOf(manager.getCamera()).getDisplayOrientation());

        manager.switchCamera();
        manager.startPreview(view, view.getHolder());
        // After switching to the front camera, the reported rotation is 90, the opposite turn,
        // while the preview keeps 270.
        assertEquals(90, manager.getRotation());
        assertEquals(270, shadowOf(manager.getCamera()).getDisplayOrientation()); // mirrored preview

        // With the shadow's camera list emptied, there is no camera to switch to.
        ShadowCamera.clearCameraInfo();
        assertNull(manager.switchCamera());
    }

    /**
     * Registers a camera with the shadow under this id; every expectation above relies on its
     * mount angle of 0.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 0;
        ShadowCamera.addCameraInfo(id, info);
    }
}
