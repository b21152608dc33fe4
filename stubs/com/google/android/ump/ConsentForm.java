// Stand-in for Google User Messaging Platform (com.google.android.ump), which no registry serves:
// showing the form records the user's answer (the TCF values stay whatever is in the preferences) and dismisses it.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentForm {
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation.consentObtained = true;
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
