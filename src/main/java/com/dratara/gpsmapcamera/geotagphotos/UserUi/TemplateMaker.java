/*
 * Lets the user choose what the photo stamp shows and where it sits. Each choice is stored in
 * default SharedPreferences under mapType, stampTop, showMap, showAddress, showDateTime,
 * showWeather or showLatLng, and mirrored in a preview. onCreate binds the views, opens the
 * preferences, then applies the stored values to the checkboxes, radio buttons and preview views,
 * so setFindViews and setSharedPref must run before setDefaultPref. Each click handler writes its
 * key and updates the matching control and preview in one step. Non-premium users get a native ad
 * that is polled once a second, and back or the up arrow may show an interstitial before the
 * screen closes.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.maps.GoogleMap;
import com.dratara.gpsmapcamera.geotagphotos.AAIntersAd;
import com.dratara.gpsmapcamera.geotagphotos.AANativeAder;
import com.dratara.gpsmapcamera.geotagphotos.R;

public class TemplateMaker extends AppCompatActivity {
    /**
     * Read on every toggle as the source of truth; PrefEditor below is the one editor for all
     * writes, each applied at once.
     */
    SharedPreferences PrefsShared;
    SharedPreferences.Editor PrefEditor;
    RadioButton rdTop, rdBottom;
    CheckBox chNormal, chSat, chHybrid, chAddress, chMap, chDateTime, chWeather, chLatlng;
    TextView address, latlng, time1, time2,mainHeading;
    Button map_image;
    LinearLayout weatherLinear;
    /**
     * Hidden for premium users instead of loading an ad into it.
     */
    RelativeLayout adLayouta;
    /**
     * Supplies the interstitial through getAd and reloadAd on each back press.
     */
    AAIntersAd InterAd;
    /**
     * Refreshed from InterAd on each back press; cleared once the ad is on screen.
     */
    InterstitialAd mInterstitialAd;
    AANativeAder NativeAdd;
    /**
     * Counts native-ad retries. loadNativeAd stops scheduling new ones once it sees 20 or
     * more.
     */
    int nativeAdRetries=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything runs in one outer try, so a failure at any step leaves the later steps
        // undone. The ad helpers have their own try, so a failure while creating them still lets
        // the premium check run.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.template_maker);
            try {
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            setFindViews();
            setSharedPref();
            setDefaultPref();
            adLayouta=findViewById(R.id.adLayouta);
            try {
                InterAd = new AAIntersAd(this);
                NativeAdd = new AANativeAder(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing premium key counts as not premium, so ads load by default.
            if (!PrefsShared.getBoolean("premium", false)) {
                loadNativeAd();
            } else {
                adLayouta.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the helper for a ready ad. If one is present, it styles the template with a white
     * background and shows it. If not, it schedules another try through tryAgainNative, but only
     * while under 20 retries and while the activity is not destroyed.
     */
    private void loadNativeAd() {
        try {
            NativeAd nativeAd = NativeAdd.getAd();
            if (nativeAd != null) {
                // Use a default TemplateView style or customize as needed
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff"))).build();
                TemplateView template = findViewById(R.id.my_template);
                template.setVisibility(View.VISIBLE);
                template.setStyles(styles);
                template.setNativeAd(nativeAd);
            } else {
                if (nativeAdRetries<20 && !isDestroyed()) {
                    tryAgainNative();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A one-second CountDownTimer used only for its onFinish; onTick does nothing. The timer calls
     * back on the looper that created it, here the main thread, so loadNativeAd can touch views.
     */
    private void tryAgainNative() {
        try {
            CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    try {
                        loadNativeAd();
                        // The count rises after loadNativeAd returns, so the load run by the nth
                        // timer sees n-1. Timer 21's load sees 20 and schedules nothing. Counting
                        // the first call from onCreate, that makes at most 22 load attempts.
                        nativeAdRetries++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With a loaded ad and no premium, the interstitial is shown and finish runs on dismissal.
     * Otherwise finish runs at once, and super.onBackPressed() after it.
     */
    @Override
    public void onBackPressed() {
        try {
            mInterstitialAd = InterAd.getAd();
            if (mInterstitialAd != null && !PrefsShared.getBoolean("premium", false)) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        finish();

                        super.onAdDismissedFullScreenContent();

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        // Asks the helper for the next interstitial as soon as this one is on
                        // screen.
                        InterAd.reloadAd();

                        Log.e("TAG", "The ad was shown.");
                    }
                });
                mInterstitialAd.show(this);
                // Returning here keeps super.onBackPressed from running while the ad is up;
                // closing waits for the dismissal callback.
                return;
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * The radio pair is set twice: first by setStampPosition, then by the explicit check below.
     * The explicit check runs last, so it decides what is shown: stampTop true leaves Top checked.
     * Every other setter fills its checkbox and preview from the same preference key.
     */
    private void setDefaultPref() {
        try {
            setMapType();
            setStampPosition();
            if (PrefsShared.getBoolean("stampTop",false)){
                rdBottom.setChecked(false);
                rdTop.setChecked(true);
            }else {
                rdBottom.setChecked(true);
                rdTop.setChecked(false);

            }

            setMapImage();
            setAddress();
            setDateTime();
            setWeather();
            setLatlng();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the policy page with ACTION_VIEW; if no app handles it, the exception is only printed.
     */
    public void openLink(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy/")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A missing key counts as shown, so on first use the lat/lng line is visible and its box
     * checked. The other show keys below use the same default.
     */
    private void setLatlng() {
        if (PrefsShared.getBoolean("showLatLng", true)) {
            latlng.setVisibility(View.VISIBLE);
            chLatlng.setChecked(true);
        } else {
            latlng.setVisibility(View.GONE);
            chLatlng.setChecked(false);
        }
    }

    private void setDateTime() {
        chDateTime.setChecked(PrefsShared.getBoolean("showDateTime", true));
        if (PrefsShared.getBoolean("showDateTime", true)) {
            time1.setVisibility(View.VISIBLE);
            time2.setVisibility(View.VISIBLE);
        } else {
            time1.setVisibility(View.GONE);
            time2.setVisibility(View.GONE);
        }
    }

    private void setWeather() {
        chWeather.setChecked(PrefsShared.getBoolean("showWeather", true));
        if (PrefsShared.getBoolean("showWeather", true)) {
            weatherLinear.setVisibility(View.VISIBLE);
        } else {
            weatherLinear.setVisibility(View.GONE);
        }
    }

    private void setAddress() {
        chAddress.setChecked(PrefsShared.getBoolean("showAddress", true));
        if (PrefsShared.getBoolean("showAddress", true)) {
            address.setVisibility(LinearLayout.VISIBLE);
        } else {
            address.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * With showMap on, the background follows mapType: normal gives map1, satellite map2, hybrid
     * map3. Any other stored value leaves the background as inflated. With showMap off, the
     * preview is hidden and mapType is left as stored.
     */
    private void setMapImage() {
        chMap.setChecked(PrefsShared.getBoolean("showMap", true));
        if (PrefsShared.getBoolean("showMap", true)) {
            if (PrefsShared.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL) == GoogleMap.MAP_TYPE_NORMAL) {
                map_image.setBackgroundResource(R.drawable.map1);
            } else if (PrefsShared.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL) == GoogleMap.MAP_TYPE_SATELLITE) {
                map_image.setBackgroundResource(R.drawable.map2);
            } else if (PrefsShared.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL) == GoogleMap.MAP_TYPE_HYBRID) {
                map_image.setBackgroundResource(R.drawable.map3);
            }
        } else {
            map_image.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * The three map checkboxes act as one choice: each handler writes its GoogleMap constant and
     * unchecks the other two. The preview image changes even while the map is hidden, because
     * visibility is left alone.
     */
    public void checkNormal(View v) {
        PrefEditor.putInt("mapType", GoogleMap.MAP_TYPE_NORMAL).apply();
        chNormal.setChecked(true);
        chSat.setChecked(false);
        chHybrid.setChecked(false);
        map_image.setBackgroundResource(R.drawable.map1);
    }

    public void checkSat(View v) {
        PrefEditor.putInt("mapType", GoogleMap.MAP_TYPE_SATELLITE).apply();
        chNormal.setChecked(false);
        chSat.setChecked(true);
        chHybrid.setChecked(false);
        map_image.setBackgroundResource(R.drawable.map2);

    }

    public void checkHybrid(View v) {
        PrefEditor.putInt("mapType", GoogleMap.MAP_TYPE_HYBRID).apply();
        chNormal.setChecked(false);
        chSat.setChecked(false);
        chHybrid.setChecked(true);
        map_image.setBackgroundResource(R.drawable.map3);

    }

    /**
     * Writes stampTop as true; setDefaultPref reads it back the next time this screen opens.
     */
    public void checkTop(View v) {
        PrefEditor.putBoolean("stampTop", true).apply();
        rdTop.setChecked(true);
        rdBottom.setChecked(false);
    }

    public void checkBottom(View v) {
        PrefEditor.putBoolean("stampTop", false).apply();
        rdTop.setChecked(false);
        rdBottom.setChecked(true);
    }

    /**
     * Decides from the stored value rather than the checkbox state, then writes the opposite. The
     * key, checkbox and preview stay in step as long as only these handlers change them.
     */
    public void showMap(View v) {
        if (PrefsShared.getBoolean("showMap", true)) {
            chMap.setChecked(false);
            map_image.setVisibility(LinearLayout.GONE);
            PrefEditor.putBoolean("showMap", false).apply();
        } else {
            chMap.setChecked(true);
            map_image.setVisibility(LinearLayout.VISIBLE);
            PrefEditor.putBoolean("showMap", true).apply();
        }
    }

    /**
     * Flips showAddress the same way showMap does, hiding or showing the address preview.
     */
    public void showAddress(View v) {
        if (PrefsShared.getBoolean("showAddress", true)) {
            chAddress.setChecked(false);
            address.setVisibility(LinearLayout.GONE);
            PrefEditor.putBoolean("showAddress", false).apply();
        } else {
            chAddress.setChecked(true);
            address.setVisibility(LinearLayout.VISIBLE);
            PrefEditor.putBoolean("showAddress", true).apply();
        }
    }

    /**
     * One key controls both time previews, so they are always hidden or shown together.
     */
    public void showDateTime(View v) {
        if (PrefsShared.getBoolean("showDateTime", true)) {
            chDateTime.setChecked(false);
            time1.setVisibility(LinearLayout.GONE);
            time2.setVisibility(LinearLayout.GONE);
            PrefEditor.putBoolean("showDateTime", false).apply();
        } else {
            chDateTime.setChecked(true);
            time1.setVisibility(LinearLayout.VISIBLE);
            time2.setVisibility(LinearLayout.VISIBLE);
            PrefEditor.putBoolean("showDateTime", true).apply();
        }
    }

    /**
     * Flips showWeather and the visibility of the whole weather row.
     */
    public void showWeather(View v) {
        if (PrefsShared.getBoolean("showWeather", true)) {
            chWeather.setChecked(false);
            weatherLinear.setVisibility(LinearLayout.GONE);
            PrefEditor.putBoolean("showWeather", false).apply();
        } else {
            chWeather.setChecked(true);
            weatherLinear.setVisibility(LinearLayout.VISIBLE);
            PrefEditor.putBoolean("showWeather", true).apply();
        }
    }

    /**
     * stampTop true checks Bottom here and false checks Top; setDefaultPref sets the pair again
     * right after this runs.
     */
    private void setStampPosition() {
        if (PrefsShared.getBoolean("stampTop", false)) {
            rdTop.setChecked(false);
            rdBottom.setChecked(true);
        } else {
            rdTop.setChecked(true);
            rdBottom.setChecked(false);
        }
    }

    /**
     * A stored mapType other than the three known constants leaves all three checkboxes as
     * inflated.
     */
    private void setMapType() {
        int mapType = PrefsShared.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
        if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
            chNormal.setChecked(true);
            chSat.setChecked(false);
            chHybrid.setChecked(false);
        } else if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
            chNormal.setChecked(false);
            chSat.setChecked(true);
            chHybrid.setChecked(false);
        } else if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
            chNormal.setChecked(false);
            chSat.setChecked(false);
            chHybrid.setChecked(true);
        }
    }

    /**
     * Flips showLatLng and the lat/lng preview, following the same read-then-invert pattern as the
     * other toggles.
     */
    public void showLatLng(View v) {
        if (PrefsShared.getBoolean("showLatLng", true)) {
            chLatlng.setChecked(false);
            latlng.setVisibility(LinearLayout.GONE);

            PrefEditor.putBoolean("showLatLng", false).apply();
        } else {
            chLatlng.setChecked(true);
            latlng.setVisibility(LinearLayout.VISIBLE);
            PrefEditor.putBoolean("showLatLng", true).apply();
        }
    }

    /**
     * A failure here is only printed, which leaves both fields null for every preference read that
     * follows.
     */
    private void setSharedPref() {
        try {
            PrefsShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            PrefEditor = PrefsShared.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any setter or click handler, since all of them use these fields. Preview
     * views and their controls are bound side by side.
     */
    private void setFindViews() {
        map_image = findViewById(R.id.map_image);
        mainHeading=findViewById(R.id.mainHeading);

        address = findViewById(R.id.address);
        latlng = findViewById(R.id.latlng);
        time1 = findViewById(R.id.time);
        time2 = findViewById(R.id.time2);
        weatherLinear = findViewById(R.id.weatherLinear);
        rdTop = findViewById(R.id.stampTop);
        rdBottom = findViewById(R.id.stampBottom);
        chNormal = findViewById(R.id.normalMap);
        chSat = findViewById(R.id.satMap);
        chHybrid = findViewById(R.id.hybridMap);
        chMap = findViewById(R.id.map_yesno);
        chAddress = findViewById(R.id.addres);
        chDateTime = findViewById(R.id.date_time);
        chWeather = findViewById(R.id.weather);
        chLatlng = findViewById(R.id.lat_lng);
    }

    /**
     * The up arrow, enabled in onCreate, takes the same path as the back button, including the
     * possible interstitial. Other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
