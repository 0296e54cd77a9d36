/*
 * Checks how reported positions flow into the UI of the camera and map screens. A local HttpServer
 * answers every weather request with one fixed Toronto reply, and the weather helper's base URL
 * property points at it for each test and is cleared afterwards. Addresses come from
 * GeocoderShadow, set by knownPlace or nulled to fail, and the tests poll text views, the
 * GoogleMap's markers, camera and type, and the LocationManager shadow's listener list. The last
 * tests cover listener registration across the activity lifecycle and the prompt to turn location
 * on.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import static com.dratara.gpsmapcamera.geotagphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.TextView;

import com.dratara.gpsmapcamera.geotagphotos.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class LocationTest {
    private HttpServer server;
    /**
     * Holds the request URI of the last weather call; the server thread writes it and the test
     * reads it after waitFor has seen the weather shown.
     */
    private String query;

    @Before
    public void setUp() throws Exception {
        device(true);
        knownPlace();
        // Port 0 lets the system pick a free port, read back from getAddress when the base URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().toString();
            byte[] body = ("{\"coord\":{\"lon\":-79.38,\"lat\":43.64},\"weather\":[{\"description\":\"clear sky\",\"icon\":\"01d\"}],"
                    + "\"main\":{\"temp\":22.1,\"temp_max\":23.97},\"wind\":{\"speed\":3.1},\"sys\":{\"country\":\"CA\"},\"name\":\"Toronto\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length equals the body's byte count, and close ends the exchange so the
            // client sees a complete reply.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set in setUp, before any screen is built in a test, so weather requests go to the local
        // server.
        System.setProperty(OpenWeatherMapHelper.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the property keeps the local URL from reaching other test classes run in the
        // same JVM.
        System.clearProperty(OpenWeatherMapHelper.BASE_URL_PROPERTY);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aFixFillsTheStampPutsOneMarkerAndShowsTheWeather() throws Exception {
        MainKameraActivity a = cameraScreen().get();
        // Two positions are reported with 31 seconds of idle time between them; the assertions
        // below check the screen against the second one.
        fix(43.6401, -79.3802, 80);
        idle(31000);
        fix(43.6402, -79.3803, 80);
        // The reply's temp_max of 23.97 is shown as 23℃, so the shown figure is cut to a whole
        // degree, not rounded.
        assertTrue(waitFor(() -> text(a, R.id.mainHeading).equals("Toronto Ontario Canada")
                && text(a, R.id.temperature).equals("23℃")));
        assertEquals("1 Front St, Toronto", text(a, R.id.address));
        // Two decimals are shown: 43.6402 becomes 43.64 and -79.3803 becomes -79.38.
        assertEquals("Lat: 43.64 | Long: -79.38", text(a, R.id.latlng));
        assertFalse(text(a, R.id.time).isEmpty());
        assertFalse(text(a, R.id.time2).isEmpty());
        GoogleMap map = get(a, "mMap");
        List<Marker> markers = map.getMarkers();
        // After two positions there is still only one marker, at the second position's latitude.
        assertEquals(1, markers.size());
        assertEquals(43.6402, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        // The request carries the latitude, metric units and an appid parameter.
        assertTrue(query, query.startsWith("/weather?lat=43.64") && query.contains("units=metric") && query.contains("appid="));
    }

    @Test
    public void aGeocoderFailureShowsNoInternet() throws Exception {
        // With no addresses available, both the heading and the address line show the same
        // no-internet message.
        GeocoderShadow.addresses = null;
        MainKameraActivity a = cameraScreen().get();
        fix(43.64, -79.38, 0);
        assertTrue(waitFor(() -> text(a, R.id.mainHeading).equals("Internet not available")));
        assertEquals("Internet not available", text(a, R.id.address));
    }

    @Test
    public void mapScreenShowsTheFixAndCyclesTheMapType() throws Exception {
        MapData m = Robolectric.buildActivity(MapData.class).setup().get();
        // The short idle lets the map screen finish its start-up before the position arrives.
        idle(100);
        fix(43.64012, -79.38046, 76.5);
        assertTrue(waitFor(() -> text(m, R.id.mAddress).equals("1 Front St, Toronto")));
        // String.format uses the default locale, as the screen's figures do: 43.64012 gives 43.640
        // and 76.5 gives 76.500.
        assertEquals(String.format("%.3f", 43.640), text(m, R.id.latitude));
        assertEquals(String.format("%.3f", -79.380), text(m, R.id.longitude));
        assertEquals(String.format("%.3f", 76.5), text(m, R.id.mAltitude));
        GoogleMap map = get(m, "mMap");
        assertEquals(43.64012, map.getCameraPosition().target.latitude, 1e-9);
        // changeMapType goes from the starting type to satellite, then terrain, then back to
        // satellite.
        m.changeMapType(null);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        m.changeMapType(null);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        m.changeMapType(null);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    private static List<LocationListener> updateListeners() {
        // The activities register themselves as LocationListener, so membership in this list shows
        // whether each screen is receiving updates.
        return shadowOf(app().getSystemService(LocationManager.class)).getLocationUpdateListeners();
    }

    @Test
    public void theCameraScreenStopsLocationUpdatesOnPauseAndTheMapScreenOnDestroy() {
        ActivityController<MainKameraActivity> camera = cameraScreen();
        assertTrue(updateListeners().contains(camera.get()));
        // The camera screen drops its listener on pause and adds it again on resume, while the map
        // screen keeps it until destroy.
        camera.pause();
        assertFalse(updateListeners().contains(camera.get()));
        camera.resume();
        assertTrue(updateListeners().contains(camera.get()));
        ActivityController<MapData> map = Robolectric.buildActivity(MapData.class).setup();
        assertTrue(updateListeners().contains(map.get()));
        map.pause().stop().destroy();
        assertFalse(updateListeners().contains(map.get()));
    }

    @Test
    public void withGpsOffBothScreensAskToTurnLocationOn() {
        // With device(false) each screen sends an IntentSender request with request code 1; after
        // device(true) neither sends one.
        device(false);
        for (Activity a : new Activity[]{cameraScreen().get(), Robolectric.buildActivity(MapData.class).setup().get()}) {
            // The short idle lets the location-settings check answer before the request is read.
            idle(100);
            ShadowActivity.IntentSenderRequest request = shadowOf(a).getLastIntentSenderRequest();
            assertNotNull(request);
            assertEquals(1, request.requestCode);
        }
        device(true);
        for (Activity a : new Activity[]{cameraScreen().get(), Robolectric.buildActivity(MapData.class).setup().get()}) {
            idle(100);
            assertNull(shadowOf(a).getLastIntentSenderRequest());
        }
    }
}
