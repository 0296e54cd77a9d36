/*
 * Requests a native ad with the ad unit id from the string resources and keeps the result in a
 * static field, so an ad loaded through one instance is what getAd returns on every other. getAd
 * returns null until some load has succeeded. A failed load only logs its message.
 */
package com.dratara.gpsmapcamera.geotagphotos;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/** Loads the native ad of the settings screens; the loaded ad is shared by every instance. */
public class AANativeAder {
    private static NativeAd loadedAd;
    private final Activity activity;

    public AANativeAder(Activity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        AdLoader loader = new AdLoader.Builder(activity, activity.getString(R.string.Native))
                .forNativeAd(nativeAd -> loadedAd = nativeAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e("AANativeAder", loadAdError.getMessage());
                    }
                })
                .build();
        // The forNativeAd callback is the only place that sets the ad, and it runs once the
        // request succeeds.
        loader.loadAd(new AdRequest.Builder().build());
    }

    public NativeAd getAd() {
        return loadedAd;
    }
}
