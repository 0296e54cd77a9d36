/*
 * Covers the rate dialog shown on back from the camera screen and the push-message handler.
 * secondOpening stores timesOpen as 1 before building the camera screen and drains the activities
 * it starts, so later checks see only intents the test caused. On that screen back shows a dialog:
 * the positive button stores Rated and opens the store page, the neutral one finishes. With
 * timesOpen 0, back finishes at once. The push test sends a message without data, then one with an
 * offer field.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import static com.dratara.gpsmapcamera.geotagphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingAndPushTest {
    @Before
    public void setUp() {
        device(true);
    }

    private static MainKameraActivity secondOpening() {
        // timesOpen is written before the activity is built, so the screen treats this as a second
        // opening.
        prefs().edit().putInt("timesOpen", 1).commit();
        MainKameraActivity a = cameraScreen().get();
        // Each getNextStartedActivity call removes one recorded intent, so the loop empties the
        // queue before the test acts.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the subscription screen of the second opening
        }
        return a;
    }

    @Test
    public void rateOpensTheStorePageWhenThereIsNoPlayStore() throws Exception {
        MainKameraActivity a = secondOpening();
        a.onBackPressed();
        // Back shows the dialog instead of finishing the activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the click's work run before Rated and the started intent are
        // checked.
        idle(10);
        assertTrue(prefs().getBoolean("Rated", false));
        Intent[] store = new Intent[1];
        assertTrue(waitFor(() -> (store[0] = shadowOf(a).getNextStartedActivity()) != null));
        // The store intent uses the market scheme with this package's name.
        assertEquals("market://details?id=" + a.getPackageName(), store[0].getDataString());
    }

    @Test
    public void noFinishesAndAFirstOpeningFinishesAtOnce() {
        MainKameraActivity a = secondOpening();
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Neutral finishes the screen without storing Rated.
        idle(10);
        assertTrue(a.isFinishing());
        assertFalse(prefs().getBoolean("Rated", false));

        // With timesOpen 0 the screen counts as a first opening, and back finishes it without any
        // dialog.
        prefs().edit().putInt("timesOpen", 0).commit();
        MainKameraActivity first = cameraScreen().get();
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }

    @Test
    public void aPushWithDataPostsOneNotificationThatOpensTheCamera() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // This message carries only its sender and no data, so no notification is posted.
        Bundle empty = new Bundle();
        empty.putString("from", "sender");
        service.onMessageReceived(new RemoteMessage(empty));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("offer", "try now");
        // Adding an offer field gives the message data, and exactly one notification is posted.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("54531895Cam", n.getChannelId());
        // The notification's content intent opens the camera screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainKameraActivity.class.getName(), open.getComponent().getClassName());
    }
}
