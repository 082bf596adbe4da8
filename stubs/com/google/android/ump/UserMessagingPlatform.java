// Stand-in for Google UMP's UserMessagingPlatform. By default no consent form is required. A test's
// own call requireTestConsent(userConsents) makes one required; showing it records that answer
// the way the real form does: consent status OBTAINED and the IAB TCF legitimate-interest strings
// in the default SharedPreferences, all '1' (consent) or all '0' (refusal).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;

public class UserMessagingPlatform {

    static final String TCF_VENDORS = "IABTCF_VendorLegitimateInterests";
    static final String TCF_PURPOSES = "IABTCF_PurposeLegitimateInterests";
    /** Lengths of the vendor list and purpose list the form asks about. */
    private static final int VENDOR_COUNT = 1000, PURPOSE_COUNT = 11;

    static Boolean testUserConsents;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED && testUserConsents != null) {
                // Only these two TCF keys are written; a real TCF consent form also stores others,
                // such as IABTCF_TCString.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString(TCF_VENDORS, bits(VENDOR_COUNT, testUserConsents))
                        .putString(TCF_PURPOSES, bits(PURPOSE_COUNT, testUserConsents))
                        .apply();
                info.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
            }
            // No form is shown and the error is always null; the real call can pass a FormError.
            listener.onConsentFormDismissed(null);
        });
    }

    private static String bits(int count, boolean set) {
        char[] chars = new char[count];
        Arrays.fill(chars, set ? '1' : '0');
        return new String(chars);
    }

    /** Test-facing: a consent form is required from now on, and the user answers it with userConsents. */
    public static void requireTestConsent(boolean userConsents) {
        testUserConsents = userConsents;
    }

    /** Test-facing: back to the default, no consent form required. */
    public static void resetTest() {
        testUserConsents = null;
    }
}
