/*
 * Runs a camera preview with a live location stamp laid over it: GPS and network fixes feed
 * reverse geocoding, a one-time weather lookup, a lat/long line and a small map marker inside
 * mapLayout. A capture first renders mapLayout to full_data.png in the app's external files
 * directory, with a map snapshot merged in when the map is shown and an address is known. It then
 * saves the rendered camera frame through BitmapUtils.sendImage and opens FinalPicDecor with the
 * saved path. State is shared through the default SharedPreferences: "premium" decides whether ads
 * load, the show flags decide which stamp rows are visible, and the addrs and lat_longer keys
 * carry the stamp text to the next screen. onCreate builds views and starts several delayed
 * timers. onResume checks the subscription, resumes the camera and banner, and registers location
 * through setAll. onPause removes those registrations.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dratara.gpsmapcamera.geotagphotos.AAIntersAd;
import com.dratara.gpsmapcamera.geotagphotos.AANativeAder;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser.PassThroughFilter;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.ext.BlurredFrameEffect;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.helper.FilterType;
import com.dratara.gpsmapcamera.geotagphotos.Flyinng.EffectAdapter;
import com.dratara.gpsmapcamera.geotagphotos.Flyinng.hardcode.HardCodeData;
import com.dratara.gpsmapcamera.geotagphotos.Glessentialssa.GLRootView;
import com.dratara.gpsmapcamera.geotagphotos.Glessentialssa.KameeraView;
import com.dratara.gpsmapcamera.geotagphotos.R;
import com.dratara.gpsmapcamera.geotagphotos.SubscriptionManager;
import com.dratara.gpsmapcamera.geotagphotos.UserUi.module.EffectsButton;
import com.dratara.gpsmapcamera.geotagphotos.rmoveita.ConfGlob;
import com.dratara.gpsmapcamera.geotagphotos.util.AnimationUtils;
import com.dratara.gpsmapcamera.geotagphotos.util.BitmapUtils;
import com.dratara.gpsmapcamera.geotagphotos.util.DisplayUtils;
import com.dratara.gpsmapcamera.geotagphotos.util.FileUtils;
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.common.Weather;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The activity is its own map callback, location listener, legacy GPS status listener and
 * GoogleApiClient callback. Fixes arrive through onLocationChanged and the map through onMapReady.
 * The status and connection callbacks further down have empty bodies.
 */
@SuppressLint({"ClickableViewAccessibility", "QueryPermissionsNeeded"})
public class MainKameraActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        LocationListener,
        GpsStatus.Listener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "CameraPreviewActivity";
    private static final boolean DEBUG = false;
    // Request code passed to startResolutionForResult when the location settings check asks the
    // user to turn location on. The answer comes back through onActivityResult.
    public static final int REQUEST_LOCATION = 1;
    LinearLayout mapLayout, mapLinear, newBtLayout, prg_address;
    private LinearLayout cameraSettingsFrag;
    private KameeraView cameraView;
    private boolean isRecording = false;
    private boolean canUseMediaCodec;
    private AnimCap captureAnimation;
    private int surfaceWidth;
    private int surfaceHeight;
    private RelativeLayout bottomControlPanel, grid1, grid2;
    RelativeLayout adLayouta;
    private RecyclerView filterListView, effectListView;
    private EffectsButton switchFilterBtn, switchFaceBtn, switchCameraBtn, cameraSettingBtn, appSettingBtn;
    private CameraSettingBtn cameraTouchBtn, cameraTimeLapseBtn, cameraLightBtn, cameraPictureTypeBtn;
    private ImageView cameraFocusView, cameraActionTip;
    ImageView weatherIcon, lastPic;
    private TextView timeCountDownText;
    // Assigned first thing in init by setSharedPref, before any code below reads a preference. The
    // one editor is shared by every writer, and each put is followed by apply, so writes are
    // persisted asynchronously.
    SharedPreferences PrefsShared;
    SharedPreferences.Editor PrefEditor;
    private LocationManager mLocationManager;
    private GoogleMap mMap;
    TextView mainHeading, temperature, address1, latlng, time, time2;
    View lower_border;
    // Set to the application context in setAll, which runs from onResume. Every capture path that
    // builds the full_data.png path goes through this field.
    Context context;
    ReviewManager manager;
    BillingClient billingClient;
    private FirebaseAnalytics mFirebaseAnalytics;
    SupportMapFragment mapFragment;
    LinearLayout weatherLinear;
    // bitmap1 holds the stamp layout rendered by getBitmapFromView, and bitmap2 holds the map
    // snapshot. mergeBitmaps draws bitmap2 over bitmap1 and writes the result.
    Bitmap bitmap1, bitmap2;
    // Set to true after the first weather request and not reset anywhere in this class. The
    // weather row is therefore fetched only for the first fix of each activity instance.
    boolean weatherUpdated = false;
    GoogleApiClient googleApiClient;
    String APP_ID = "YOUR_APP_ID";
    String ZONE_ID = "YOUR_ZONE_ID";

    // Built in requestLocationSettings and consumed by checkLocationSettings. pendingResult holds
    // the asynchronous answer of the settings check.
    LocationSettingsRequest.Builder locationSettingsRequest;
    LocationRequest locationRequest;
    PendingResult<LocationSettingsResult> pendingResult;
    private GLRootView glRootView;
    FrameLayout adContainerView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        try {

            // The AnimationUtils calls, the renderer filters and the setting buttons all read
            // ConfGlob.context, so it has to be set before any of them run.
            ConfGlob.context = this;
            // Must run before the preference reads below. It also counts this creation in
            // "timesOpen", which the subscription prompt and the back-press rating logic both
            // read.
            setSharedPref();

            try {
                // The thumbnail archive is unpacked 3 seconds after the first launch. "extracted"
                // is written only after upZipFile returns without throwing, so a failed unpack is
                // retried on the next launch.
                if (!PrefsShared.getBoolean("extracted", false)) {

                    // A CountDownTimer with an empty onTick works as a one-shot delay here. Its
                    // onFinish runs on the main thread, where the window flags may be changed.
                    new CountDownTimer(3000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            try {
                                FileUtils.upZipFile(getApplicationContext(),
                                        "filter/thumbs/thumbs.zip", getFilesDir().getAbsolutePath());
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                PrefEditor.putBoolean("extracted", true).apply();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Any exception in this first block is printed, and setup still goes on to inflate the
            // layout in the next block.
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Every findViewById call below depends on this layout being inflated first.
            setContentView(R.layout.kamera_prv);

            try {

                // The analytics instance is obtained 5 seconds after start, so no analytics object
                // exists during the first seconds of the screen.
                new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {
                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Keeps the display awake while the preview is open by adding FLAG_KEEP_SCREEN_ON to
            // the current window attributes.
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(attrs);
            glRootView = findViewById(R.id.camera_view);
            // KameeraView drives rendering into glRootView. The rest of the class reaches the
            // renderer through getGlRender() and the camera through getCameraEngine().
            cameraView = new KameeraView(this, glRootView);

            mapLayout = findViewById(R.id.mapLayout);
            mapLinear = findViewById(R.id.mapLinear);
            temperature = findViewById(R.id.temperature);
            weatherIcon = findViewById(R.id.weatherIcon);
            weatherLinear = findViewById(R.id.weatherLinear);
            newBtLayout = findViewById(R.id.newBtLayout);
            lastPic = findViewById(R.id.lastPic);
            grid1 = findViewById(R.id.grid1);
            grid2 = findViewById(R.id.grid2);
            adLayouta = findViewById(R.id.adLayouta);
            lower_border = findViewById(R.id.lower_border);
            adContainerView = findViewById(R.id.ad_view_container);
        } catch (Exception e) {
            e.printStackTrace();
        }

        captureAnimation = findViewById(R.id.capture_animation_view);
        manager = ReviewManagerFactory.create(getApplicationContext());
        // One billing client for the activity's lifetime. It is connected in premium_sub_check on
        // every resume, and the purchase listener passed here is the empty lambda declared further
        // down.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener(billingListener)
                .build();

        try {
            // The surface size is stored for FinallyTakePic, which passes it to
            // BitmapUtils.sendImage as the size of the frame to save. The same size also scales
            // the capture flash animation.
            cameraView.setScreenSizeChangedListener((width, height) -> {
                try {
                    surfaceWidth = width;
                    surfaceHeight = height;
                    captureAnimation.resetAnimationSize(width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            filterListView = findViewById(R.id.filter_list);
            LinearLayoutManager filterListLayoutManager = new LinearLayoutManager(this);
            filterListLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            filterListView.setLayoutManager(filterListLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // The filter list is filled 4 seconds after start. Until then filterListView has a
            // layout manager but no adapter.
            new CountDownTimer(4000, 1000) {


                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {
                        // Copies every FilterType and inserts NONE right after the first one. For
                        // example, values [A, B, C] become [A, NONE, B, C]. If NONE is itself
                        // among the values, it then appears twice.
                        List<FilterType> list = new ArrayList<>();
                        for (int i = 0; i < FilterType.values().length; i++) {
                            list.add(FilterType.values()[i]);
                            if (i == 0) {
                                list.add(FilterType.NONE);
                            }
                        }
                        FilterAdapter filterAdapter = new FilterAdapter(getApplicationContext(), list);
                        filterListView.setAdapter(filterAdapter);
                        // A chosen filter replaces the last filter of the renderer's customized
                        // chain, so filters are swapped one for another rather than stacked.
                        filterAdapter.setOnFilterChangeListener((filterType) -> {
                            try {
                                cameraView.getGlRender().switchLastFilterOfCustomizedFilters(filterType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // initButtons wires the effect buttons and the setting toggles. cameraSettingBtn is
            // assigned separately just after it, so that button's listener is set here.
            initButtons();
            cameraSettingBtn = findViewById(R.id.btn_camera_setting);
            cameraSettingBtn.setOnClickEffectButtonListener(this::requestShowCameraSettingsFrag);
            cameraSettingsFrag = findViewById(R.id.rl_camera_setting_content);
            cameraActionTip = findViewById(R.id.iv_frag_camera_action_tip);
            bottomControlPanel = findViewById(R.id.bottom_control_panel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            timeCountDownText = findViewById(R.id.tv_frag_camera_time_lapse_number);
            effectListView = findViewById(R.id.effect_list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LinearLayoutManager effectListLayoutManager = new LinearLayoutManager(this);
            effectListLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            effectListView.setLayoutManager(effectListLayoutManager);
            // HardCodeData.itemList is filled by initHardCodeData, and the effect adapter is built
            // from that list.
            HardCodeData.initHardCodeData();
            EffectAdapter effectAdapter = new EffectAdapter(this, HardCodeData.itemList);
            effectListView.setAdapter(effectAdapter);
            mainHeading = findViewById(R.id.mainHeading);
            // "1" acts as a marker for no geocoded address yet. saveImage compares the heading
            // against it, and GeocodeTask replaces it once an address is found.
            mainHeading.setText("1");
            address1 = findViewById(R.id.address);
            latlng = findViewById(R.id.latlng);
            time = findViewById(R.id.time);
            time2 = findViewById(R.id.time2);
            prg_address = findViewById(R.id.prg_address);
        } catch (Exception e) {
            e.printStackTrace();
        }

        enableOrientationDetection();

        // On API 29 and up, this empty GNSS callback is what setAll registers and onPause
        // unregisters. On older versions the field stays null and the activity itself is
        // registered as a GpsStatus listener instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            mGnssStatusCallback = new GnssStatus.Callback() {
            };
        }

        try {
            // Both ad wrappers are always created, but they load only when the stored premium flag
            // is false. That flag reflects the last saved subscription check, because
            // premium_sub_check only runs later in onResume.
            InterAd = new AAIntersAd(this);
            NativeAdd = new AANativeAder(this);
            if (!(PrefsShared.getBoolean("premium", false))) {
                InterAd.loadAd();
                NativeAdd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Posting waits until adContainerView has been laid out, so getAdSize can read a real
            // container width instead of 0.
            adContainerView.post(() -> {
                try {
                    if (!(PrefsShared.getBoolean("premium", false))) {
                        loadBanner();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // timesOpen was already incremented in setSharedPref, so a first launch reads 1. A
        // non-premium user is shown the subscription screen 2.5 seconds after the second and the
        // fourth creation only.
        if (!PrefsShared.getBoolean("premium", false) && (PrefsShared.getInt("timesOpen", 0) == 2 || PrefsShared.getInt("timesOpen", 0) == 4)) {

            new CountDownTimer(2500, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    startActivity(new Intent(MainKameraActivity.this, SubscriptionManager.class));
                }
            }.start();
        }
    }

    // Has the View-parameter signature that layout click handlers use, and opens the subscription
    // screen without any ad gating.
    public void BuyPremium(View view) {
        startActivity(new Intent(
                MainKameraActivity.this, SubscriptionManager.class
        ));
    }

    private void loadBanner() {
        try {

            // The banner is built 1.5 seconds after the container's layout pass.
            new CountDownTimer(1500, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // Create a new ad view.
                    adView = new AdView(getApplicationContext());

                    adView.setAdUnitId(getResources().getString(R.string.Banner));
                    // Clearing the container first means repeated calls leave only the newest
                    // AdView in it.
                    adContainerView.removeAllViews();
                    adContainerView.addView(adView);

                    AdSize adSize = getAdSize();

                    // Set the adaptive ad size on the ad view.
                    adView.setAdSize(adSize);

                    // Start loading the ad in the background.
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.loadAd(adRequest);

                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Converts the available width from pixels to dp for an anchored adaptive banner. For example,
    // a container width of 0 falls back to a display width of 1080 px, and 1080 / 2.75 density
    // gives 392 dp after truncation.
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Use the container's width if it is set, otherwise use the Display's width.
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    AANativeAder NativeAdd;

    // Turns off the sensor listener before toggling, so a manual orientation choice is not
    // overridden. enableOrientationDetection is only called from init, so automatic switching
    // stays off for the rest of this activity instance.
    public void changeOrientation(View view) {
        orientationEventListener.disable();
        if (portrait) {
            portrait = false;
            setOrientationLandscape();
        } else {
            portrait = true;
            setOrientationPortrait();
        }
    }

    OrientationEventListener orientationEventListener;

    // Written by the sensor listener and by changeOrientation. setAll reads it to decide whether
    // to re-place the stamp, and startDecorateActivity passes it to the next screen.
    boolean portrait = true;

    private void enableOrientationDetection() {
        try {
            orientationEventListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Landscape is entered at 70–130 or 230–300 degrees, and portrait is restored
                    // at 60 or below, or at 310 and above. The gaps 61–69, 131–229 and 301–309
                    // change nothing, which keeps the state from flickering near a boundary. A
                    // flat device reports -1, which counts as at most 60 and switches a landscape
                    // stamp back to portrait.
                    if (orientation >= 70 && orientation <= 130 && portrait) {
                        portrait = false;
                        setOrientationLandscape();
                    } else if (orientation >= 230 && orientation <= 300 && portrait) {
                        portrait = false;
                        setOrientationLandscape();
                    } else if (orientation <= 60 && !portrait) {
                        portrait = true;
                        setOrientationPortrait();
                    } else if (orientation >= 310 && !portrait) {
                        portrait = true;
                        setOrientationPortrait();
                    }
                }
            };
            // On devices without an orientation sensor, the listener is created but never enabled,
            // so only changeOrientation can switch the stamp.
            if (orientationEventListener.canDetectOrientation()) {
                orientationEventListener.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Landscape is emulated by rotating the stamp 90 degrees inside the portrait layout and
    // centering it with 1sdp margins. It is then shifted left by a third of the screen width
    // divided further: 1080 px / 3.2 gives a 337.5 px shift. All four margins are the same
    // dimension, so their order in setMargins has no effect.
    private void setOrientationLandscape() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int leftMar = getResources().getDimensionPixelSize(R.dimen._1sdp);
            int rightMar = getResources().getDimensionPixelSize(R.dimen._1sdp);
            int topMar = getResources().getDimensionPixelSize(R.dimen._1sdp);
            int bottomMar = getResources().getDimensionPixelSize(R.dimen._1sdp);

            mapLayout.setRotation(90);
            RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlLayout.setMargins(rightMar, leftMar, topMar, bottomMar);
            rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            mapLayout.setLayoutParams(rlLayout);
            float shiftX = (float) (displayMetrics.widthPixels / 3.2);
            mapLayout.setTranslationX(-shiftX);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Undoes the landscape rotation, and setPlacements replaces the centered layout params. The
    // small translation is width / 300, so 1080 px gives 3.6 px.
    private void setOrientationPortrait() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float shiftX = displayMetrics.widthPixels / 300.0F;
            mapLayout.setRotation(0);
            setPlacements();
            mapLayout.setTranslationX(shiftX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The helper is asked for metric units, which is why the temperature gets a Celsius sign. The
    // callbacks update the temperature text and the icon.
    private void getWeatherUpdates(double latitude, double longitude) {
        try {
            OpenWeatherMapHelper helper = new OpenWeatherMapHelper(getString(R.string.OPEN_WEATHER_MAP_API_KEY));
            helper.setUnits("metric");

// Getting current weather data according to the coordinates of the user current location
            helper.getCurrentWeatherByGeoCoordinates(latitude, longitude, new CurrentWeatherCallback() {
                @Override
                public void onSuccess(CurrentWeather currentWeather) {
                    try {
                        // The maximum temperature is shown with its fraction cut off by
                        // cropString, so 23.87 is shown as "23℃".
                        String tempMax = currentWeather.getMain().getTempMax() + "";
                        temperature.setText(cropString(tempMax) + "℃");
                        // Only the first weather condition's icon is used. If the list is empty,
                        // the get throws and is caught here, with the temperature already set.
                        setWeatherIcon(currentWeather.getWeather().get(0).getIcon());

                        Log.e(TAG, "Coordinates: " + currentWeather.getWeather().get(0).getIcon() + ", " + currentWeather.getCoord().getLon() + "\n"
                                + "Weather Description: " + currentWeather.getWeather().get(0).getDescription() + "\n"
                                + "Temperature: " + currentWeather.getMain().getTempMax() + "\n"
                                + "Wind Speed: " + currentWeather.getWind().getSpeed() + "\n"
                                + "City, Country: " + currentWeather.getName() + ", " + currentWeather.getSys().getCountry());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.v(TAG, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Cuts the string at its last '.', so the value is truncated, not rounded: "23.87" gives "23"
    // and "-0.5" gives "-0". A null or empty input is returned unchanged, and only an exception
    // turns the result into a single space.
    private String cropString(String input) {
        try {
            if (input != null && input.length() > 0) {
                int charAt = input.lastIndexOf(".");
                if (charAt != -1) {
                    input = input.substring(0, charAt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            input = " ";
        }
        return input;
    }

    // Cycle state for openGrid: 0 means no grid, then each tap advances to 1 (grid1 shown), 2
    // (grid2 shown), and back to 0 (both hidden).
    int gridVal = 0;

    public void openGrid(View view) {
        try {

            if (gridVal == 0) {
                grid1.setVisibility(View.VISIBLE);
                grid2.setVisibility(View.GONE);
                gridVal = gridVal + 1;
            } else if (gridVal == 1) {
                grid1.setVisibility(View.GONE);
                grid2.setVisibility(View.VISIBLE);
                gridVal = gridVal + 1;
            } else if (gridVal == 2) {
                grid1.setVisibility(View.GONE);
                grid2.setVisibility(View.GONE);
                gridVal = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Picasso holds its targets weakly, so these fields keep them until the bitmap arrives.
    Target weatherIconTarget, lastPicTarget;

    // Builds the icon address from the service's icon code plus "@2x.png". Both memory and network
    // caching are turned off, so every call downloads the icon again. The new Target is stored in
    // weatherIconTarget so it lives until the bitmap arrives.
    private void setWeatherIcon(String code) {
        try {
            String web = "https://openweathermap.org/img/wn/";
            String png = code + "@2x.png";
            String icon_link = web + png;
            Log.e("iconCode", icon_link);

            Picasso.get().load(icon_link)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(weatherIconTarget = new Target() {
                              @Override
                              public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                  try {
                                      weatherIcon.setImageBitmap(bitmap);
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }
                              }

                              @Override
                              public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                  Log.e("onBitmapFailed", e.getMessage());
                              }

                              @Override
                              public void onPrepareLoad(Drawable placeHolderDrawable) {

                              }
                          }
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // InterAd owns loading of the interstitial. mInterstitialAd holds the ad most recently taken
    // from it by one of the open methods below.
    AAIntersAd InterAd;
    InterstitialAd mInterstitialAd;

    // If an interstitial is loaded and the user is not premium, the file-name screen opens only
    // after the ad is dismissed, or fails to show. Otherwise it opens at once.
    public void openFileName(View view) {
        try {

            // The ad is taken from the wrapper each time. onAdShowedFullScreenContent drops the
            // reference and asks the wrapper to reload, so the next navigation gets a fresh ad.
            mInterstitialAd = InterAd.getAd();
            if ((mInterstitialAd != null) && !(PrefsShared.getBoolean("premium", false))) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        startActivity(new Intent(
                                MainKameraActivity.this,
                                FileName.class
                        ));
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        startActivity(new Intent(MainKameraActivity.this, FileName.class));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        InterAd.reloadAd();
                        Log.e("TAG", "The ad was shown.");
                    }
                });
                mInterstitialAd.show(this);
            } else {
                startActivity(new Intent(
                        MainKameraActivity.this,
                        FileName.class
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Purchase updates delivered to this listener are not acted on. The premium flag is set only
    // by the subscription query in premium_sub_check.
    PurchasesUpdatedListener billingListener = (billingResult, purchases) -> {
    };

    // Runs once per activity creation, not on each resume. For example, a stored 3 becomes 4 and
    // is written back with apply.
    private void setSharedPref() {
        try {
            PrefsShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            PrefEditor = PrefsShared.edit();
            int times = PrefsShared.getInt("timesOpen", 0);
            times = times + 1;
            PrefEditor.putInt("timesOpen", times).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Renders a view into an opaque RGB_565 bitmap: the view's background is drawn first, or white
    // when it has none, and then the view itself. The bitmap is created outside the try, so a view
    // with zero width or height makes createBitmap throw to the caller.
    private static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        try {

            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnedBitmap;
    }

    // Picks how the stamp is saved. With the map hidden, the stamp is written alone. With the map
    // shown, "tookFirstPic" forces a map snapshot. A heading still at "1" or reading "Internet not
    // available" saves the stamp alone, and any other heading takes a snapshot. "jogar" is reset
    // to false here and set to true only by takePicJogar, which marks a stamp-only capture.
    private void saveImage() {
        try {
            PrefEditor.putBoolean("jogar", false).apply();
            bitmap1 = getBitmapFromView(mapLayout);
            if (PrefsShared.getBoolean("showMap", true)) {
                if (PrefsShared.getBoolean("tookFirstPic", false)) {
                    Log.e("aa", "aa");
                    getMapSnapshot();
                } else if (mainHeading.getText().toString().equals("1")) {
                    takePicJogar();
                } else if (mainHeading.getText().toString().equals("Internet not available")) {
                    takePicJogar();
                } else {
                    Log.e("aa", "aa");
                    getMapSnapshot();
                }
            } else {
                // Each capture overwrites the same full_data.png in the app's external files
                // directory, and mkdirs makes sure that directory exists.
                File filePath = new File(context.getExternalFilesDir(null).getAbsolutePath());
                filePath.mkdirs();
                File file = new File(filePath, "full_data.png");

                Log.e("PATHHHH", file.getAbsolutePath());
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap1.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FinallyTakePic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stamp-only path: it marks "jogar" as true, writes bitmap1 as full_data.png, and then
    // continues to the frame capture. A failed write is printed, and the capture still goes on.
    private void takePicJogar() {
        PrefEditor.putBoolean("jogar", true).apply();
        File filePath = new File(context.getExternalFilesDir(null).getAbsolutePath());
        filePath.mkdirs();
        File file = new File(filePath, "full_data.png");

        Log.e("PATHHHH", file.getAbsolutePath());
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap1.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FinallyTakePic();
    }

    // The merged image takes its size and config from bitmap1, and the snapshot is drawn unscaled
    // at the top-left corner, so any part of it beyond bitmap1's bounds is cut off. Both sources
    // are recycled except on API 26 and 27. The result overwrites full_data.png before the frame
    // capture starts.
    private void mergeBitmaps(File fileName) {
        try {
            Bitmap combined = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
            Canvas canvas = new Canvas(combined);
            canvas.drawBitmap(bitmap1, new Matrix(), null);
            canvas.drawBitmap(bitmap2, 0, 0, null);

            if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)) {
            } else {
                bitmap1.recycle();
                bitmap2.recycle();
            }
            Log.e("RUNNNNNNNNNN", "gettingFinalMerge");
            try {
                FileOutputStream fos = new FileOutputStream(fileName);
                combined.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            FinallyTakePic();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // The snapshot arrives asynchronously. Its callback stores it as bitmap2 and merges it into
    // full_data.png, and the frame capture starts only after that merge.
    private void getMapSnapshot() {
        try {
            GoogleMap.SnapshotReadyCallback snapShotCallBack = new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap snapshot) {
                    try {
                        bitmap2 = snapshot;
                        File filePath = new File(context.getExternalFilesDir(null).getAbsolutePath());
                        filePath.mkdirs();
                        File file = new File(filePath, "full_data.png");
                        mergeBitmaps(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // mMap is assigned only in onMapReady while showMap is on. Before that, the stamp is
            // saved alone.
            if (mMap == null) {
                takePicJogar();
                return;
            }
            mMap.snapshot(snapShotCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same interstitial gate as openFileName: with a loaded ad and no premium flag, TemplateMaker
    // opens after the ad is dismissed or fails to show; otherwise it opens immediately.
    public void openTemplate(View view) {
        try {

            mInterstitialAd = InterAd.getAd();
            if ((mInterstitialAd != null) && !(PrefsShared.getBoolean("premium", false))) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        startActivity(new Intent(
                                MainKameraActivity.this,
                                TemplateMaker.class
                        ));
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        startActivity(new Intent(MainKameraActivity.this, TemplateMaker.class));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        InterAd.reloadAd();
                        Log.e("TAG", "The ad was shown.");
                    }
                });
                mInterstitialAd.show(this);
            } else {
                startActivity(new Intent(MainKameraActivity.this, TemplateMaker.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same interstitial gate, leading to the MapData screen.
    public void openMap(View view) {
        try {

            mInterstitialAd = InterAd.getAd();
            if ((mInterstitialAd != null) && !(PrefsShared.getBoolean("premium", false))) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        startActivity(new Intent(
                                MainKameraActivity.this,
                                MapData.class
                        ));
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        startActivity(new Intent(MainKameraActivity.this, MapData.class));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        InterAd.reloadAd();
                        Log.e("TAG", "The ad was shown.");
                    }
                });
                mInterstitialAd.show(this);
            } else {
                startActivity(new Intent(
                        MainKameraActivity.this,
                        MapData.class
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The address lookup runs in the background and updates the texts later. The lat/long text and
    // the marker are set at once, and weather is requested for the first fix only.
    private void setAddrs(double latitude, double longitude) {
        try {
            new GeocodeTask().execute(latitude, longitude);
            setLatlng(latitude, longitude);
            setMarker(latitude, longitude);

            if (!weatherUpdated) {
                getWeatherUpdates(latitude, longitude);
                weatherUpdated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same interstitial gate, leading to the InternalStorage screen.
    public void openStorage(View view) {
        try {
            mInterstitialAd = InterAd.getAd();
            if ((mInterstitialAd != null) && !(PrefsShared.getBoolean("premium", false))) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        startActivity(new Intent(
                                MainKameraActivity.this,
                                InternalStorage.class
                        ));
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        startActivity(new Intent(MainKameraActivity.this, InternalStorage.class));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        InterAd.reloadAd();
                        Log.e("TAG", "The ad was shown.");
                    }
                });
                mInterstitialAd.show(this);
            } else {
                startActivity(new Intent(
                        MainKameraActivity.this,
                        InternalStorage.class
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // clear removes the previous marker so only the latest fix is shown, and the camera animates
    // to zoom 15. While mMap is null (map hidden or not yet ready), the call throws and is caught,
    // so no marker is drawn.
    private void setMarker(double lat, double lng) {
        try {
            LatLng latLng = new LatLng(lat, lng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            mMap.clear();
            mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLatlng(double lat, double lng) {
        try {
            // Two decimals in the default format locale: 12.3456 becomes "12.35", and a locale
            // with a decimal comma gives "12,35".
            latlng.setText("Lat: " + String.format("%.2f", lat) + " | Long: " + String.format("%.2f", lng));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDateTime() {
        try {
            // h is the hour from 1 to 12, so 12:30 pm is shown as "12:30 PM". The pattern keeps the
            // two spaces between the date and the time.
            SimpleDateFormat theDate = new SimpleDateFormat("dd/MM/yyyy  h:mm a, z", Locale.getDefault());
            // The second line shows an abbreviated weekday, the day without a leading zero, and an
            // abbreviated month in the device locale.
            SimpleDateFormat theDate2 = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
            time.setText(theDate.format(new Date()));
            time2.setText(theDate2.format(new Date()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideAllControlBtn() {
        try {
            // Fades out the top control buttons, including appSettingBtn, and closes the settings
            // panel.
            AnimationUtils.displayAnim(switchFilterBtn, ConfGlob.context, R.anim.fast_faded_out, View.GONE);
            AnimationUtils.displayAnim(switchFaceBtn, ConfGlob.context, R.anim.fast_faded_out, View.GONE);
            AnimationUtils.displayAnim(cameraSettingBtn, ConfGlob.context, R.anim.fast_faded_out, View.GONE);
            AnimationUtils.displayAnim(switchCameraBtn, ConfGlob.context, R.anim.fast_faded_out, View.GONE);
            AnimationUtils.displayAnim(appSettingBtn, ConfGlob.context, R.anim.fast_faded_out, View.GONE);
            requestHideCameraSettingsFrag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAllControlBtn() {
        try {
            // Fades four of the top buttons back in. appSettingBtn is not among them.
            AnimationUtils.displayAnim(switchFilterBtn, ConfGlob.context, R.anim.fast_faded_in, View.VISIBLE);
            AnimationUtils.displayAnim(switchFaceBtn, ConfGlob.context, R.anim.fast_faded_in, View.VISIBLE);
            AnimationUtils.displayAnim(cameraSettingBtn, ConfGlob.context, R.anim.fast_faded_in, View.VISIBLE);
            AnimationUtils.displayAnim(switchCameraBtn, ConfGlob.context, R.anim.fast_faded_in, View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Wires the effect buttons, the camera settings toggles, the shutter button and the preview's
    // touch callbacks. Each handler catches its own exceptions so that one failing view does not
    // stop the rest from being wired.
    private void initButtons() {
        try {
            switchFilterBtn = getEffectsBtn(R.id.btn_switch_filter);
            switchFilterBtn.setOnClickEffectButtonListener(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    try {
                        hideTips();
                        switchFilterBtn.setSelected(false);
                        // Opening the filter list hides the stamp. It comes back when the preview
                        // is tapped or back is pressed while the bottom panel is hidden.
                        AnimationUtils.displayAnim(mapLayout, ConfGlob.context, R.anim.fast_faded_out, View.GONE);
                        requestShowFilterView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            switchFaceBtn = getEffectsBtn(R.id.btn_switch_face);
            switchFaceBtn.setOnClickEffectButtonListener(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    try {
                        hideTips();
                        switchFaceBtn.setSelected(false);
                        requestShowEffectView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            switchCameraBtn = getEffectsBtn(R.id.btn_switch_camera);
            switchCameraBtn.setOnClickEffectButtonListener(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    try {
                        // The button's selected state only tracks which camera is in use. The
                        // actual switch is done by the renderer.
                        switchCameraBtn.setSelected(!switchCameraBtn.isSelected());
                        cameraView.getGlRender().switchCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cameraView.setRootViewClickListener(new KameeraView.RootViewClickListener() {
                @Override
                public void onRootViewTouched(MotionEvent motionEvent) {
                    try {
                        displayFocusAnim(motionEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRootViewClicked() {
                    try {
                        requestHideCameraSettingsFrag();
                        hideTips();
                        // A hidden bottom panel means a filter or effect list is open. A tap
                        // closes the lists and fades the stamp and the panel back in.
                        if (bottomControlPanel.getVisibility() == View.GONE) {
                            requestHideFilterAndEffectView();
                            AnimationUtils.displayAnim(mapLayout, ConfGlob.context, R.anim.fast_faded_in, View.VISIBLE);
                            AnimationUtils.displayAnim(bottomControlPanel, ConfGlob.context, R.anim.fast_faded_in, View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRootViewLongClicked() {
                    try {
                        // A long press captures only while the touch-capture setting is selected.
                        if (cameraTouchBtn.isSelected()) {
                            requestTakePicture();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each setting pairs an effect button with its label. changeState flips the selection,
            // and other code reads isSelected: the touch setting on long press, the timer in
            // requestTakePicture.
            cameraTouchBtn = new CameraSettingBtn(R.id.btn_camera_touch, R.id.tv_camera_touch).register(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    try {
                        cameraTouchBtn.changeState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cameraTimeLapseBtn = new CameraSettingBtn(R.id.btn_camera_time_lapse, R.id.tv_camera_time_lapse).register(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    try {
                        cameraTimeLapseBtn.changeState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cameraLightBtn = new CameraSettingBtn(R.id.btn_camera_light, R.id.tv_camera_light).register(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    try {
                        cameraLightBtn.changeState();
                        // changeState has already flipped the state, so a newly selected light
                        // opens the flash and a deselected one closes it.
                        if (cameraLightBtn.isSelected()) {
                            cameraView.getCameraEngine().requestOpenFlashLight(true);
                        } else {
                            cameraView.getCameraEngine().requestCloseFlashLight();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cameraPictureTypeBtn = new CameraSettingBtn(R.id.btn_camera_picture_type, R.id.tv_camera_picture_type).register(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    try {
                        cameraPictureTypeBtn.changeState();
                        if (cameraPictureTypeBtn.isSelected()) {
                            // Post-process slot 0 swaps between the blurred frame effect and a
                            // pass-through filter, so deselecting removes the frame rather than
                            // stacking filters.
                            cameraView.getGlRender().switchFilterOfPostProcessAtPos(new BlurredFrameEffect(ConfGlob.context), 0);
                        } else {
                            cameraView.getGlRender().switchFilterOfPostProcessAtPos(new PassThroughFilter(ConfGlob.context), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Button takePictureBtn = findViewById(R.id.btn_takePicture);
            takePictureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        requestTakePicture();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            appSettingBtn = getEffectsBtn(R.id.btn_app_setting);
            appSettingBtn.setOnClickEffectButtonListener(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    try {
                        appSettingBtn.setSelected(!appSettingBtn.isSelected());
                        // Only toggles the button's look and shows a short toast.
                        showHint(".");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cameraFocusView = findViewById(R.id.iv_focus_anim_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Passes the saved frame's path, the media type (FinallyTakePic sends 1) and the current
    // portrait flag to FinalPicDecor.
    private void startDecorateActivity(String mediaFile, int mediaType) {

        try {
            Intent intent = new Intent(MainKameraActivity.this, FinalPicDecor.class);
            intent.putExtra(FinalPicDecor.SAVED_MEDIA_FILE, mediaFile);
            intent.putExtra(FinalPicDecor.SAVED_MEDIA_TYPE, mediaType);
            intent.putExtra("portrait", portrait);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideTips() {
        try {
            cameraActionTip.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayFocusAnim(MotionEvent event) {
        try {

            // Centers the focus ring on the touch point by offsetting half of the reference
            // length. For example, a touch at (500, 800) with a 150 px length gives margins of
            // (425, 725).
            int focusLeft = (int) (event.getX() - DisplayUtils.getRefLength(ConfGlob.context, 150f) / 2);
            int focusTop = (int) (event.getY() - DisplayUtils.getRefLength(ConfGlob.context, 150f) / 2);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraFocusView.getLayoutParams();
            layoutParams.leftMargin = focusLeft;
            layoutParams.topMargin = focusTop;
            cameraFocusView.setLayoutParams(layoutParams);

            cameraFocusView.clearAnimation();
            Animation cameraFocus = android.view.animation.AnimationUtils.loadAnimation(ConfGlob.context, R.anim.anim_camera_focus);
            cameraFocus.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The ring hides itself when its animation ends, so a new touch restarts it
                    // from a clean state after clearAnimation.
                    cameraFocusView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cameraFocusView.setVisibility(View.VISIBLE);
            cameraFocusView.startAnimation(cameraFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePic() {
        try {
            saveImage();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Final capture step, reached after the stamp has been saved. The stamp texts are stored under
    // "addrs1", "addrs2" and "lat_longer" for the next screen. The flash animation plays, and the
    // frame read is queued as a renderer post-draw task. That task saves the frame at the stored
    // surface size and opens the decorate screen with the file path returned by the callback.
    private void FinallyTakePic() {

        try {

            PrefEditor.putString("addrs1", mainHeading.getText().toString()).apply();
            PrefEditor.putString("addrs2", address1.getText().toString()).apply();
            PrefEditor.putString("lat_longer", latlng.getText().toString()).apply();

            hideTips();
            captureAnimation.setVisibility(View.VISIBLE);
            captureAnimation.startAnimation();

            cameraView.getGlRender().addPostDrawTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapUtils.sendImage(surfaceWidth, surfaceHeight, ConfGlob.context, new FileUtils.FileSavedCallback() {
                            @Override
                            public void onFileSaved(String file) {
                                startDecorateActivity(file, 1);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Seconds left on the self-timer. requestTakePicture sets it, and the handler counts it down.
    private int timeCountDown;

    private void requestTakePicture() {
        try {
            if (cameraTimeLapseBtn.isSelected()) {
                // Starting at 4, the first message is handled right away and shows 3. Then 2 and 1
                // follow a second apart, and the picture is taken when the count reaches 0, about
                // 3 seconds after the tap.
                timeCountDown = 4;
                Message message = timeCountDownHandler.obtainMessage(1);
                timeCountDownHandler.sendMessage(message);
            } else {
                takePic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Counts down once per second while the timer is active, then takes the picture.
    final Handler timeCountDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    timeCountDown--;
                    if (timeCountDown > 0) {
                        timeCountDownText.setText(timeCountDown + "");
                        AnimationUtils.displayAnim(timeCountDownText, ConfGlob.context, R.anim.anim_text_scale, View.VISIBLE);
                        Message message = timeCountDownHandler.obtainMessage(1);
                        // Each step schedules the next one a second later. Nothing cancels queued
                        // messages, so starting the timer again while it runs sends a second chain
                        // that decrements the same counter.
                        timeCountDownHandler.sendMessageDelayed(message, DateUtils.SECOND_IN_MILLIS);
                    } else {
                        timeCountDownText.setVisibility(View.GONE);
                        takePic();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    private void requestShowFilterView() {
        try {
            // The selected state guards against replaying the show animation on repeated taps. It
            // also tells requestHideFilterAndEffectView which list is open.
            if (!switchFilterBtn.isSelected()) {
                AnimationUtils.displayAnim(filterListView, ConfGlob.context, R.anim.anim_gallery_show, View.VISIBLE);
                AnimationUtils.displayAnim(bottomControlPanel, ConfGlob.context, R.anim.fast_faded_out, View.GONE);
                switchFilterBtn.setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestShowEffectView() {
        try {
            if (!switchFaceBtn.isSelected()) {
                AnimationUtils.displayAnim(effectListView, ConfGlob.context, R.anim.anim_gallery_show, View.VISIBLE);
                AnimationUtils.displayAnim(bottomControlPanel, ConfGlob.context, R.anim.fast_faded_out, View.GONE);
                switchFaceBtn.setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Closes whichever of the two lists is open and clears its button state. The caller restores
    // the stamp and the bottom panel.
    private void requestHideFilterAndEffectView() {
        try {
            if (switchFilterBtn.isSelected()) {
                AnimationUtils.displayAnim(filterListView, ConfGlob.context, R.anim.anim_gallery_hide, View.GONE);
                switchFilterBtn.setSelected(false);
            }
            if (switchFaceBtn.isSelected()) {
                AnimationUtils.displayAnim(effectListView, ConfGlob.context, R.anim.anim_gallery_hide, View.GONE);
                switchFaceBtn.setSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The settings panel opens only when its button is not already selected.
    // requestHideCameraSettingsFrag reverses this, and both keep the button's selected state in
    // step with the panel.
    private void requestShowCameraSettingsFrag() {
        try {
            if (!cameraSettingBtn.isSelected()) {
                AnimationUtils.displayAnim(cameraSettingsFrag, ConfGlob.context, R.anim.anim_setting_content_show, View.VISIBLE);
                cameraSettingBtn.setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestHideCameraSettingsFrag() {
        try {
            if (cameraSettingBtn.isSelected()) {
                AnimationUtils.displayAnim(cameraSettingsFrag, ConfGlob.context, R.anim.anim_setting_content_hide, View.GONE);
                cameraSettingBtn.setSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The ad view and the camera are paused together and resumed together in onResume. Location
    // updates, the status callback and the settings client are released here too.
    @Override
    protected void onPause() {
        super.onPause();
        // Pause the ad view and the camera.
        try {
            if (adView != null) {
                adView.pause();
            }
            if (cameraView != null) {
                cameraView.onPause();
            }
            // setAll registers these again on resume.
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                } else {
                    mLocationManager.removeGpsStatusListener(this);
                }
            }
            if (googleApiClient != null) {
                googleApiClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the device's image collection through the media store's external images URI with a
    // view intent.
    public void openGallery(View view) {
        try {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media"))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The subscription check is asynchronous. The read just below sees the premium flag
            // saved by an earlier check, and the check's own callback hides the ad areas once it
            // confirms a purchase.
            premium_sub_check();
            if (PrefsShared.getBoolean("premium", false)) {
                lower_border.setVisibility(View.GONE);
                adLayouta.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (adView != null) {
                adView.resume();
            }
            if (cameraView != null) {
                cameraView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Registers location, applies the stamp preferences and loads the last picture on
            // every resume, because onPause undoes the location part.
            setAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAll() {
        try {
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            context = getApplicationContext();
            // getMapAsync is requested on every resume, so onMapReady runs again and re-applies
            // the map preferences each time.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mLocationManager.getAllProviders().indexOf(LocationManager.GPS_PROVIDER) >= 0) {
                // Each provider the device has is registered, with a 30 s minimum interval and a
                // 0 m minimum distance. onPause removes the registration.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, this);
            }
            if (mLocationManager.getAllProviders().indexOf(LocationManager.NETWORK_PROVIDER) >= 0) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, this);
            }

            // Every resume with GPS off connects a new GoogleApiClient, which onPause disconnects,
            // and runs the location settings check again.
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDisabledDialog();
            }

            // Matches the version split in onPause, which unregisters the same callback or
            // listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
            } else {
                mLocationManager.addGpsStatusListener(this);
            }

            // Each stamp row follows its preference, and all of them default to shown when the key
            // has never been written.
            if (PrefsShared.getBoolean("showAddress", true)) {
                address1.setVisibility(View.VISIBLE);
            } else {
                address1.setVisibility(View.GONE);
            }

            if (PrefsShared.getBoolean("showDateTime", true)) {
                time.setVisibility(View.VISIBLE);
                time2.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
                time2.setVisibility(View.GONE);
            }

            if (PrefsShared.getBoolean("showLatLng", true)) {
                latlng.setVisibility(View.VISIBLE);
            } else {
                latlng.setVisibility(View.GONE);
            }


            if (PrefsShared.getBoolean("showWeather", true)) {
                weatherLinear.setVisibility(View.VISIBLE);
            } else {
                weatherLinear.setVisibility(View.GONE);
            }

            // In landscape, the rotated placement from setOrientationLandscape is kept instead of
            // being overwritten.
            if (portrait) {
                setPlacements();
            }

            // The last picture's folder and file name are stored as two keys, with the string
            // "null" as the not-set value. The image is resized to 200×200 and cropped to a circle
            // before it is shown, and the Target is kept in lastPicTarget until it loads.
            if (!PrefsShared.getString("lastPic1", "null").equals("null")) {
                Log.e("PICASO WORKING", "YES");
                File file = new File(PrefsShared.getString("lastPic1", "null"),
                        PrefsShared.getString("lastPic2", "null"));
                Picasso.get().load(file).resize(200, 200).into(lastPicTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Bitmap newBmp = getCroppedBitmap(bitmap);
                        lastPic.setImageBitmap(newBmp);
                        Log.e("onBitmapLoaded", "YES");
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Log.e("onBitmapFailed", "No");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Replaces mapLayout's layout params, which also drops the centering rule set in landscape.
    // With "stampTop" the stamp sits below the settings panel with a 15sdp top margin; otherwise
    // it sits above the bottom control panel with no top margin.
    private void setPlacements() {
        int topp = getResources().getDimensionPixelSize(R.dimen._15sdp);
        int leftp = getResources().getDimensionPixelSize(R.dimen._10sdp);
        int rightp = getResources().getDimensionPixelSize(R.dimen._10sdp);
        int bottomp = getResources().getDimensionPixelSize(R.dimen._15sdp);
        if (PrefsShared.getBoolean("stampTop", false)) {
            RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlLayout.setMargins(leftp, topp, rightp, bottomp);
            rlLayout.addRule(RelativeLayout.BELOW, R.id.rl_camera_setting_content);
            mapLayout.setLayoutParams(rlLayout);
        } else {
            RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlLayout.setMargins(leftp, 0, rightp, bottomp);
            rlLayout.addRule(RelativeLayout.ABOVE, R.id.bottom_control_panel);
            mapLayout.setLayoutParams(rlLayout);
        }
    }

    // Paints an opaque circle of radius width / 2 on a transparent ARGB_8888 canvas, then draws
    // the bitmap with SRC_IN so only pixels inside the circle remain. A 200×200 input gives a
    // circle of radius 100, and a shorter height clips the circle at top and bottom.
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(0xff424242);
            canvas.drawCircle(bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return output;
    }

    // Releases the banner and the camera, and stops the orientation sensor listener enabled in
    // init.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        try {
            if (adView != null) {
                adView.destroy();
            }
            if (cameraView != null) {
                cameraView.onDestroy();
            }
            if (orientationEventListener != null) {
                orientationEventListener.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Posts the toast to the UI thread, so callers on other threads can use it too.
    private void showHint(final String content) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private EffectsButton getEffectsBtn(int vId) {
        return findViewById(vId);
    }

    private TextView getTextView(int vId) {
        return findViewById(vId);
    }

    // Pairs a setting's effect button with its label. The selected state lives on the button, and
    // the label turns the app color when selected and white when not.
    class CameraSettingBtn {
        TextView hintText;
        EffectsButton effectsButton;

        CameraSettingBtn(int btnId, int tvId) {
            effectsButton = getEffectsBtn(btnId);
            hintText = getTextView(tvId);
        }

        boolean isSelected() {
            return effectsButton.isSelected();
        }

        void changeState() {
            if (!effectsButton.isSelected()) {
                effectsButton.setSelected(true);
                hintText.setTextColor(ConfGlob.context.getResources().getColor(R.color.app_color));
            } else {
                effectsButton.setSelected(false);
                hintText.setTextColor(Color.WHITE);
            }
        }

        /**
         * Returns this so a setting can be built and given its listener in one expression.
         */
        CameraSettingBtn register(EffectsButton.OnClickEffectButtonListener listener) {
            effectsButton.setOnClickEffectButtonListener(listener);
            return this;
        }
    }

    // Called for fixes from both the GPS and the network provider, each at most about every 30
    // seconds. Every fix starts a new geocode and moves the marker.
    @Override
    public void onLocationChanged(Location location) {
        try {
            setAddrs(location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    GnssStatus.Callback mGnssStatusCallback;

    @Override
    public void onGpsStatusChanged(int event) {

    }

    // Builds and connects a new GoogleApiClient, then starts the settings check right away.
    // onPause disconnects the client.
    public void showGpsDisabledDialog() {
        try {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();

            requestLocationSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestLocationSettings() {
        try {
            // High accuracy makes the settings check ask for the location mode that uses GPS.
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // These 1000 ms intervals feed only the settings check in checkLocationSettings. The
            // actual updates come from the 30 s LocationManager requests in setAll.
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(1000);
            locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            checkLocationSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Only RESOLUTION_REQUIRED is acted on. It shows the system dialog for turning location on,
    // and the answer returns to onActivityResult with REQUEST_LOCATION. Any other status code
    // leaves things as they are.
    public void checkLocationSettings() {
        try {
            pendingResult = LocationServices.SettingsApi
                    .checkLocationSettings(googleApiClient, locationSettingsRequest.build());
            pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(MainKameraActivity.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Parses the settings states from the result intent, but the parsed value is not kept.
            // An exception here is ignored.
            LocationSettingsStates.fromIntent(data);
        } catch (Exception e) {
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // With the map hidden, mMap is never assigned, so setMarker's calls fail quietly and
            // saveImage saves the stamp alone.
            if (PrefsShared.getBoolean("showMap", true)) {
                mapLinear.setVisibility(View.VISIBLE);
                mMap = googleMap;
                // The stored map type defaults to a normal map, and gestures are turned off so the
                // stamp's map moves only through setMarker.
                mMap.setMapType(PrefsShared.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL));
                mMap.getUiSettings().setAllGesturesEnabled(false);
                // On API 22 and below, zoom is capped at 10 and buildings are turned off, so
                // setMarker's zoom of 15 is clamped to 10 there.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    mMap.setMaxZoomPreference(10);
                    mMap.setBuildingsEnabled(false);
                }

                // Returning true consumes marker taps, so no info window opens and the camera does
                // not move.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        return true;
                    }
                });
            } else {
                mapLinear.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Looks up one address for a fix off the main thread, and onPostExecute then updates the stamp
    // texts on the main thread.
    private class GeocodeTask extends AsyncTask<Double, Integer, List<Address>> {

        @Override
        protected List<Address> doInBackground(Double... params) {
            try {
                // An exception from the geocoder is printed and turned into a null result, which
                // onPostExecute shows as the no-internet text.
                return new Geocoder(MainKameraActivity.this, Locale.getDefault()).getFromLocation(params[0], params[1], 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Address> result) {

            try {
                // The date and time are refreshed with every geocode result, so the stamp shows
                // the time of the latest fix, not the time of capture.
                setDateTime();

                // A null result sets the no-internet text, which saveImage checks for. An empty
                // list changes nothing, so the heading can stay "1" and the progress view stays
                // visible.
                if (result != null) {
                    if (result.size() != 0) {

                        // Joins locality, admin area and country with spaces. A missing part
                        // appears as the text "null" in the heading.
                        mainHeading.setText((result.get(0).getLocality() + " " +
                                result.get(0).getAdminArea() + " " +
                                result.get(0).getCountryName()));

                        address1.setText(result.get(0).getAddressLine(0));
                        prg_address.setVisibility(View.GONE);
                    }
                } else {
                    mainHeading.setText("Internet not available");
                    address1.setText("Internet not available");
                    prg_address.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Back first closes an open filter or effect list, which is the state where the bottom panel
    // is hidden. Otherwise it exits, except from the second creation on, while online and not yet
    // rated, when it shows the rate dialog instead.
    @Override
    public void onBackPressed() {
        try {
            if (bottomControlPanel.getVisibility() == View.GONE) {
                requestHideFilterAndEffectView();
                AnimationUtils.displayAnim(mapLayout, ConfGlob.context, R.anim.fast_faded_in, View.VISIBLE);
                AnimationUtils.displayAnim(bottomControlPanel, ConfGlob.context, R.anim.fast_faded_in, View.VISIBLE);
            } else {
                if (PrefsShared.getInt("timesOpen", 0) >= 2) {
                    if (isNetworkAvailable()) {
                        if ((PrefsShared.getBoolean("Rated", false))) {
                            exitOnBack();
                        } else {
                            rateDialog();
                        }
                    } else {
                        exitOnBack();
                    }
                } else {
                    exitOnBack();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exitOnBack() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    // Requests the in-app review flow and launches it when the request succeeds. When the request
    // fails, "Rated" is marked and the store page for this package is opened with a view intent,
    // and the activity finishes if no app can open it.
    public void rating_yes() {

        try {
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    try {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(MainKameraActivity.this, reviewInfo);
                        flow.addOnCompleteListener(task1 -> {
                            // The review flow has finished; nothing further to do.
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    try {
                        ((ReviewException) Objects.requireNonNull(task.getException())).getErrorCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }

                    try {
                        PrefEditor.putBoolean("Rated", true).apply();
                        try {
                            final Intent viewIntent =
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + getPackageName()));
                            startActivity(viewIntent);
                        } catch (Exception anfe) {
                            finish();
                        }
                    } catch (Exception e) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    // The dialog cannot be dismissed without a choice. The positive button marks "Rated" before
    // starting the review flow, so the dialog is not offered again; the neutral button closes the
    // activity.
    public void rateDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainKameraActivity.this, R.style.Dialograte);
            alertDialogBuilder.setTitle(R.string.RaterRateTheApp);
            alertDialogBuilder
                    .setMessage(R.string.RaterAsk)
                    .setCancelable(false)
                    .setPositiveButton(R.string.RaterRateFiveStars, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                PrefEditor.putBoolean("Rated", true).apply();
                                rating_yes();
                            } catch (Exception e) {
                                finish();
                            }
                            dialog.cancel();
                        }
                    })
                    .setNeutralButton(R.string.RaterNo, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                                finish();
                            } catch (Exception e) {
                                finish();
                            }
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reports true only when an active network exists and is connected. Any exception counts as
    // offline, which makes back skip the rate dialog.
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    // Connects the billing client on every resume and queries subscriptions. Premium is set when
    // the first purchase lists base_plan_name and is in the PURCHASED state, and it is cleared
    // when the list is empty. A non-empty list whose first entry does not match leaves the stored
    // flag as it was.
    private void premium_sub_check() {
        try {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready; query the active subscriptions.
                        if (billingClient.isReady()) {
                            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                            .setProductType(BillingClient.ProductType.SUBS)
                                            .build(),
                                    new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                            if (!list.isEmpty()) {
                                                if (list.get(0).getProducts().contains(base_plan_name) && list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                    PrefEditor.putBoolean("premium", true).apply();
                                                    lower_border.setVisibility(View.GONE);
                                                    adLayouta.setVisibility(View.GONE);
                                                    Log.e("reply premium", "Purchase Found");
                                                }
                                            } else {
                                                Log.e("reply premium", "Not Found");
                                                PrefEditor.putBoolean("premium", false).apply();
                                            }
                                        }
                                    });
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Product id compared against the products of the first returned subscription in
    // premium_sub_check.
    String base_plan_name = "geotag_premium";

    // Shares a plain-text message made of the app name as subject and the recommendation string
    // followed by the store address, through a chooser.
    public void theShareNow(View view) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String shareSub = getResources().getString(R.string.app_name);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            String recommend = getResources().getString(R.string.recommend_app) + "\n";
            String link = "https://play.google.com/store/apps/details?id=com.dratara.gpsmapcamera.geotagphotos.gpsstamps.geotagging.photolocation.travelphotos" + "\n";
            String message = recommend + link;
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(sendIntent, "choose one"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
