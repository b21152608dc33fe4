// Stand-in for Google User Messaging Platform (com.google.android.ump), which no registry serves:
// the info update always succeeds; a consent form is available only when a test sets formAvailable.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    /** Set by tests: a consent (and privacy options) form is available. */
    public static boolean formAvailable;
    static boolean consentObtained;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        successListener.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return !formAvailable || consentObtained;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
