/*
 * Spins the view about its centre to show ongoing work. start makes it visible and turns it one
 * full turn per second, without end and at constant speed; stop clears the animation and hides the
 * view.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi.animations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/** The spinning loader shown while a file is being saved. */
public class LoderRotate extends View {
    public LoderRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        RotateAnimation spin = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        // Visibility is set before the animation starts, because an animation on a GONE view is
        // not drawn.
        setVisibility(VISIBLE);
        startAnimation(spin);
    }

    public void stop() {
        clearAnimation();
        setVisibility(GONE);
    }
}
