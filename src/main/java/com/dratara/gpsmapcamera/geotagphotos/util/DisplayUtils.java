package com.dratara.gpsmapcamera.geotagphotos.util;

import android.content.Context;

public class DisplayUtils {
    /** The reference width that lengths in the code are written for. */
    private static final float REFERENCE_WIDTH = 720f;

    /** A length written for a 720-px-wide screen, scaled to this screen's width. */
    public static float getRefLength(Context context, float length) {
        return length * context.getResources().getDisplayMetrics().widthPixels / REFERENCE_WIDTH;
    }
}
