/*
 * Each instance holds a target and a mode, and acts as whichever splash-screen listener it is
 * registered as. Every callback except the window-insets one casts the target to SplashActivity,
 * so registering it with any other target fails with ClassCastException. Remote-config, billing,
 * consent, Firestore and image results all flow into the activity's recordStepResult, which
 * receives a PreparingSteps value and an optional Throwable. The other branches retry
 * fetchSettings, restart the activity, or store values in the repository and preferences. Only
 * accept and keyActivated read mode; the other callbacks behave the same for any mode.
 */
package com.valtavo.lib.feature.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.services.BillingClientHelper;
import com.services.RemoteConfigHelper;
import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.analytics.FirebaseAnalyticsHelper;
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.dialog.ErrorProDialog;
import com.valtavo.lib.dialog.ManualActivationDialog;
import com.valtavo.lib.dialog.ManualActivationDialogTV;
import com.valtavo.lib.troubleshooting.EmergencyMode;
import com.valtavo.lib.troubleshooting.EmergencyModeCallback;

import io.reactivex.functions.Consumer;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Triple;

public final class SplashActivityCallbacks implements Consumer, RemoteConfigHelper.RemoteConfigHelperCompleteListener, RemoteConfigHelper.RemoteConfigHelperFailureListener, BillingClientHelper.ProListener, GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener, ManualActivationDialogTV.ManualListener, ManualActivationDialog.ManualListener, ManualActivationDialog.CloseListener, BillingClientHelper.SkuDetailsListener, EmergencyModeCallback, ActivityResultCallback<Boolean>, OnApplyWindowInsetsListener {
    /**
     * This field is typed as KeyEvent.Callback so it can hold either an Activity or a View; each
     * callback casts it to the type it needs.
     */
    public final KeyEvent.Callback target;
    /**
     * In accept, the values 0, 5, 6 and 7 have their own branches and any other value takes the
     * default branch.
     */
    public final int mode;

    public SplashActivityCallbacks(KeyEvent.Callback callback, int i) {
        this.mode = i;
        this.target = callback;
    }

    /**
     * The str argument must be non-null. An empty string leaves the stored reserve URLs unchanged.
     * Even when th is non-null, the values are still saved before the step is reported.
     */
    @Override // com.services.RemoteConfigHelper.RemoteConfigHelperCompleteListener
    public void onRemoteConfigComplete(String str, Throwable th) {
        SplashActivity splashActivity = (SplashActivity) this.target;
        if (!str.isEmpty()) {
            splashActivity.repository.saveReserveUrls(str);
        }
        FirebaseRemoteConfig firebaseRemoteConfig = splashActivity.remoteConfigHelper.firebaseRemoteConfig;
        // When the helper has no FirebaseRemoteConfig instance, an empty string is used instead,
        // so nothing is saved.
        String emergencyConfig = firebaseRemoteConfig == null ? "" : firebaseRemoteConfig.getString("emergency_config");
        if (!emergencyConfig.isEmpty()) {
            splashActivity.repository.saveEmergencyConfig(emergencyConfig);
        }
        // The step is reported after both saves, so whatever handles the CONFIG step already sees
        // the stored values.
        splashActivity.recordStepResult(SplashActivity.PreparingSteps.CONFIG, th);
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        int i = this.mode;
        SplashActivity splashActivity = (SplashActivity) this.target;
        switch (i) {
            // An image fetch failed: the error is printed, a short toast is shown through the
            // application context, and the IMAGE step is reported with the error.
            case 0:
                Throwable error = (Throwable) obj;
                error.printStackTrace();
                Toast.makeText(App.instance, splashActivity.getString(R.string.fetch_error_format, splashActivity.getString(R.string.fetch_error_subject)), Toast.LENGTH_SHORT).show();
                splashActivity.recordStepResult(SplashActivity.PreparingSteps.IMAGE, error);
                return;
            // A settings fetch succeeded. Clearing firestoreRetried means a later failure gets one
            // retry again.
            case 5:
                AdSettings adSettings = (AdSettings) obj;
                splashActivity.firestoreRetried = false;
                splashActivity.applySettings(adSettings, true);
                return;
            case 6:
                Throwable th = (Throwable) obj;
                Log.e("SplashActivity", "getSettings Firestore error (retried=" + splashActivity.firestoreRetried + ")", th);
                // The loop walks the whole cause chain and compares lowercased messages. For
                // example, a wrapper with a null message whose cause says "Too Many Attempts"
                // matches on the second link. Any match fails over to onFirestoreFailed at once,
                // without a retry.
                for (Throwable th2 = th; th2 != null; th2 = th2.getCause()) {
                    String message = th2.getMessage();
                    if (message != null) {
                        String lowerCase = message.toLowerCase();
                        if (lowerCase.contains("app check") || lowerCase.contains("firebaseappcheck") || lowerCase.contains("too many attempts") || lowerCase.contains("play integrity")) {
                            Log.e("FirebaseFallback", "App Check fail — not retrying");
                            splashActivity.onFirestoreFailed();
                            return;
                        }
                    }
                }
                // Other errors get exactly one retry. The first failure sets the flag and fetches
                // again; a second failure, with the flag still true, calls onFirestoreFailed. Only
                // a success in mode 5 clears the flag.
                if (!splashActivity.firestoreRetried) {
                    splashActivity.firestoreRetried = true;
                    splashActivity.fetchSettings();
                    return;
                }
                splashActivity.onFirestoreFailed();
                return;
            case 7:
                // A null, zero or negative count keeps the stored value. A positive one is written
                // synchronously with commit.
                Integer num = (Integer) obj;
                if (num != null && num.intValue() > 0) {
                    splashActivity.settingPreferences.preferences.edit().putInt("key_servers_count", num.intValue()).commit();
                    return;
                }
                return;
            default:
                // This branch receives the outcome of a shortcode check, and the check time is
                // recorded asynchronously with apply whatever the outcome. A false result clears
                // the activation key and restarts the activity.
                Boolean checked = (Boolean) obj;
                splashActivity.settingPreferences.preferences.edit().putLong("key_shortcode_check_time", System.currentTimeMillis()).apply();
                if (!checked) {
                    splashActivity.repository.clearActivationKey();
                    splashActivity.restartActivity();
                }
                return;
        }
    }

    @Override // com.services.BillingClientHelper.ProListener
    public void onProChecked(boolean z, Triple triple, Throwable th) {
        SplashActivity splashActivity = (SplashActivity) this.target;
        // A null triple leaves the previous App.adTriple in place.
        if (triple != null) {
            int i = SplashActivity.DEFAULT_STATE;
            App.adTriple = triple;
        }
        int proStatus = splashActivity.repository.getSubscriptionStatus();
        boolean proIssue = splashActivity.settingPreferences.preferences.getBoolean("key_pro_issue", false);
        SplashActivity.PreparingSteps preparingSteps = SplashActivity.PreparingSteps.BILLING;
        // On a billing error, a cached pro status (1) with no earlier issue gets one grace pass:
        // status stays 1, key_pro_issue is set, and BILLING is reported as successful. The next
        // error finds the flag set and shows ErrorProDialog. In that case BILLING is reported only
        // when the user picks the free version, and if building or showing the dialog throws,
        // nothing is reported.
        if (th != null) {
            if (proStatus != 1 || proIssue) {
                try {
                    ErrorProDialog errorProDialog = new ErrorProDialog(splashActivity, splashActivity.settingPreferences, 3);
                    errorProDialog.setFreeVersionListener(new SplashFreeVersionListener(splashActivity, th));
                    errorProDialog.setContactSupportListener(new SplashNoopAction(3));
                    // If the activity is finishing, the dialog is not shown and no step is
                    // reported.
                    if (!splashActivity.isFinishing()) {
                        errorProDialog.show();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                splashActivity.repository.setSubscriptionStatus(1);
                splashActivity.settingPreferences.preferences.edit().putBoolean("key_pro_issue", true).commit();
                splashActivity.recordStepResult(preparingSteps, null);
                return;
            }
        } else {
            // A successful check stores 1 for pro or 0 otherwise, and clears the issue flag so a
            // later error gets the grace pass again.
            splashActivity.repository.setSubscriptionStatus(z ? 1 : 0);
            splashActivity.settingPreferences.preferences.edit().putBoolean("key_pro_issue", false).commit();
            splashActivity.recordStepResult(preparingSteps, null);
        }
    }

    /**
     * A value is read from the first map under a key taken from a string resource and stored in
     * App.currentTheme. A null map leaves it unchanged, and a cast or lookup exception is printed.
     */
    @Override // com.services.BillingClientHelper.SkuDetailsListener
    public void onSkuDetailsResponse(LinkedHashMap linkedHashMap, LinkedHashMap linkedHashMap2) {
        SplashActivity splashActivity = (SplashActivity) this.target;
        int i = SplashActivity.DEFAULT_STATE;
        if (linkedHashMap != null) {
            try {
                App.currentTheme = (String) linkedHashMap.get(splashActivity.getResources().getString(2132017828));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Here the target is a View, or null. Only the top and bottom padding are replaced, with the
     * system-bar insets, while the left and right padding are kept. The insets are returned
     * unconsumed, so child views still receive them.
     */
    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        View paddedView = (View) this.target;
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        if (paddedView != null) {
            paddedView.setPadding(paddedView.getPaddingLeft(), insets.top, paddedView.getPaddingRight(), insets.bottom);
        }
        return windowInsetsCompat;
    }

    /**
     * When ads may be requested, the ad-show step is queued until initialization ends. The ADS
     * step is reported after 5000 ms regardless, so a slow initialization cannot stall the splash.
     * Otherwise ADS is reported at once.
     */
    @Override // com.valtavo.lib.consent.GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener
    public void onConsentGatheringFinished() {
        SplashActivity splashActivity = (SplashActivity) this.target;
        if (GoogleMobileAdsConsentManager.canRequestAds()) {
            App.initMobileAds(splashActivity);
            App.runWhenInitialized(new SplashStepRunnable(splashActivity, 5));
            new Handler(Looper.getMainLooper()).postDelayed(new SplashStepRunnable(splashActivity, 0), 5000);
            return;
        }
        splashActivity.recordStepResult(SplashActivity.PreparingSteps.ADS, null);
    }

    /**
     * Only the two connected states act, and every other state is ignored. The base URL is
     * switched before fetchSettings, so that fetch already uses the emergency API URL.
     */
    @Override // com.valtavo.lib.troubleshooting.EmergencyModeCallback
    public void applyEmergencyState(EmergencyMode.State state) {
        SplashActivity splashActivity = (SplashActivity) this.target;
        if (state == EmergencyMode.State.CONNECTED || state == EmergencyMode.State.CONNECTED_STEALTH) {
            splashActivity.repository.updateBaseUrl(EmergencyMode.apiBaseUrl);
            splashActivity.fetchSettings();
            splashActivity.retryCount = 0;
        }
    }

    /**
     * Both branches do the same thing: log a manual_activated event with success=1, reset
     * retryCount, store the key and restart the activity to apply it.
     */
    @Override // com.valtavo.lib.dialog.ManualActivationDialogTV.ManualListener
    public void keyActivated(String str) {
        int i = this.mode;
        SplashActivity splashActivity = (SplashActivity) this.target;
        switch (i) {
            case 8:
                int i2 = SplashActivity.DEFAULT_STATE;
                AtomicReference reference = FirebaseAnalyticsHelper.contextRef;
                Bundle bundle = new Bundle();
                bundle.putLong("success", 1L);
                FirebaseAnalyticsHelper.logEvent(bundle, "manual_activated");
                splashActivity.retryCount = 0;
                splashActivity.repository.setActivationKey(str);
                splashActivity.restartActivity();
                return;
            default:
                int i3 = SplashActivity.DEFAULT_STATE;
                AtomicReference reference2 = FirebaseAnalyticsHelper.contextRef;
                Bundle bundle2 = new Bundle();
                bundle2.putLong("success", 1L);
                FirebaseAnalyticsHelper.logEvent(bundle2, "manual_activated");
                splashActivity.retryCount = 0;
                splashActivity.repository.setActivationKey(str);
                splashActivity.restartActivity();
                return;
        }
    }

    /**
     * The inverse of the result is passed on, so true becomes false and false becomes true.
     */
    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Boolean obj) {
        ((SplashActivity) this.target).emergencyMode.onPermissionResult(((Boolean) obj).booleanValue() ? false : true);
    }

    /**
     * After 1000 ms on the main looper, step runnable mode 3 shows the unable-to-connect dialog
     * again.
     */
    @Override // com.valtavo.lib.dialog.ManualActivationDialog.CloseListener
    public void onClose() {
        SplashActivity splashActivity = (SplashActivity) this.target;
        new Handler(Looper.getMainLooper()).postDelayed(new SplashStepRunnable(splashActivity, 3), 1000L);
    }

    /**
     * On failure nothing is saved, and the CONFIG step is reported with the error.
     */
    @Override // com.services.RemoteConfigHelper.RemoteConfigHelperFailureListener
    public void onFailure(Throwable th) {
        SplashActivity splashActivity = (SplashActivity) this.target;
        splashActivity.recordStepResult(SplashActivity.PreparingSteps.CONFIG, th);
    }
}
