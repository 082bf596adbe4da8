// Stand-in for Google UMP's ConsentInformation: the consent status, kept like the real one in the
// app's SharedPreferences. No consent is asked: an update gives NOT_REQUIRED, unless a test's own
// call UserMessagingPlatform.requireTestConsent(...) makes a consent form required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String KEY_STATUS = "consent_status";
    private final Context context;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    void setConsentStatus(int status) {
        store().edit().putInt(KEY_STATUS, status).apply();
    }

    /**
     * The activity and params are ignored here, so the under-age tag has no effect.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // The update always succeeds after a main-looper post, with no network request, and the
        // failure listener is never called; UMP's real update can fail with a FormError.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getConsentStatus() != ConsentStatus.OBTAINED) {
                setConsentStatus(UserMessagingPlatform.testUserConsents != null ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED);
            }
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return store().getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    /** Forgets the stored consent, including the TCF strings the form wrote. */
    public void reset() {
        store().edit().clear().apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(UserMessagingPlatform.TCF_VENDORS).remove(UserMessagingPlatform.TCF_PURPOSES).apply();
    }
}
