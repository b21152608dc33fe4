package com.valtavo.lib.consent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.valtavo.lib.TestEnv;
import com.valtavo.lib.analytics.FirebaseAnalyticsHelper;
import com.valtavo.lib.dialog.ErrorProDialog;
import com.valtavo.lib.feature.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** TCF values written by the consent SDK → the app's consent keys; the consent flow at start finishing once, with what it hands Firebase Analytics. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /** TC strings (core segment): purposes 1, 3, 4, 7, 8 and vendor 755; the same without purpose 1, without purpose 7. */
    private static final String ALL = "CO5rKAAO5rKAAEsABBENBkCAALMAAAAAAAgYF5wAQF5gAAAA";
    private static final String NO_PURPOSE_1 = "CO5rKAAO5rKAAEsABBENBkCAADMAAAAAAAgYF5wAQF5gAAAA";
    private static final String NO_PURPOSE_7 = "CO5rKAAO5rKAAEsABBENBkCAALEAAAAAAAgYF5wAQF5gAAAA";

    private SharedPreferences tcf;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        tcf = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Stores the TCF values (key, value pairs; Integer or String), syncs, and answers the four consent keys and the collection switch. */
    private String sync(Object... tcfValues) {
        SharedPreferences.Editor editor = tcf.edit().clear();
        for (int i = 0; i < tcfValues.length; i += 2) {
            if (tcfValues[i + 1] instanceof Integer) editor.putInt((String) tcfValues[i], (Integer) tcfValues[i + 1]);
            else editor.putString((String) tcfValues[i], (String) tcfValues[i + 1]);
        }
        editor.commit();
        ConsentModeHelper.INSTANCE.syncConsentFromTcf();
        SharedPreferences saved = ConsentModeHelper.settingPreferences.preferences;
        StringBuilder granted = new StringBuilder();
        for (String key : new String[]{"key_consent_analytics_storage", "key_consent_ad_storage", "key_consent_ad_user_data",
                "key_consent_ad_personalization", "key_firebase_analytics_enabled"}) {
            granted.append(saved.getBoolean(key, false) ? 1 : 0);
        }
        return granted.toString();
    }

    @Test
    public void tcStringGrantsByPurposesAndVendor755() {
        assertEquals("00000", sync("IABTCF_gdprApplies", 1, "IABTCF_TCString", NO_PURPOSE_1));
        assertEquals("11111", sync("IABTCF_gdprApplies", 0, "IABTCF_TCString", NO_PURPOSE_1));
    }

    @Test
    public void purposeConsentsAreReadWithoutTcString() {
        assertEquals("11111", sync("IABTCF_gdprApplies", 1, "IABTCF_PurposeConsents", "1011001100"));
        // Purpose 1 alone: ad storage only.
        assertEquals("01000", sync("IABTCF_gdprApplies", 1, "IABTCF_PurposeConsents", "1"));
    }

    /** Records the events that reach Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        static final List<String> logged = new ArrayList<>();
        static final List<Map<ConsentType, ConsentStatus>> consents = new ArrayList<>();
        @RealObject FirebaseAnalytics real;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            logged.add(name);
        }

        /** Hands the statuses to Firebase Analytics, then records them. */
        @Implementation
        protected void setConsent(Map<ConsentType, ConsentStatus> statuses) {
            reflector(AnalyticsReflector.class, real).setConsent(statuses);
            consents.add(statuses);
        }

        @ForType(FirebaseAnalytics.class)
        interface AnalyticsReflector {
            @Direct
            void setConsent(Map<ConsentType, ConsentStatus> statuses);
        }
    }

    @Test
    @Config(shadows = ShadowAnalytics.class)
    public void eventsAreDroppedWhileAnalyticsIsOffAndPrefixedAndCutOtherwise() {
        ShadowAnalytics.logged.clear();
        sync("IABTCF_gdprApplies", 1, "IABTCF_TCString", NO_PURPOSE_1);
        FirebaseAnalyticsHelper.logEvent(null, "session_start");
        assertEquals(0, ShadowAnalytics.logged.size());
        sync("IABTCF_gdprApplies", 1, "IABTCF_TCString", ALL);
        FirebaseAnalyticsHelper.logEvent(null, "session_launch_time_of_a_very_long_event_name");
        assertEquals(List.of("alt_session_launch_time_of_a_very_long_e"), ShadowAnalytics.logged);
    }

    @Test
    @Config(shadows = ShadowAnalytics.class)
    public void startGathersConsentOnceAndSendsTheFourStatusesOfTheTcString() throws Exception {
        ShadowAnalytics.consents.clear();
        tcf.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", NO_PURPOSE_7).commit();
        TestEnv env = TestEnv.start();
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorProDialog, 30000);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestEnv.waitFor(() -> !ShadowAnalytics.consents.isEmpty(), 30000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the consent timeout passes too
            assertEquals(List.of(Map.of(ConsentType.ANALYTICS_STORAGE, ConsentStatus.GRANTED, ConsentType.AD_STORAGE, ConsentStatus.GRANTED,
                    ConsentType.AD_USER_DATA, ConsentStatus.DENIED, ConsentType.AD_PERSONALIZATION, ConsentStatus.GRANTED)),
                    ShadowAnalytics.consents);
        } finally {
            env.stop();
        }
    }
}
