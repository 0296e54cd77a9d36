package com.dratara.gpsmapcamera.geotagphotos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.dratara.gpsmapcamera.geotagphotos.Glessentialssa.GLRender;
import com.dratara.gpsmapcamera.geotagphotos.UserUi.FinalPicDecor;
import com.dratara.gpsmapcamera.geotagphotos.UserUi.MainKameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** What the tests share: the device's cameras and location, the clock, and a look inside private fields. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** A back camera (id 0) and a front camera (id 1); GPS on or off; camera and location granted. */
    public static void device(boolean gpsOn) {
        GeocoderShadow.addresses = null;
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.POST_NOTIFICATIONS);
        LocationManager lm = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, gpsOn);
    }

    /** The geocoder knows the place of every fix: 1 Front St, Toronto, Ontario, Canada. */
    public static void knownPlace() {
        Address address = new Address(Locale.US);
        address.setLocality("Toronto");
        address.setAdminArea("Ontario");
        address.setCountryName("Canada");
        address.setAddressLine(0, "1 Front St, Toronto");
        GeocoderShadow.addresses = Collections.singletonList(address);
    }

    /** A location fix from the GPS provider, now. */
    public static void fix(double lat, double lng, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** The camera screen from its own start, with the timers of its first seconds run. */
    public static ActivityController<MainKameraActivity> cameraScreen() {
        ActivityController<MainKameraActivity> controller = Robolectric.buildActivity(MainKameraActivity.class).setup();
        idle(4500);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A captured photo (400 x 800, blue) in the app's files and a stamp (300 x 100) in full_data.png. */
    public static File capturedPhoto(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File photo = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(app().getExternalFilesDir(null), "full_data.png"))) {
            Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The photo screen as the camera screen opens it. */
    public static FinalPicDecor photoScreen(File photo, boolean portrait) {
        Intent intent = new Intent(app(), FinalPicDecor.class)
                .putExtra("saved_media_file", photo.getPath())
                .putExtra("saved_media_type", 1)
                .putExtra("portrait", portrait);
        return Robolectric.buildActivity(FinalPicDecor.class, intent).setup().get();
    }

    /** Runs what is already queued, then lets the clock and the real threads (AsyncTask, HTTP, Picasso) run until done holds, for 10 s at least. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        boolean ok;
        for (int i = 0; !(ok = done.getAsBoolean()) && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return ok;
    }

    /** Runs the renderer's callbacks from the test thread, as the GL thread would. */
    public static void drawFrame(GLRender render, int width, int height) {
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, width, height);
        render.onDrawFrame(null);
        idle(10);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The device's geocoder: answers the given addresses, or fails as with no network when there are none. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        public static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (addresses == null) {
                throw new IOException("grpc failed");
            }
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }
}
