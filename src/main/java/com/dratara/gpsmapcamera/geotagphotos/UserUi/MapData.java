/*
 * Shows the device's position on a Google map, with latitude, longitude and altitude to three
 * decimals and a street address. onCreate asks the system location service for GPS and network
 * updates. Each fix reaches onLocationChanged, which fills the text views, queues a background
 * GeocodeTask for the address and moves the camera. The map arrives separately through onMapReady,
 * and mMap stays null until then. If GPS is off, a Play services settings check may prompt the
 * user to enable it. Ads and the back flow work as on the storage screen, and onDestroy undoes the
 * registrations.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dratara.gpsmapcamera.geotagphotos.AAIntersAd;
import com.dratara.gpsmapcamera.geotagphotos.AANativeAder;
import com.dratara.gpsmapcamera.geotagphotos.R;

import java.util.List;
import java.util.Locale;

public class MapData extends AppCompatActivity implements OnMapReadyCallback,  LocationListener, GpsStatus.Listener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set in onCreate before showGpsDisabledDialog can run, which needs it to build the
     * GoogleApiClient.
     */
    Context context;
    private GoogleMap mMap;
    TextView lat, lng, addrs1, mAltitude;
    private LocationManager mLocationManager;
    ProgressBar locPrg;
    GnssStatus.Callback mGnssStatusCallback;
    SupportMapFragment mapFragment;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    LocationSettingsRequest.Builder locationSettingsRequest;
    PendingResult<LocationSettingsResult> pendingResult;
    /**
     * Request code passed to startResolutionForResult. The settings dialog's answer comes back to
     * onActivityResult under it.
     */
    public static final int REQUEST_LOCATION = 1;
    SharedPreferences PrefsShared;
    SharedPreferences.Editor PrefEditor;
    RelativeLayout adLayouta;
    AAIntersAd InterAd;
    InterstitialAd mInterstitialAd;
    AANativeAder NativeAdd;
    int nativeAdRetries=0;
    /**
     * Map type that the next changeMapType tap applies. It starts at satellite.
     */
    int nextMapType = GoogleMap.MAP_TYPE_SATELLITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.map_data);
            try {
                ActionBar actionBar = this.getSupportActionBar();
                if (null != actionBar) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            } catch (
                    Exception e
            ) {
                e.printStackTrace();
            }
            setSharedPref();
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            context = getApplicationContext();
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            // onMapReady is the only place mMap is set. Until it runs, onLocationChanged and
            // changeMapType hit a null map inside their catch blocks.
            mapFragment.getMapAsync(this);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                mGnssStatusCallback = new GnssStatus.Callback() {
                };
            }
            // Each provider the device lists is requested. GPS updates come every 10 s and network
            // updates every 30 s; a 0 m minimum distance means timing alone triggers them.
            // Without location permission this throws, and the outer catch then skips all view
            // binding below. onDestroy removes the updates.
            if (mLocationManager.getAllProviders().indexOf(LocationManager.GPS_PROVIDER) >= 0) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
            }
            if (mLocationManager.getAllProviders().indexOf(LocationManager.NETWORK_PROVIDER) >= 0) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, this);
            }

            // Checked once, at creation, so turning GPS off later does not prompt again.
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                showGpsDisabledDialog();
            }

            // API 29 and newer use the GNSS callback built above. Older versions use the GpsStatus
            // listener, whose onGpsStatusChanged here is empty. onDestroy makes the matching
            // removal.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
            else
                mLocationManager.addGpsStatusListener(this);


            lat = findViewById(R.id.latitude);
            lng = findViewById(R.id.longitude);
            addrs1 = findViewById(R.id.mAddress);
            mAltitude = findViewById(R.id.mAltitude);
            locPrg = findViewById(R.id.locPrg);
            adLayouta=findViewById(R.id.adLayouta);
            try {
                InterAd=new AAIntersAd(MapData.this);
                NativeAdd=new AANativeAder(MapData.this);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // Premium users get no ad polling. INVISIBLE hides the ad area but keeps its layout
            // space.
            if(!PrefsShared.getBoolean("premium",false)){
                loadNativeAd();
            }else {
                adLayouta.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Releases what onCreate registered: location updates, the status listener and the settings client. */
    @Override
    protected void onDestroy() {
        try {
            mLocationManager.removeUpdates(this);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
            else
                mLocationManager.removeGpsStatusListener(this);
            if (googleApiClient != null)
                googleApiClient.disconnect();
        }catch (Exception e){e.printStackTrace();}
        super.onDestroy();
    }

    private void setSharedPref() {
        try {
            PrefsShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            PrefEditor = PrefsShared.edit();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onBackPressed() {
        try {
            // No ad, or premium set, finishes at once. Otherwise the interstitial is shown and
            // finish waits for its dismissal. Any exception falls back to super.onBackPressed.
            if (null == (mInterstitialAd= InterAd.getAd()) || PrefsShared.getBoolean("premium",false)) {
                finish();

            } else {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        finish();
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        InterAd.reloadAd();
                        Log.e("TAG", "The ad was shown.");
                    }
                });
                mInterstitialAd.show(MapData.this);
                return;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * When an ad is ready, it is shown in my_template on a white background. Otherwise another try
     * is scheduled while under 20 attempts and while the activity is alive.
     */
    private void loadNativeAd() {
        try {
            NativeAd nativeAd= NativeAdd.getAd();
            if(nativeAd!=null){
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff"))).build();

                TemplateView template = findViewById(R.id.my_template);
                template.setVisibility(View.VISIBLE);

                template.setStyles(styles);
                template.setNativeAd(nativeAd);
            }else {
                if (nativeAdRetries<20 && !isDestroyed()){
                    tryAgainNative();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private void tryAgainNative() {
        try {
            // One-shot delay of about 1 s. The counter rises only after the retried load returns.
            new CountDownTimer(1000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    try{
                        loadNativeAd();
                        nativeAdRetries++;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Geocoder lookups block, so each fix queues an AsyncTask. execute runs these tasks one at a
     * time, in order.
     */
    private void setAddrs(double lat, double lng) {
        try {
            new GeocodeTask().execute(lat, lng);
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Receives fixes from both providers. It hides the spinner, prints the values, queues a
     * reverse geocode and animates to the point at zoom 15. All steps share one try, so a null
     * mMap before onMapReady stops only the camera move, after the text is already updated.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            locPrg.setVisibility(View.GONE);
            // %.3f rounds in the default locale: 48.858370 becomes 48.858, and some locales print
            // a decimal comma.
            lat.setText(String.format("%.3f", location.getLatitude()));
            lng.setText(String.format("%.3f", location.getLongitude()));
            mAltitude.setText(String.format("%.3f", location.getAltitude()));
            setAddrs(location.getLatitude(), location.getLongitude());
            LatLng coordinate = new LatLng(location.getLatitude(), location.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 15));

        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
    /**
     * connect returns before the connection exists, and the settings check starts right after it.
     * The connection callbacks below are empty.
     */
    public void showGpsDisabledDialog() {
        try {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();
            requestLocationSettings();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * High accuracy at 1000 ms describes what the settings check should test for. This request is
     * used only for that check, not to receive fixes.
     */
    public void requestLocationSettings() {
        try {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(1000);

            locationSettingsRequest = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            checkLocationSettings();
        }catch (Exception e){e.printStackTrace();}
    }

    public void checkLocationSettings() {
        try {
            // The check runs asynchronously. onResult acts only on RESOLUTION_REQUIRED. Success
            // and other codes fall through the switch, and nothing happens.
            pendingResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest.build());
            pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // open device GPS settings
                            try {
                                // The dialog's answer returns to onActivityResult with
                                // REQUEST_LOCATION. A failed launch is ignored, and the screen
                                // keeps waiting for fixes.
                                status.startResolutionForResult(MapData.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException ignored) {
                            }
                            break;
                    }
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Parses the settings states from the result intent but keeps nothing, and exceptions are
     * swallowed. The updates registered in onCreate continue either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LocationSettingsStates.fromIntent(data);
        }catch (Exception e){}

    }

    @Override
    public void onGpsStatusChanged(int i) {

    }

    /**
     * Applies nextMapType, then advances it and wraps after terrain. With satellite = 2 and
     * terrain = 3, taps alternate. The first tap applies satellite (next becomes 3). The second
     * applies terrain (next becomes 4, past terrain, so back to 2). Before onMapReady, the null
     * map throws before the advance.
     */
    public void changeMapType(View view) {
        try {
            mMap.setMapType(nextMapType);
            nextMapType++;
            if (nextMapType > GoogleMap.MAP_TYPE_TERRAIN) {
                nextMapType = GoogleMap.MAP_TYPE_SATELLITE;
            }
        }catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Enables traffic, buildings, the location dot with its button, zoom buttons, the compass and
     * rotation. setMyLocationEnabled throws without location permission, and the shared try then
     * skips every setting after it, including the marker listener.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            mMap = googleMap;

            mMap.setTrafficEnabled(true);
            mMap.setBuildingsEnabled(true);
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(true);
            // On API 22 and lower, zoom is capped at 10, so the zoom 15 requested in
            // onLocationChanged is clamped to 10.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                mMap.setMaxZoomPreference(10);
                mMap.setBuildingsEnabled(false);
            }

            // Returning true consumes marker taps. The map then skips its default centering and
            // info window.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {

                    return true;

                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only for an active network that reports connected. No network, or any
     * exception, gives false.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    private class GeocodeTask extends AsyncTask<Double, Integer, List<Address>> {

        @Override
        protected List<Address> doInBackground(Double... doubles) {
            try {
                Geocoder geocoder = new Geocoder(MapData.this, Locale.getDefault());
                return geocoder.getFromLocation(doubles[0], doubles[1], 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed lookup, such as an IOException with no network, returns null, which
            // onPostExecute shows as the offline message.
            return null;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            try {
                if (addresses != null) {

                    // An empty list, meaning no address was found for the point, leaves the
                    // previous address text in place.
                    if (addresses.size() != 0)
                        addrs1.setText(addresses.get(0).getAddressLine(0));
                } else {
                    addrs1.setText("Internet not available");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
