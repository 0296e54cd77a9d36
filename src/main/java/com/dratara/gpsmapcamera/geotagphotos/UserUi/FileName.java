/*
 * An Android screen where the user picks which parts make up a photo file name and sees a live
 * preview of the result. Each choice is a boolean in the app's default SharedPreferences. Each
 * checkbox handler flips its key and then calls setCurrentName, which rebuilds the preview from
 * the stored values and brings the checkboxes and option rows back in line with them. The screen
 * also shows an adaptive banner unless the "premium" flag is set. On leaving, it shows an
 * interstitial from AAIntersAd when one is available.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.dratara.gpsmapcamera.geotagphotos.AAIntersAd;
import com.dratara.gpsmapcamera.geotagphotos.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileName extends AppCompatActivity {
    /**
     * Source of the interstitial used on back navigation; its ad is fetched with getAd and
     * refilled with reloadAd after it is shown.
     */
    AAIntersAd InterAd;
    CheckBox ch_day, ch_time24, ch_gps_cam_title, ch_date, ch_time,
            ch_custom_name, ch_addres1, ch_addres2, ch_lat_lnng, ch_sequence;
    RelativeLayout time24_linear, day_linear,
            custom_linear, sequence_linear;
    /**
     * The preview name produced by the last run of setCurrentName; it is reset to empty at the
     * start of each run.
     */
    String finalText;
    InterstitialAd mInterstitialAd;
    /**
     * One editor is kept for the whole screen and reused by every handler, each of which ends its
     * change with apply().
     */
    SharedPreferences.Editor PrefEditor;
    SharedPreferences PrefsShared;
    TextView file_name_main;
    RelativeLayout adLayouta;
    EditText custom_name_text;
    EditText seq_text;
    private FrameLayout adContainerView;
    private AdView adView;

    /**
     * The order of the three setup calls matters: setCurrentName reads both the views found by
     * setFindViews and the preferences opened by setSharedPref, so moving it earlier would hit
     * null fields and the catch inside it would leave the preview blank.
     */
    @SuppressLint("NewApi")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setContentView(R.layout.file_name);
            try {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            setFindViews();
            setSharedPref();
            setCurrentName();
            InterAd = new AAIntersAd(FileName.this);
            adContainerView = findViewById(R.id.ad_view_container);
            adLayouta = findViewById(R.id.adLayouta);
            try {
                // Posting to the container queues the work until after the view is attached and
                // laid out, so getAdSize can usually read a real container width instead of zero.
                adContainerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Premium users get no banner, and the ad area is hidden with
                            // INVISIBLE, which keeps the space it takes up in the layout.
                            if (!PrefsShared.getBoolean("premium", false)) {
                                loadBanner();
                            } else {
                                adLayouta.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With an ad ready and no premium flag, the method returns straight after show(), so the
     * screen only closes when the ad is dismissed. In every other case it finishes at once.
     */
    @Override
    public void onBackPressed() {
        try {
            mInterstitialAd = InterAd.getAd();
            if (mInterstitialAd != null && !PrefsShared.getBoolean("premium", false)) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        finish();
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The shown ad cannot be shown again, so the reference is dropped and the
                        // shared AAIntersAd is asked to load the next one.
                        mInterstitialAd = null;
                        InterAd.reloadAd();
                        Log.e("TAG", "The ad was shown.");
                    }
                });
                mInterstitialAd.show(FileName.this);
                return;
            } else finish();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * adView stays null for premium users or until loadBanner runs, which is why each lifecycle
     * hook checks it first.
     */
    public void onPause() {
        try {
            if (adView != null)
                adView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    public void onResume() {
        try {
            if (adView != null)
                adView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @SuppressLint("NewApi")
    public void onDestroy() {
        try {
            if (adView != null)
                adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Builds a new banner on every call and puts it in the container as the only child; the size
     * is set before loadAd because the request needs it.
     */
    private void loadBanner() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.Banner));
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder()

                    .build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works out the banner width in dp for an anchored adaptive size. If the container has not
     * been laid out yet, its width reads 0, so the full screen width is used instead.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Pixels are turned into dp and cut down to an int, for example 1080 px at density 2.75
        // gives 392.72, stored as 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds the name from left to right in a fixed order: title, date, day, time, sequence,
     * custom name, the two address parts, coordinates, then ".jpg". Every part except the custom
     * name and the coordinates ends with "_".
     */
    @SuppressLint("SimpleDateFormat")
    private void setCurrentName() {
        try {
            finalText = "";
            SimpleDateFormat monthFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
            // h is the hour from 1 to 12, so 12:30 gives "1230PM". The AM/PM text follows the
            // default locale.
            SimpleDateFormat formatDay = new SimpleDateFormat("hmma", Locale.getDefault());
            SimpleDateFormat formatTime24 = new SimpleDateFormat("HHmm", Locale.getDefault());
            SimpleDateFormat formatDate = new SimpleDateFormat("EEE_dMMM", Locale.getDefault());
            String dateMode = monthFormat.format(new Date());
            String dateDayMode = formatDate.format(new Date());
            String dateTime12 = formatDay.format(new Date());
            String dateTime24 = formatTime24.format(new Date());
            // The default given to each getBoolean here must match the default used in its toggle
            // method; otherwise the first tap on an unset option would write the value already
            // shown. With nothing stored, the title, date, 12-hour time and sequence 1 are on, so
            // at 2:07 PM the name is "GPS_" + ddMMyyyy + "_207PM_1_.jpg".
            if (PrefsShared.getBoolean("chGPSCam", true)) {
                finalText = finalText + "GPS_";
                ch_gps_cam_title.setChecked(true);
            } else {
                ch_gps_cam_title.setChecked(false);
            }
            if (PrefsShared.getBoolean("chDate", true)) {
                finalText = finalText + dateMode + "_";
                // The day-name row is shown only while the date part is on; the day flag itself is
                // still read on its own below.
                day_linear.setVisibility(View.VISIBLE);
                ch_date.setChecked(true);
            } else {
                day_linear.setVisibility(View.GONE);
                ch_date.setChecked(false);
            }
            if (PrefsShared.getBoolean("chDay", false)) {
                finalText = finalText + dateDayMode + "_";
                ch_day.setChecked(true);
            } else {
                ch_day.setChecked(false);
            }
            if (PrefsShared.getBoolean("chDTime", true)) {
                ch_time.setChecked(true);
                // ch24 only takes effect while the time part is on; when time is off, its checkbox
                // keeps whatever state it last had.
                if (PrefsShared.getBoolean("ch24", false)) {
                    finalText = finalText + dateTime24 + "_";
                    ch_time24.setChecked(true);
                } else {
                    finalText = finalText + dateTime12 + "_";
                    ch_time24.setChecked(false);
                }
            } else {
                ch_time.setChecked(false);
            }
            if (PrefsShared.getBoolean("chSequence", true)) {
                finalText = finalText + PrefsShared.getInt("sequence", 1) + "_";
                sequence_linear.setVisibility(View.VISIBLE);
                seq_text.setText( "" + PrefsShared.getInt("sequence", 1));
                ch_sequence.setChecked(true);
            } else {
                ch_sequence.setChecked(false);
                sequence_linear.setVisibility(View.GONE);
            }
            // The sequence box is refilled from storage even when its row is hidden, so it shows
            // the saved number when the option is turned back on.
            seq_text.setText( "" + PrefsShared.getInt("sequence", 1));
            if (PrefsShared.getBoolean("chCustomName", false)) {
                // The stored custom name is appended with no separator after it, so it runs
                // straight into any address part that follows. An empty stored name adds nothing.
                finalText = finalText + PrefsShared.getString("customName", "");
                custom_name_text.setText(PrefsShared.getString("customName", ""));
                ch_custom_name.setChecked(true);
                custom_linear.setVisibility(View.VISIBLE);
            } else {
                ch_custom_name.setChecked(false);
                custom_linear.setVisibility(View.GONE);
            }
            // Both address parts and the coordinates add fixed sample text to the preview, not a
            // real location.
            if (PrefsShared.getBoolean("chAddr1", false)) {
                finalText = finalText + "NewYorkUnitedStates_";
                ch_addres1.setChecked(true);
            } else {
                ch_addres1.setChecked(false);
            }
            if (PrefsShared.getBoolean("chAddr2", false)) {
                finalText = finalText + "5015thBuildingdoubleroadNewYorkNY100009USA_";
                ch_addres2.setChecked(true);
            } else {
                ch_addres2.setChecked(false);
            }
            if (PrefsShared.getBoolean("chLatlng", false)) {
                finalText = finalText + "Lat40.72Long73.98";
                ch_lat_lnng.setChecked(true);
            } else {
                ch_lat_lnng.setChecked(false);
            }
            // When the custom name and the later parts are off, the name ends in "_.jpg", because
            // the earlier parts carry their own trailing underscore.
            finalText = finalText + ".jpg";
            file_name_main.setText(finalText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each toggle below flips one stored flag and then rebuilds the preview. apply() updates the
     * in-memory preferences at once and writes to disk later, so the setCurrentName call right
     * after it already sees the new value.
     */
    public void setGPSCam(View view) {
        if (!PrefsShared.getBoolean("chGPSCam", true)) {
            PrefEditor.putBoolean("chGPSCam", true).apply();
        } else {
            PrefEditor.putBoolean("chGPSCam", false).apply();
        }
        setCurrentName();
    }

    public void setDate(View view) {
        if (PrefsShared.getBoolean("chDate", true)) {
            PrefEditor.putBoolean("chDate", false).apply();
        } else {
            PrefEditor.putBoolean("chDate", true).apply();
        }
        setCurrentName();
    }

    public void setDayDisplay(View view) {

        if (PrefsShared.getBoolean("chDay", false)) {
            PrefEditor.putBoolean("chDay", false).apply();
        } else {
            PrefEditor.putBoolean("chDay", true).apply();
        }
        setCurrentName();
    }

    public void set24(View view) {

        if (PrefsShared.getBoolean("ch24", false)) {
            PrefEditor.putBoolean("ch24", false).apply();
        } else {
            PrefEditor.putBoolean("ch24", true).apply();
        }
        setCurrentName();
    }

    public void setTime(View view) {
        if (PrefsShared.getBoolean("chDTime", true)) {
            PrefEditor.putBoolean("chDTime", false).apply();
        } else {
            PrefEditor.putBoolean("chDTime", true).apply();
        }
        setCurrentName();
    }

    public void setSequence(View view) {
        if (PrefsShared.getBoolean("chSequence", true)) {
            PrefEditor.putBoolean("chSequence", false).apply();
        } else {
            PrefEditor.putBoolean("chSequence", true).apply();
        }
        setCurrentName();
    }

    public void setCustomName(View view) {
        if (PrefsShared.getBoolean("chCustomName", false)) {
            PrefEditor.putBoolean("chCustomName", false).apply();
        } else {
            PrefEditor.putBoolean("chCustomName", true).apply();
        }
        setCurrentName();
    }

    public void setAddr1(View view) {
        if (PrefsShared.getBoolean("chAddr1", false)) {
            PrefEditor.putBoolean("chAddr1", false).apply();
        } else {
            PrefEditor.putBoolean("chAddr1", true).apply();
        }
        setCurrentName();
    }

    public void setAddr2(View view) {
        if (PrefsShared.getBoolean("chAddr2", false)) {
            PrefEditor.putBoolean("chAddr2", false).apply();
        } else {
            PrefEditor.putBoolean("chAddr2", true).apply();
        }
        setCurrentName();
    }

    public void setLatlng(View view) {
        if (PrefsShared.getBoolean("chLatlng", false)) {
            PrefEditor.putBoolean("chLatlng", false).apply();
        } else {
            PrefEditor.putBoolean("chLatlng", true).apply();
        }
        setCurrentName();
    }

    /**
     * Opens the application-wide default preferences, so the flags set here are the same ones read
     * anywhere else that uses that store.
     */
    @SuppressLint("CommitPrefEdits")
    private void setSharedPref() {
        try {
            PrefsShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            PrefEditor = PrefsShared.edit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires the fields to the layout. time24_linear is looked up but setCurrentName never changes
     * its visibility.
     */
    private void setFindViews() {
        ch_day = findViewById(R.id.ch_day);
        ch_time24 = findViewById(R.id.ch_time24);
        ch_gps_cam_title = findViewById(R.id.ch_gps_cam_title);
        ch_date = findViewById(R.id.ch_date);
        ch_time = findViewById(R.id.ch_time);
        ch_custom_name = findViewById(R.id.ch_custom_name);
        ch_addres1 = findViewById(R.id.ch_addres1);
        ch_addres2 = findViewById(R.id.ch_addres2);
        ch_lat_lnng = findViewById(R.id.ch_lat_lnng);
        ch_sequence = findViewById(R.id.ch_sequence);
        day_linear = findViewById(R.id.day_linear);
        time24_linear = findViewById(R.id.time24_linear);
        custom_name_text = findViewById(R.id.custom_name_text);
        file_name_main = findViewById(R.id.file_name_main);
        custom_linear = findViewById(R.id.custom_linear);
        sequence_linear = findViewById(R.id.sequence_linear);
        seq_text = findViewById(R.id.seq_text);

    }

    /**
     * Stores the typed sequence number and refreshes the preview. Text that is not a whole number,
     * or that is beyond int range, makes parseInt throw. The catch then skips both the save and
     * the toast.
     */
    public void saveSeq(View view) {

        try {
            if (!seq_text.getText().toString().isEmpty() || !seq_text.getText().toString().equals("")) {
                PrefEditor.putInt("sequence", Integer.parseInt(seq_text.getText().toString())).apply();
                setCurrentName();
                Toast.makeText(this, getString(R.string.save), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Every run of characters other than ASCII letters and digits is removed before saving, so "My
     * Trip-2!" is stored as "MyTrip2". An input made only of such characters saves an empty name.
     */
    public void saveCustom(View view) {
        PrefEditor.putString("customName", custom_name_text.getText().toString()
                .replaceAll("[^a-zA-Z\\d]+", "")).apply();
        setCurrentName();
        Toast.makeText(this, getString(R.string.save), Toast.LENGTH_SHORT).show();
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it takes the same interstitial path as
     * the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }else
            return super.onOptionsItemSelected(item);
    }


}
