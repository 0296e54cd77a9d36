package com.dratara.gpsmapcamera.geotagphotos.Glessentialssa;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** The GL surface of the camera screen; KameeraView gives it its renderer. */
public class GLRootView extends GLSurfaceView {
    public GLRootView(Context context) {
        super(context);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
