/*
 * Robolectric tests that drive the camera screen through its buttons and touches on the preview.
 * They read private fields through TestSupport.get to check the camera, the renderer and its
 * filter lists. drawFrame feeds surface calls to the renderer from the test thread. After each
 * filter change the tests call onDrawFrame again, because the change shows in the renderer's lists
 * only after a frame.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import static com.dratara.gpsmapcamera.geotagphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dratara.gpsmapcamera.geotagphotos.Glessentialssa.CameraEngine;
import com.dratara.gpsmapcamera.geotagphotos.Glessentialssa.GLRender;
import com.dratara.gpsmapcamera.geotagphotos.Glessentialssa.KameeraView;
import com.dratara.gpsmapcamera.geotagphotos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;

import com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser.BaseFilter;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser.PassThroughFilter;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.ext.BlurredFrameEffect;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.helper.FilterFactory;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.helper.FilterType;
import com.dratara.gpsmapcamera.geotagphotos.Flyinng.hardcode.HardCodeData;
import com.dratara.gpsmapcamera.geotagphotos.Glessentialssa.GLRootView;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    @Before
    public void setUp() {
        // Two cameras (back id 0, front id 1), GPS on and the permissions granted.
        device(true);
    }

    /**
     * Starting the screen and drawing one 320 x 480 frame leaves the camera previewing. The first
     * start also unzips the filter thumbnails into files/thumbs and records that in the extracted
     * preference. Pausing must release the camera.
     */
    @Test
    public void opensPreviewsAndReleasesTheCameraAndExtractsThumbs() {
        ActivityController<MainKameraActivity> c = cameraScreen();
        KameeraView view = get(c.get(), "cameraView");
        drawFrame(view.getGlRender(), 320, 480);
        Camera camera = get(view.getCameraEngine(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(prefs().getBoolean("extracted", false));
        assertTrue(new File(c.get().getFilesDir(), "thumbs/gray.png").exists());
        c.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * Sends a down and an up at (100, 200). A hold idles the clock 1 s between the two events and
     * dates the up 1000 ms after the down; a plain tap dates it 50 ms after. The 500 ms idle
     * afterwards lets posted work and hide animations finish.
     */
    static void tap(View view, boolean hold) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        if (hold) {
            idle(1000);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + (hold ? 1000 : 50), MotionEvent.ACTION_UP, 100, 200, 0));
        idle(500);
    }

    /**
     * The list has one entry more than FilterType. Tapping position 2 applies values()[1] as a
     * ColorMatrixFilter, and tapping position 1 applies a PassThroughFilter, so the extra
     * no-filter entry sits at position 1.
     */
    @Test
    public void filterListPutsNoneSecondAndATapSwitchesTheLastCustomizedFilter() {
        MainKameraActivity a = cameraScreen().get();
        KameeraView view = get(a, "cameraView");
        drawFrame(view.getGlRender(), 320, 480);
        // The 500 ms idle lets the list show and the bottom panel hide, and lays the list out so
        // findViewHolderForAdapterPosition finds its rows.
        a.findViewById(R.id.btn_switch_filter).performClick();
        idle(500);
        RecyclerView list = a.findViewById(R.id.filter_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_control_panel).getVisibility());
        assertEquals(FilterType.values().length + 1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The tapped filter shows in customizedFilters only after the next frame; the test checks
        // the last entry, the one a tap switches.
        view.getGlRender().onDrawFrame(null);
        List<BaseFilter> custom = get(view.getGlRender(), "customizedFilters");
        BaseFilter last = custom.get(custom.size() - 1);
        assertEquals(FilterType.values()[1], ((FilterFactory.ColorMatrixFilter) last).type);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        view.getGlRender().onDrawFrame(null);
        assertTrue(custom.get(custom.size() - 1) instanceof PassThroughFilter);
    }

    @Test
    public void effectListShowsTheHardCodedItems() {
        MainKameraActivity a = cameraScreen().get();
        a.findViewById(R.id.btn_switch_face).performClick();
        idle(500);
        RecyclerView list = a.findViewById(R.id.effect_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The count must match HardCodeData.itemList, and the > 0 check keeps that match from
        // passing with an empty list.
        assertEquals(HardCodeData.itemList.size(), list.getAdapter().getItemCount());
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void switchesCameraAndRunsTheSettingsPanel() {
        MainKameraActivity a = cameraScreen().get();
        KameeraView view = get(a, "cameraView");
        // Each tap opens the other camera: first id 1, then id 0 again.
        a.findViewById(R.id.btn_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        a.findViewById(R.id.btn_switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        a.findViewById(R.id.btn_camera_setting).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_camera_setting_content).getVisibility());

        Camera camera = get(view.getCameraEngine(), "camera");
        Camera.Parameters p = camera.getParameters();
        // Flash modes including torch are declared supported before the light button is used; its
        // taps then switch the flash to torch and back to off.
        shadowOf(p).setSupportedFlashModes("off", "on", "torch");
        camera.setParameters(p);
        a.findViewById(R.id.btn_camera_light).performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        a.findViewById(R.id.btn_camera_light).performClick();
        assertEquals("off", camera.getParameters().getFlashMode());

        // A frame is drawn first so the renderer is set up before the picture-type button changes
        // its first post-process filter.
        drawFrame(view.getGlRender(), 320, 480);
        List<BaseFilter> post = get(view.getGlRender(), "postProcessFilters");
        // The picture-type button toggles the first post-process filter between BlurredFrameEffect
        // and PassThroughFilter, and each change shows after the next frame.
        a.findViewById(R.id.btn_camera_picture_type).performClick();
        view.getGlRender().onDrawFrame(null);
        assertTrue(post.get(0) instanceof BlurredFrameEffect);
        a.findViewById(R.id.btn_camera_picture_type).performClick();
        view.getGlRender().onDrawFrame(null);
        assertTrue(post.get(0) instanceof PassThroughFilter);

        GLRootView root = a.findViewById(R.id.camera_view);
        // A plain tap on the preview closes the open settings panel.
        tap(root, false);
        assertEquals(View.GONE, a.findViewById(R.id.rl_camera_setting_content).getVisibility());
    }

    @Test
    public void gridOrientationFocusAndTapOnThePreview() {
        MainKameraActivity a = cameraScreen().get();
        View grid1 = a.findViewById(R.id.grid1), grid2 = a.findViewById(R.id.grid2);
        // openGrid cycles through three states: grid1 shown, then grid2 shown, then no grid.
        a.openGrid(null);
        assertEquals(View.VISIBLE, grid1.getVisibility());
        a.openGrid(null);
        assertEquals(View.GONE, grid1.getVisibility());
        assertEquals(View.VISIBLE, grid2.getVisibility());
        a.openGrid(null);
        assertEquals(View.GONE, grid2.getVisibility());

        View stamp = a.findViewById(R.id.mapLayout);
        // The orientation listener is called directly. 100 degrees turns the stamp to 90, 200
        // leaves it at 90, and 10 brings it back to 0; changeOrientation then toggles the stamp
        // between 90 and 0.
        OrientationEventListener sensor = get(a, "orientationEventListener");
        sensor.onOrientationChanged(100);
        assertEquals(90f, stamp.getRotation(), 0f);
        sensor.onOrientationChanged(200);
        assertEquals(90f, stamp.getRotation(), 0f);
        sensor.onOrientationChanged(10);
        assertEquals(0f, stamp.getRotation(), 0f);
        a.changeOrientation(null);
        assertEquals(90f, stamp.getRotation(), 0f);
        a.changeOrientation(null);
        assertEquals(0f, stamp.getRotation(), 0f);

        // The app-settings button shows a toast with the text "."; the 10 ms idle lets the toast
        // post.
        a.findViewById(R.id.btn_app_setting).performClick();
        idle(10);
        assertEquals(".", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btn_switch_filter).performClick();
        idle(500);
        GLRootView root = a.findViewById(R.id.camera_view);
        long t = SystemClock.uptimeMillis();
        // The focus view is visible on the down event itself, before any up. The up, followed by
        // the 500 ms idle, then closes the filter list and brings back the bottom panel.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_focus_anim_view).getVisibility());
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        idle(500);
        assertEquals(View.GONE, a.findViewById(R.id.filter_list).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_control_panel).getVisibility());
    }
}
