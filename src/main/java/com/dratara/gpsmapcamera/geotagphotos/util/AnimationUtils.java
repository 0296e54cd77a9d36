package com.dratara.gpsmapcamera.geotagphotos.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class AnimationUtils {
    /** Plays the animation on the view and leaves the view at the given visibility. */
    public static void displayAnim(View view, Context context, int animRes, int visibility) {
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(context, animRes);
        view.clearAnimation();
        view.setVisibility(visibility);
        view.startAnimation(animation);
    }
}
