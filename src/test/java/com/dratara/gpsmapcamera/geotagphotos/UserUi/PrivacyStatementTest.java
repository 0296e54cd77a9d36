/*
 * Checks the launch screen. Each test builds PrivacyStatement from the package's launcher intent,
 * so a changed entry point fails here. Agreeing after device(true) stores privacyChecked, starts
 * the camera screen and finishes, and a later launch goes straight to the camera. Without
 * device(true), agreeing asks for the camera permission and stays. Back must be pressed twice to
 * leave.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import static com.dratara.gpsmapcamera.geotagphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.dratara.gpsmapcamera.geotagphotos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyStatementTest {
    private static PrivacyStatement launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher intent must resolve to PrivacyStatement before the screen is built from it.
        assertEquals(PrivacyStatement.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyStatement.class, launcher).setup().get();
    }

    @Test
    public void firstRunShowsThePrivacyScreenAndAgreeStartsTheCamera() {
        // Calling device(true) here and not in the next test is what separates the two outcomes of
        // agree.
        device(true);
        PrivacyStatement p = launch();
        // On first run the privacy layout shows and the loader is hidden.
        assertEquals(View.VISIBLE, p.findViewById(R.id.privacy_layout).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.loader_layout).getVisibility());
        p.agree(null);
        assertTrue(prefs().getBoolean("privacyChecked", false));
        assertEquals(MainKameraActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());

        // With privacyChecked now stored, a second launch starts the camera screen at once.
        PrivacyStatement again = launch();
        assertEquals(MainKameraActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeWithoutPermissionsAsksForThem() {
        PrivacyStatement p = launch();
        p.agree(null);
        // Robolectric records the permission request as a started activity with this action; the
        // first permission asked for is CAMERA.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(p).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(p.isFinishing());
    }

    @Test
    public void backTwiceExits() {
        PrivacyStatement p = launch();
        // The first back only shows a toast and keeps the screen; the second finishes it.
        p.onBackPressed();
        assertEquals("Press again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }
}
