package com.dratara.gpsmapcamera.geotagphotos.UserUi.module;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The buttons of the camera and photo screens. A click goes to OnClickEffectButtonListener; the
 * View's own selected state tells whether the button is on.
 */
public class EffectsButton extends AppCompatButton {
    private OnClickEffectButtonListener onClickEffectButtonListener;

    public interface OnClickEffectButtonListener {
        void onClickEffectButton();
    }

    public EffectsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (onClickEffectButtonListener != null) {
                onClickEffectButtonListener.onClickEffectButton();
            }
        });
    }

    public void setOnClickEffectButtonListener(OnClickEffectButtonListener listener) {
        onClickEffectButtonListener = listener;
    }
}
