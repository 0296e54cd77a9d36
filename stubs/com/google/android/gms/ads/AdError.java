// Stand-in for the ad SDK's AdError: the stand-in ads never load, so none is shown or fails to show.
package com.google.android.gms.ads;

public class AdError {
}
