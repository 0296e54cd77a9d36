package com.dratara.gpsmapcamera.geotagphotos.rmoveita;

import android.content.Context;

/** The context that the camera screen sets first, for its animations, filters and hints. */
public class ConfGlob {
    public static Context context;
}
