/*
 * Robolectric tests of how premium state shapes the screens. With no purchase, the camera screen
 * shows an AdView, and its four settings screens open and close on back. A premium flag together
 * with a matching purchase hides the ad areas. The purchase check on resume sets or clears the
 * flag. The subscription screen opens on a premium tap and, on a later start, by itself. A
 * subscribe tap ends in the not-paid text.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import static com.dratara.gpsmapcamera.geotagphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dratara.gpsmapcamera.geotagphotos.R;
import com.dratara.gpsmapcamera.geotagphotos.SubscriptionManager;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsPremiumTest {
    @Before
    public void setUp() {
        // Two cameras, GPS on and the permissions granted, so the camera screen can start.
        device(true);
        // Purchases are cleared before and after each test, so one test's purchase does not reach
        // the next test's purchase check.
        BillingClient.clearPurchasesForTest();
    }

    @After
    public void tearDown() {
        BillingClient.clearPurchasesForTest();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next started
     * screen, and null once none is left.
     */
    private static String startedClass(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void withNoAdLoadedTheSettingsScreensOpenAtOnceAndCloseOnBack() {
        MainKameraActivity a = cameraScreen().get();
        // Without premium, the first child of the ad container is an AdView.
        assertTrue(((ViewGroup) a.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        a.openFileName(null);
        assertEquals(FileName.class.getName(), startedClass(a));
        a.openTemplate(null);
        assertEquals(TemplateMaker.class.getName(), startedClass(a));
        a.openMap(null);
        assertEquals(MapData.class.getName(), startedClass(a));
        a.openStorage(null);
        assertEquals(InternalStorage.class.getName(), startedClass(a));
        // Each settings screen is then built on its own and must be finishing after back.
        for (Class<? extends Activity> screen : new Class[]{FileName.class, TemplateMaker.class, MapData.class, InternalStorage.class}) {
            Activity s = Robolectric.buildActivity(screen).setup().get();
            s.onBackPressed();
            assertTrue(screen.getSimpleName(), s.isFinishing());
        }
    }

    @Test
    public void premiumHidesTheAdAreas() {
        // Both the flag and a purchase are set, because thePurchaseCheckSetsAndClearsPremium shows
        // that the check on resume clears the flag when no purchase exists.
        prefs().edit().putBoolean("premium", true).commit();
        BillingClient.addPurchaseForTest(BillingClient.ProductType.SUBS, purchase());
        MainKameraActivity a = cameraScreen().get();
        assertEquals(View.GONE, a.findViewById(R.id.adLayouta).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lower_border).getVisibility());
        for (Class<? extends Activity> screen : new Class[]{FileName.class, TemplateMaker.class, MapData.class, InternalStorage.class}) {
            Activity s = Robolectric.buildActivity(screen).setup().get();
            // Lets work posted during the screen's start run before its ad area is checked; these
            // screens use INVISIBLE, not GONE.
            idle(100);
            assertEquals(screen.getSimpleName(), View.INVISIBLE, s.findViewById(R.id.adLayouta).getVisibility());
        }
    }

    /**
     * A geotag_premium purchase with purchaseState 0 and an empty signature. A failure from the
     * constructor becomes an AssertionError, so the helper can be used inline.
     */
    private static Purchase purchase() {
        try {
            return new Purchase("{\"productId\":\"geotag_premium\",\"purchaseState\":0}", "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void buyPremiumAndTheSecondOpeningShowTheSubscriptionScreen() {
        MainKameraActivity first = cameraScreen().get();
        // BuyPremium starts exactly one screen, the subscription screen; the second startedClass
        // call finds nothing more.
        first.BuyPremium(null);
        assertEquals(SubscriptionManager.class.getName(), startedClass(first));
        assertNull(startedClass(first));

        // The second start is built without cameraScreen's 4.5 s idle, so the clock can be
        // stepped: nothing has started 2 s in, and the subscription screen has started by 3 s.
        MainKameraActivity second = Robolectric.buildActivity(MainKameraActivity.class).setup().get();
        idle(2000);
        assertNull(startedClass(second));
        idle(1000);
        assertEquals(SubscriptionManager.class.getName(), startedClass(second));

        // With timesOpen 1, the flag and a purchase, cameraScreen idles 4.5 s, past the 3 s mark,
        // and still nothing starts, so premium suppresses the automatic opening.
        prefs().edit().putInt("timesOpen", 1).putBoolean("premium", true).commit();
        BillingClient.addPurchaseForTest(BillingClient.ProductType.SUBS, purchase());
        MainKameraActivity premium = cameraScreen().get();
        assertNull(startedClass(premium));
    }

    @Test
    public void thePurchaseCheckSetsAndClearsPremium() {
        // The flag starts true, but the check during cameraScreen finds no purchase and sets it
        // false.
        prefs().edit().putBoolean("premium", true).commit();
        ActivityController<MainKameraActivity> c = cameraScreen();
        assertFalse(prefs().getBoolean("premium", true));
        BillingClient.addPurchaseForTest(BillingClient.ProductType.SUBS, purchase());
        // Pausing and resuming runs the check again, this time finding the purchase; the 100 ms
        // idle lets its result be applied to the flag and the ad area.
        c.pause().resume();
        idle(100);
        assertTrue(prefs().getBoolean("premium", false));
        assertEquals(View.GONE, c.get().findViewById(R.id.adLayouta).getVisibility());
    }

    @Test
    public void subscribeEndsUnpaid() {
        SubscriptionManager s = Robolectric.buildActivity(SubscriptionManager.class).setup().get();
        // Either a failed setup or a query with no usable geotag_premium details leads to the
        // not-paid text. The premium flag stays false, because the subscription screen never
        // writes it.
        s.subscribe(null);
        idle(100);
        assertEquals(s.getString(R.string.premium_not_paid), ((TextView) s.findViewById(R.id.premium_status)).getText().toString());
        assertFalse(prefs().getBoolean("premium", false));
    }
}
