/*
 * Drives the camera screen and the photo screen through Robolectric to check capture from shutter
 * to saved file. openCamera builds the camera activity, takes its GL renderer and draws one frame
 * at the preview's size. A shutter click then writes full_data.png and queues work that the next
 * onDrawFrame runs, which starts FinalPicDecor with the saved file in its extras. The photo-screen
 * tests build FinalPicDecor from a captured photo and check save, share, cancel and failure
 * against external storage, toasts and preferences. GeocoderShadow is installed for address
 * lookups.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import static com.dratara.gpsmapcamera.geotagphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratara.gpsmapcamera.geotagphotos.Glessentialssa.GLRender;
import com.dratara.gpsmapcamera.geotagphotos.Glessentialssa.KameeraView;
import com.dratara.gpsmapcamera.geotagphotos.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Native graphics mode gives real pixel data from decoded bitmaps and getPixel, which the stamp,
 * map-area and round-thumbnail checks compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GeocoderShadow.class)
public class CaptureTest {
    /**
     * Both are set by openCamera, and camera is also reassigned in the save test, so a test that
     * skips openCamera must not touch render.
     */
    private MainKameraActivity camera;
    private GLRender render;

    @Before
    public void setUp() {
        // The location tests show that device(false) makes the screens ask to turn location on, so
        // calling device(true) before every test keeps that prompt out of the capture flow.
        device(true);
    }

    /**
     * The frame is drawn after the activity is set up, so the renderer gets the preview view's
     * laid-out width and height before any shutter click; each capturing test calls this first.
     */
    private void openCamera() {
        camera = cameraScreen().get();
        render = ((KameeraView) get(camera, "cameraView")).getGlRender();
        View preview = camera.findViewById(R.id.camera_view);
        drawFrame(render, preview.getWidth(), preview.getHeight());
    }

    /**
     * The shutter writes the stamp bitmap here, in the app's external files folder; the map test
     * decodes it to read pixels.
     */
    private File fullData() {
        return new File(app().getExternalFilesDir(null), "full_data.png");
    }

    /**
     * The renderer's queue of work for its next frame, read by name; a tap or timer capture adds
     * one entry, which the timer test counts.
     */
    private Collection<Runnable> postDrawTasks() {
        return get(render, "postDrawTasks");
    }

    /**
     * One onDrawFrame with a null GL handle runs the queued capture. The started intent may not be
     * recorded at once, so waitFor polls the shadow, and the one-element array lets the lambda
     * hand the intent back. Calling this before a capture waits for an intent that never comes.
     */
    private Intent decorStartedAfterDraw() throws InterruptedException {
        render.onDrawFrame(null);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(camera).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void shutterSavesTheStampAndOpensThePhotoScreen() throws Exception {
        // With showMap off the stamp carries no map image, so this covers the path without the map
        // merge that the next test checks.
        prefs().edit().putBoolean("showMap", false).commit();
        openCamera();
        camera.findViewById(R.id.btn_takePicture).performClick();
        // The file is asserted straight after the click, before any frame is drawn, so the stamp
        // is written during the click itself.
        assertTrue(fullData().exists());
        Intent decor = decorStartedAfterDraw();
        assertEquals(FinalPicDecor.class.getName(), decor.getComponent().getClassName());
        assertTrue(new File(decor.getStringExtra("saved_media_file")).exists());
        // The -1 and false defaults make these asserts fail if FinalPicDecor's extras are missing
        // rather than just different.
        assertEquals(1, decor.getIntExtra("saved_media_type", -1));
        assertTrue(decor.getBooleanExtra("portrait", false));
    }

    @Test
    public void aKnownPlaceMergesTheMapSnapshotIntoTheStampThatTheSavedPhotoKeeps() throws Exception {
        // knownPlace makes the geocoder answer, and the test waits for the heading to show Toronto
        // so the address and map are in place before the shutter is pressed.
        knownPlace();
        openCamera();
        fix(43.64, -79.38, 0);
        TextView heading = camera.findViewById(R.id.mainHeading);
        waitFor(() -> heading.getText().toString().startsWith("Toronto"));
        camera.findViewById(R.id.btn_takePicture).performClick();
        // The default of true means this passes only if the capture actually wrote jogar as false.
        assertFalse(prefs().getBoolean("jogar", true));
        Bitmap stamp = BitmapFactory.decodeFile(fullData().getPath());
        // The snapshot of the stand-in map (its plain light-blue view) now covers the stamp's top-left.
        assertEquals(Color.rgb(170, 211, 223) & 0xF8FCF8, stamp.getPixel(2, 2) & 0xF8FCF8);

        // Building the photo screen from the intent the draw produced gives it exactly the extras
        // the camera sent.
        FinalPicDecor screen = Robolectric.buildActivity(FinalPicDecor.class, decorStartedAfterDraw()).setup().get();
        screen.findViewById(R.id.btn_frag_decorate_save).performClick();
        assertTrue(waitFor(screen::isFinishing));
        // site1 is the default folder, matching storage_location 1 in the settings test; the only
        // file listed is the one this save wrote.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/GeotagPhotoGPS/site1");
        Bitmap saved = BitmapFactory.decodeFile(new File(folder, folder.list()[0]).getPath());
        // The saved JPEG still holds the stamp: the map snapshot's area, give or take the JPEG's edges.
        assertTrue(mapPixels(saved) > mapPixels(stamp) * 9 / 10);
    }

    /** How many pixels have the stand-in map's light blue, within the JPEG's error. */
    private static int mapPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels come back in one row-major array with a stride equal to the width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int c : pixels) {
            // The sum of absolute channel differences must stay under 24: a pixel of (175, 206,
            // 226) gives 5 + 5 + 3 = 13 and counts, while (200, 211, 223) gives 30 and does not.
            if (Math.abs(Color.red(c) - 170) + Math.abs(Color.green(c) - 211) + Math.abs(Color.blue(c) - 223) < 24) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void timerCountsDownThenCapturesAndLongPressNeedsTouchCapture() {
        prefs().edit().putBoolean("showMap", false).commit();
        openCamera();
        // With touch capture off, tapping the preview queues nothing; after btn_camera_touch is
        // clicked the same tap queues exactly one capture.
        CameraScreenTest.tap(camera.findViewById(R.id.camera_view), true);
        assertTrue(postDrawTasks().isEmpty());
        camera.findViewById(R.id.btn_camera_touch).performClick();
        CameraScreenTest.tap(camera.findViewById(R.id.camera_view), true);
        assertEquals(1, postDrawTasks().size());
        // Drawing a frame runs and drains the queued capture, so the queue is empty again before
        // the timer part starts.
        render.onDrawFrame(null);

        camera.findViewById(R.id.btn_camera_time_lapse).performClick();
        TextView count = camera.findViewById(R.id.tv_frag_camera_time_lapse_number);
        camera.findViewById(R.id.btn_takePicture).performClick();
        // Each idle advances the clock: after 10 ms the count shows 3, after 1010 ms 2, after 2010
        // ms 1 with nothing queued yet, and only after 3010 ms is the single capture queued.
        idle(10);
        assertEquals("3", count.getText().toString());
        idle(1000);
        assertEquals("2", count.getText().toString());
        idle(1000);
        assertEquals("1", count.getText().toString());
        assertTrue(postDrawTasks().isEmpty());
        idle(1000);
        assertEquals(1, postDrawTasks().size());
    }

    @Test
    public void saveWritesTheNamedJpegAndTheCameraScreenShowsItRound() throws Exception {
        File photo = capturedPhoto("IMG_1.jpg");
        // The true argument sends the photo in as portrait; the preview bitmap then comes out 400
        // wide and 800 high.
        FinalPicDecor screen = photoScreen(photo, true);
        Bitmap preview = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_preview)).getDrawable()).getBitmap();
        assertEquals(400, preview.getWidth());
        assertEquals(800, preview.getHeight());

        screen.findViewById(R.id.btn_frag_decorate_save).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/GeotagPhotoGPS/site1");
        // The expected name is GPScamera_, the ddMMyyyy date, an hour with AM or PM, sequence 1
        // and an empty custom part before .jpg.
        String date = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date());
        assertTrue(waitFor(screen::isFinishing));
        // The short idle lets the toast posted around finishing be shown before it is read.
        idle(10);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        String[] saved = folder.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("GPScamera_" + date + "_\\d+[AP]M_1_\\.jpg"));
        // A save advances sequence from 1 to 2 and records the folder and file name in lastPic1
        // and lastPic2, which the camera screen below reads for its thumbnail.
        assertEquals(2, prefs().getInt("sequence", 1));
        assertEquals(folder.getPath(), prefs().getString("lastPic1", null));
        assertEquals(saved[0], prefs().getString("lastPic2", null));

        // Picasso's content provider is set up by hand so Picasso can start in the test and load
        // the last picture into lastPic.
        Robolectric.setupContentProvider(PicassoProvider.class, app().getPackageName() + ".com.squareup.picasso");
        camera = cameraScreen().get();
        ImageView lastPic = camera.findViewById(R.id.lastPic);
        assertTrue(waitFor(() -> lastPic.getDrawable() instanceof BitmapDrawable));
        Bitmap round = ((BitmapDrawable) lastPic.getDrawable()).getBitmap();
        // A transparent corner with an opaque centre shows the thumbnail is cut round, and the
        // strong blue at the centre shows the photo's own content is drawn there.
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
        assertEquals(255, Color.alpha(round.getPixel(100, 100)));
        assertTrue(Color.blue(round.getPixel(100, 100)) > 200);
    }

    @Test
    public void aFailedWriteSaysNotSavedAndKeepsTheScreen() throws Exception {
        // A plain file created at site1's path keeps the folder from being made, so writing the
        // photo fails.
        File site1 = new File(Environment.getExternalStorageDirectory(), "DCIM/GeotagPhotoGPS/site1");
        site1.getParentFile().mkdirs();
        assertTrue(site1.createNewFile());
        FinalPicDecor screen = photoScreen(capturedPhoto("IMG_4.jpg"), true);
        screen.findViewById(R.id.btn_frag_decorate_save).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The sequence stays at 1, so a failed write does not use up a number.
        assertEquals(1, prefs().getInt("sequence", 1));
    }

    @Test
    public void shareCopiesThePhotoAndCancelDeletesIt() throws Exception {
        File photo = capturedPhoto("IMG_2.jpg");
        FinalPicDecor screen = photoScreen(photo, true);
        screen.findViewById(R.id.btn_frag_decorate_share).performClick();
        // The chooser is started after the copy, so the test polls until the shadow records it.
        Intent[] chooser = new Intent[1];
        assertTrue(waitFor(() -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI's path points at a file with the photo's name that exists, showing the
        // photo was copied out for sharing.
        File shared = new File(send.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        assertEquals(photo.getName(), shared.getName());
        assertTrue(shared.exists());

        // Cancel deletes the captured photo itself and finishes the screen.
        screen.findViewById(R.id.btn_frag_decorate_cancel).performClick();
        assertFalse(photo.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStartWithoutExtrasDoesNotCrash() {
        // Built with no intent extras, the screen still completes setup and has its preview view.
        FinalPicDecor screen = Robolectric.buildActivity(FinalPicDecor.class).setup().get();
        assertNotNull(screen.findViewById(R.id.img_preview));
    }

    @Test
    public void sharesTheAppAndOpensTheGallery() {
        openCamera();
        // theShareNow and openGallery take a View but run here with null.
        camera.theShareNow(null);
        Intent chooser = shadowOf(camera).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
        camera.openGallery(null);
        Intent view = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The gallery is opened with ACTION_VIEW on the external images collection.
        assertEquals("content://media/external/images/media", view.getDataString());
    }
}
