// Stand-in for Play services' LocationSettingsStates: which location providers are usable.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {
    static final String EXTRA = "com.google.android.gms.location.LOCATION_SETTINGS_STATES";
    private final boolean gpsUsable;
    private final boolean networkUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkUsable) {
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
    }

    /** Reads the states that a settings answer carries, or null when the intent has none. */
    public static LocationSettingsStates fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA + ".gps")) {
            return null;
        }
        return new LocationSettingsStates(intent.getBooleanExtra(EXTRA + ".gps", false),
                intent.getBooleanExtra(EXTRA + ".network", false));
    }
}
