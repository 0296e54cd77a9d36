package com.dratara.gpsmapcamera.geotagphotos;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads the interstitial shown before and after the settings screens. The loaded ad is shared by
 * every instance, so the screens that only construct this get the ad the camera screen loaded.
 */
public class AAIntersAd {
    private static InterstitialAd loadedAd;
    private final Activity activity;

    public AAIntersAd(Activity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        InterstitialAd.load(activity, activity.getString(R.string.Interstitial), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        loadedAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        loadedAd = null;
                        Log.e("AAIntersAd", loadAdError.getMessage());
                    }
                });
    }

    public InterstitialAd getAd() {
        return loadedAd;
    }

    /** Drops the ad that was shown and loads the next one. */
    public void reloadAd() {
        loadedAd = null;
        loadAd();
    }
}
