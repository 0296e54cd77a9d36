/*
 * Shows a plain white view over the preview and fades it from opaque to transparent in 300 ms.
 * resetAnimationSize sizes the view to the given width and height, and startAnimation plays the
 * fade, after which the view is hidden.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** The white flash over the preview when a picture is taken. */
public class AnimCap extends View {
    private static final long FLASH_MILLIS = 300;

    public AnimCap(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    /** Makes the flash cover the GL surface's size. */
    public void resetAnimationSize(int width, int height) {
        // getLayoutParams is null until the view has layout params from inflation or addView, so
        // call this only once the view is in its layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /** Fades the flash out, then hides it. */
    public void startAnimation() {
        AlphaAnimation flash = new AlphaAnimation(1f, 0f);
        flash.setDuration(FLASH_MILLIS);
        flash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE removes the view from layout and drawing once it is transparent; nothing in
                // this class makes it visible again.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Clearing first restarts the flash from full white when captures come quicker than 300
        // ms, rather than leaving the old fade running.
        clearAnimation();
        startAnimation(flash);
    }
}
