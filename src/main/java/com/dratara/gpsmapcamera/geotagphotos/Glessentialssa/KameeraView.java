/*
 * Wires one GL root view to a new CameraEngine and GLRender. The view gets a GLES 2.0 context, the
 * renderer and when-dirty rendering, so it draws frames only on request. A GestureDetector turns
 * touches into clicked and long-clicked calls, and each touch-down is also reported with its event
 * before the detector sees it. onResume opens the camera before resuming the view, and onPause
 * releases it before pausing the view.
 */
package com.dratara.gpsmapcamera.geotagphotos.Glessentialssa;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Joins the camera engine and the renderer to the GL root view, and turns touches on the view
 * into RootViewClickListener calls.
 */
public class KameeraView {
    private final GLRootView rootView;
    private final CameraEngine cameraEngine;
    private final GLRender glRender;
    private RootViewClickListener rootViewClickListener;

    public interface RootViewClickListener {
        void onRootViewTouched(MotionEvent motionEvent);

        void onRootViewClicked();

        void onRootViewLongClicked();
    }

    public interface ScreenSizeChangedListener {
        void onScreenSizeChanged(int width, int height);
    }

    public KameeraView(Context context, GLRootView rootView) {
        this.rootView = rootView;
        cameraEngine = new CameraEngine();
        glRender = new GLRender(context, cameraEngine, rootView);
        // Has to come before setRenderer, because GLSurfaceView accepts the client version only
        // before a renderer is set.
        rootView.setEGLContextClientVersion(2);
        rootView.setRenderer(glRender);
        // From here on, frames are drawn only on requestRender, which GLRender calls for each
        // camera frame and each queued task.
        rootView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report the tap and the long
                // press.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (rootViewClickListener != null) {
                    rootViewClickListener.onRootViewClicked();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (rootViewClickListener != null) {
                    rootViewClickListener.onRootViewLongClicked();
                }
            }
        });
        rootView.setOnTouchListener((v, event) -> {
            // Only the down action is passed on, so the listener gets one touch call per gesture,
            // with the raw event.
            if (rootViewClickListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                rootViewClickListener.onRootViewTouched(event);
            }
            // The detector's result is returned, which is true for downs, so the view keeps
            // receiving the gesture.
            return detector.onTouchEvent(event);
        });
    }

    public void setRootViewClickListener(RootViewClickListener listener) {
        rootViewClickListener = listener;
    }

    public void setScreenSizeChangedListener(ScreenSizeChangedListener listener) {
        glRender.setScreenSizeChangedListener(listener);
    }

    public GLRender getGlRender() {
        return glRender;
    }

    public CameraEngine getCameraEngine() {
        return cameraEngine;
    }

    public void onResume() {
        cameraEngine.openCamera();
        rootView.onResume();
    }

    public void onPause() {
        cameraEngine.releaseCamera();
        rootView.onPause();
    }

    public void onDestroy() {
        // Only releases the camera; after onPause this does nothing more, as releaseCamera checks
        // for null.
        cameraEngine.releaseCamera();
    }
}
