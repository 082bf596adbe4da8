// Stand-in for AdMob's LoadAdError: why an ad did not load. Here it is always "no fill" (code 3),
// unless a test's own call lets ads fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The error every load gets while no test has asked for a fill. */
    public static LoadAdError noFill() {
        // Code 3 matches AdMob's ERROR_CODE_NO_FILL; noFill has no counterpart in the real class.
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }
}
