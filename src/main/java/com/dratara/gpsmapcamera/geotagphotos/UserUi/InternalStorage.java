/*
 * Lets the user pick one of five storage locations with check boxes that act like a radio group,
 * and keeps the choice as the int preference storage_location (1 to 5). onCreate binds the boxes,
 * opens the default shared preferences and ticks the saved choice. It then either starts native ad
 * polling or hides the ad area when the premium flag is set. Each tap handler rewrites all five
 * boxes and saves its number. Leaving by back or the up arrow goes through onBackPressed, which
 * may show an interstitial first and finish only once it is dismissed.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dratara.gpsmapcamera.geotagphotos.AAIntersAd;
import com.dratara.gpsmapcamera.geotagphotos.AANativeAder;
import com.dratara.gpsmapcamera.geotagphotos.R;

public class InternalStorage extends AppCompatActivity {

    /**
     * Box N stands for storage_location value N. Once a value from 1 to 5 has been applied,
     * exactly one box is checked.
     */
    CheckBox site1, site2, site3,site4,site5;

    RelativeLayout adLayouta;
    /**
     * Both are filled by setSharedPref and read by setSiteFolder, the tap handlers and the premium
     * checks. The one editor is reused for every save.
     */
    SharedPreferences PrefsShared;
    SharedPreferences.Editor PrefEditor;
    /**
     * Built in onCreate. If construction throws, these stay null, and the later getAd calls fail
     * inside their callers' catch blocks.
     */
    AAIntersAd InterAd;
    InterstitialAd mInterstitialAd;

    AANativeAder NativeAdd;
    /**
     * Counts the one-second native ad retries. loadNativeAd stops scheduling more once this
     * reaches 20, so polling lasts about 20 seconds at most.
     */
    int nativeAdRetries=0;
    /**
     * Order matters: setSharedPref must run before setSiteFolder and the premium check because
     * both read PrefsShared, and the boxes must be bound before setSiteFolder ticks them. An
     * exception in the outer block skips every later step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.internal_storage);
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
            site1 = findViewById(R.id.site1);
            site2 = findViewById(R.id.site2);
            site3 = findViewById(R.id.site3);
            site4 = findViewById(R.id.site4);
            site5 = findViewById(R.id.site5);
            adLayouta=findViewById(R.id.adLayouta);
            setSharedPref();
            setSiteFolder();
            try {
                InterAd=new AAIntersAd(InternalStorage.this);
                NativeAdd=new AANativeAder(InternalStorage.this);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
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

    @Override
    public void onBackPressed() {
        try {
            // The ad is fetched by the assignment before the premium flag is tested. With no ad,
            // or with premium set, the screen finishes at once. Otherwise the ad is shown and the
            // method returns, so finish runs only from onAdDismissedFullScreenContent. An
            // exception, such as a null InterAd, falls through to super.onBackPressed.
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
                        // Dropping the reference once the ad is shown keeps the same ad from being
                        // shown twice. reloadAd is then asked for the next one.
                        mInterstitialAd = null;
                        InterAd.reloadAd();
                        Log.e("TAG", "The ad was shown.");
                    }
                });
                mInterstitialAd.show(InternalStorage.this);
                return;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * The my_template view is revealed only when getAd returns an ad, styled with a white
     * background. A miss hands off to tryAgainNative.
     */
    private void loadNativeAd() {
        try {
            NativeAd nativeAd= NativeAdd.getAd();
            if(nativeAd!=null){
                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff"))).build();

                TemplateView template = findViewById(R.id.my_template);
                template.setVisibility(View.VISIBLE);

                template.setStyles(styles);
                template.setNativeAd(nativeAd);
            }else {
                // Retries only while under the cap and while the screen lives. After 20 misses the
                // template stays in its layout state.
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
            // Total and interval are both 1000 ms, so onFinish runs once after about a second and
            // the empty onTick adds nothing.
            new CountDownTimer(1000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    try{
                        loadNativeAd();
                        // The count rises after the nested loadNativeAd returns, so that call
                        // checks the old value. For example, the first timer's attempt still sees
                        // 0.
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
     * storage_location defaults to 1, so a fresh install ticks the first box. A stored value
     * outside 1 to 5 matches no branch and leaves the boxes as the layout inflated them.
     */
    private void setSiteFolder() {
        if (PrefsShared.getInt("storage_location", 1) == 1){
            site1.setChecked(true);
            site2.setChecked(false);
            site3.setChecked(false);
            site4.setChecked(false);
            site5.setChecked(false);
        }else if (PrefsShared.getInt("storage_location", 1) == 2){
            site2.setChecked(true);
            site1.setChecked(false);
            site3.setChecked(false);
            site4.setChecked(false);
            site5.setChecked(false);
        }else if (PrefsShared.getInt("storage_location", 1) == 3){
            site3.setChecked(true);
            site2.setChecked(false);
            site1.setChecked(false);
            site4.setChecked(false);
            site5.setChecked(false);
        }else if (PrefsShared.getInt("storage_location", 1) == 4){
            site4.setChecked(true);
            site2.setChecked(false);
            site3.setChecked(false);
            site1.setChecked(false);
            site5.setChecked(false);
        } else if (PrefsShared.getInt("storage_location", 1) == 5){
            site5.setChecked(true);
            site2.setChecked(false);
            site3.setChecked(false);
            site4.setChecked(false);
            site1.setChecked(false);
        } 
    }

    /**
     * Tap handler that takes a View. It checks only this box, clears the rest and saves 1.
     * checkSite2 to checkSite5 do the same for 2 to 5.
     */
    public void checkSite1(View view) {
        site1.setChecked(true);
        site2.setChecked(false);
        site3.setChecked(false);
        site4.setChecked(false);
        site5.setChecked(false);
        // apply updates the in-memory value at once and writes to disk in the background.
        PrefEditor.putInt("storage_location", 1).apply();
    }

    public void checkSite2(View view) {

        site2.setChecked(true);
        site1.setChecked(false);
        site3.setChecked(false);
        site4.setChecked(false);
        site5.setChecked(false);
        PrefEditor.putInt("storage_location", 2).apply();
    }

    public void checkSite3(View view) {
        site3.setChecked(true);
        site2.setChecked(false);
        site1.setChecked(false);
        site4.setChecked(false);
        site5.setChecked(false);
        PrefEditor.putInt("storage_location", 3).apply();
    }
    public void checkSite4(View view) {
        site4.setChecked(true);
        site2.setChecked(false);
        site3.setChecked(false);
        site1.setChecked(false);
        site5.setChecked(false);
        PrefEditor.putInt("storage_location", 4).apply();
    }

    public void checkSite5(View view) {
        site5.setChecked(true);
        site2.setChecked(false);
        site3.setChecked(false);
        site4.setChecked(false);
        site1.setChecked(false);
        PrefEditor.putInt("storage_location", 5).apply();
    }


    private void setSharedPref() {
        try {
            PrefsShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            PrefEditor = PrefsShared.edit();
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and goes through
     * onBackPressed, so it gets the same interstitial handling as the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
