// Stand-in for the ad SDK's LoadAdError.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's LoadAdError, it does not extend AdError and has no getCode.
 */
public final class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
