/*
 * Owns the GL side of the camera screen. onSurfaceCreated makes the OES texture that the camera
 * writes into and wraps it in a SurfaceTexture whose new frames request a render. It also compiles
 * every filter and hands the texture to the camera on the main thread. onSurfaceChanged sizes two
 * offscreen framebuffers and every filter. Each onDrawFrame first runs the queued filter changes.
 * It then draws the camera frame into one framebuffer, passes it through the customized and then
 * the post-process lists by alternating between the two buffers, and puts the result on screen
 * before running the post-draw tasks.
 */
package com.dratara.gpsmapcamera.geotagphotos.Glessentialssa;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser.BaseFilter;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser.OesInputFilter;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser.PassThroughFilter;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.helper.FilterFactory;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.helper.FilterType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera's OES texture through the customized filters, then the post-process filters,
 * and puts the result on screen. Filter changes are queued and applied on the GL thread.
 */
public class GLRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private final Context context;
    private final CameraEngine cameraEngine;
    private final GLRootView rootView;
    /**
     * Posts work to the main thread, where the camera and the size listener are called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent queues: any thread may add, and the GL thread drains them in onDrawFrame.
     */
    private final ConcurrentLinkedQueue<Runnable> glTasks = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Runnable> postDrawTasks = new ConcurrentLinkedQueue<>();
    private final float[] texMatrix = new float[16];
    /**
     * This class adds entries only in the constructor; later changes replace an entry in place, so
     * the list sizes stay fixed here.
     */
    final List<BaseFilter> customizedFilters = new ArrayList<>();
    final List<BaseFilter> postProcessFilters = new ArrayList<>();
    private final OesInputFilter inputFilter;
    private final PassThroughFilter screenFilter;
    private KameeraView.ScreenSizeChangedListener screenSizeChangedListener;
    private SurfaceTexture surfaceTexture;
    private int oesTexture;
    private int width, height;
    /**
     * Two colour targets for ping-ponging, each backed by the texture at the same index.
     */
    private final int[] frameBuffers = new int[2];
    private final int[] frameTextures = new int[2];

    GLRender(Context context, CameraEngine cameraEngine, GLRootView rootView) {
        this.context = context;
        this.cameraEngine = cameraEngine;
        this.rootView = rootView;
        inputFilter = new OesInputFilter(context);
        screenFilter = new PassThroughFilter(context);
        // One pass-through in each list, so the switch methods have a slot to replace from the
        // start.
        customizedFilters.add(new PassThroughFilter(context));
        postProcessFilters.add(new PassThroughFilter(context));
    }

    void setScreenSizeChangedListener(KameeraView.ScreenSizeChangedListener listener) {
        screenSizeChangedListener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        oesTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(oesTexture);
        // Each new camera frame calls onFrameAvailable, which requests a render.
        surfaceTexture.setOnFrameAvailableListener(this);
        inputFilter.init();
        screenFilter.init();
        for (BaseFilter f : customizedFilters) {
            f.init();
        }
        for (BaseFilter f : postProcessFilters) {
            f.init();
        }
        // Copied into a local, so the posted lambda uses this texture even if the field changes
        // later.
        SurfaceTexture texture = surfaceTexture;
        // Camera calls go to the main thread. If no camera is open yet, startPreview only stores
        // the texture for openCamera.
        mainHandler.post(() -> cameraEngine.startPreview(texture));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        createFrameBuffers();
        inputFilter.onSizeChanged(width, height);
        screenFilter.onSizeChanged(width, height);
        for (BaseFilter f : customizedFilters) {
            f.onSizeChanged(width, height);
        }
        for (BaseFilter f : postProcessFilters) {
            f.onSizeChanged(width, height);
        }
        KameeraView.ScreenSizeChangedListener listener = screenSizeChangedListener;
        if (listener != null) {
            // The listener is read into a local and the size is captured, so the main thread gets
            // the size that the GL thread used.
            mainHandler.post(() -> listener.onScreenSizeChanged(width, height));
        }
    }

    private void createFrameBuffers() {
        // Deleting first frees the previous pair on a resize; on the first call the arrays hold
        // zeros, which GL ignores when deleting.
        GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
        GLES20.glDeleteTextures(2, frameTextures, 0);
        GLES20.glGenFramebuffers(2, frameBuffers, 0);
        GLES20.glGenTextures(2, frameTextures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
            // Null data allocates storage at the surface size without filling it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Leaves the default framebuffer, the screen, bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Queued filter changes run before drawing, so they take effect in this frame.
        for (Runnable task; (task = glTasks.poll()) != null; ) {
            task.run();
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (surfaceTexture != null) {
            // Latches the newest camera frame into the OES texture, and the transform read next
            // goes to the input pass.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            inputFilter.setTextureMatrix(texMatrix);
            // Ping-pong between the two frame buffers, then draw the last one on screen.
            int target = 0;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[target]);
            inputFilter.draw(oesTexture);
            // With one filter in each list, the input writes buffer 0, the customized filter reads
            // 0 into 1, the post-process filter reads 1 into 0, and the screen pass reads texture
            // 0.
            target = drawThrough(customizedFilters, target);
            target = drawThrough(postProcessFilters, target);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            screenFilter.draw(frameTextures[target]);
        }
        // Runs after the frame is drawn, still on the GL thread.
        for (Runnable task; (task = postDrawTasks.poll()) != null; ) {
            task.run();
        }
    }

    /** Draws each filter from the current frame buffer into the other one; returns the last one drawn. */
    private int drawThrough(List<BaseFilter> filters, int target) {
        for (BaseFilter f : filters) {
            int source = target;
            // Flipping between 0 and 1 means no filter reads the texture of the buffer it is
            // drawing into.
            target = 1 - target;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[target]);
            f.draw(frameTextures[source]);
        }
        return target;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Under the when-dirty render mode that KameeraView sets, this is what makes each camera
        // frame draw.
        rootView.requestRender();
    }

    private void runOnDraw(Runnable task) {
        glTasks.add(task);
        // Requests a render so the task runs without waiting for a camera frame.
        rootView.requestRender();
    }

    private void replaceFilter(List<BaseFilter> list, int pos, BaseFilter filter) {
        // The new filter is compiled and sized before it goes in, then the filter that set
        // returns, the one replaced, is destroyed, all on the GL thread.
        filter.init();
        filter.onSizeChanged(width, height);
        list.set(pos, filter).destroy();
    }

    public void switchLastFilterOfCustomizedFilters(FilterType filterType) {
        // Both the slot index and the new filter are computed when the task runs on the GL thread.
        runOnDraw(() -> replaceFilter(customizedFilters, customizedFilters.size() - 1,
                FilterFactory.createFilter(context, filterType)));
    }

    public void switchFilterOfPostProcessAtPos(BaseFilter filter, int pos) {
        // pos has to be a valid index into postProcessFilters, or set throws on the GL thread.
        runOnDraw(() -> replaceFilter(postProcessFilters, pos, filter));
    }

    public void switchCamera() {
        cameraEngine.switchCamera();
    }

    /** Runs the task once on the GL thread, right after the next frame is drawn. */
    public void addPostDrawTask(Runnable task) {
        // The render request draws a frame even without a new camera frame, so the task still
        // runs.
        postDrawTasks.add(task);
        rootView.requestRender();
    }
}
