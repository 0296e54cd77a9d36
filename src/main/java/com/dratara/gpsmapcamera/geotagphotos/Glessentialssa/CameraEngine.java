/*
 * Holds at most one open android.hardware.Camera and the facing to open next. openCamera picks the
 * first camera with that facing and sets the largest preview size up to 1920 pixels wide. It also
 * starts the preview when startPreview has already stored a SurfaceTexture, so the texture and the
 * camera can arrive in either order. switchCamera flips the facing and reopens the camera. The
 * flash methods act only on an open camera and only set a mode that the camera lists.
 */
package com.dratara.gpsmapcamera.geotagphotos.Glessentialssa;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/** Opens, previews, switches and releases the device camera, and drives its flash. */
public class CameraEngine {
    private static final String TAG = "CameraEngine";
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private SurfaceTexture previewTexture;

    /** Opens the camera of the current facing, the back one first; falls back to camera 0. */
    public void openCamera() {
        // Already open: a second call does nothing, so repeated onResume calls do not reopen the
        // camera.
        if (camera != null) {
            return;
        }
        // Stays 0 when no camera has the wanted facing.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // Null when the list is null or no size fits, and then the camera keeps its default
        // preview size.
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        camera.setParameters(parameters);
        if (previewTexture != null) {
            startPreview(previewTexture);
        }
    }

    /** The largest supported preview size no wider than 1920. */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                // Compares pixel areas: between 1920x1080 and 1280x720 the first wins, 2073600
                // against 921600, while 3840x2160 is skipped for its width.
                if (s.width <= MAX_PREVIEW_WIDTH && (best == null || s.width * s.height > best.width * best.height)) {
                    best = s;
                }
            }
        }
        return best;
    }

    public void startPreview(SurfaceTexture texture) {
        // Stored even when no camera is open, so openCamera can start the preview later.
        previewTexture = texture;
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    public void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // The facing is flipped before the reopen, so openCamera looks for the other side, and the
        // stored texture carries the preview over.
        releaseCamera();
        openCamera();
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview stops before release, and nulling the field lets openCamera open a
            // camera again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Turns the light on: the torch where the camera has one, else the flash when asked to allow it. */
    public void requestOpenFlashLight(boolean fallbackToFlash) {
        // With fallbackToFlash false no fallback is passed, so a camera without a torch mode is
        // left unchanged.
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH, fallbackToFlash ? Camera.Parameters.FLASH_MODE_ON : null);
    }

    public void requestCloseFlashLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF, null);
    }

    private void setFlashMode(String mode, String fallback) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Null when the camera lists no flash modes, and then nothing is changed.
        if (modes == null) {
            return;
        }
        if (modes.contains(mode)) {
            parameters.setFlashMode(mode);
        } else if (fallback != null && modes.contains(fallback)) {
            parameters.setFlashMode(fallback);
        } else {
            // Neither mode is supported, so the parameters are not written back.
            return;
        }
        camera.setParameters(parameters);
    }
}
