package com.valtavo.lib.consent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtavo.lib.analytics.FirebaseAnalyticsHelper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ads_mobile_sdk.dv3;
import kotlin.jvm.internal.Ref;

/** TCF values written by the consent SDK → the app's consent keys; the consent flow at start finishing once. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /** TC strings (core segment): purposes 1, 3, 4, 7, 8 and vendor 755; the same without purpose 1. */
    private static final String ALL = "CO5rKAAO5rKAAEsABBENBkCAALMAAAAAAAgYF5wAQF5gAAAA";
    private static final String NO_PURPOSE_1 = "CO5rKAAO5rKAAEsABBENBkCAADMAAAAAAAgYF5wAQF5gAAAA";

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
        assertEquals("11111", sync("IABTCF_gdprApplies", 1, "IABTCF_TCString", ALL));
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

        @Implementation
        protected void logEvent(String name, Bundle params) {
            logged.add(name);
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

    /** As SplashActivity.recordStepResult joins them: the 10 s timeout on the shared handler, then the UMP answer. */
    private int gather(boolean timeoutFirst) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        int[] finished = {0};
        GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener onDone = () -> finished[0]++;
        AtomicBoolean isDone = new AtomicBoolean(false);
        Ref.ObjectRef<Runnable> timeoutRef = new Ref.ObjectRef<>();
        timeoutRef.element = new dv3(isDone, onDone, timeoutRef, 6);
        GoogleMobileAdsConsentManager.mainHandler.postDelayed(timeoutRef.element, 10000L);
        if (timeoutFirst) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        UserMessagingPlatform.getConsentInformation(splash).requestConsentInfoUpdate(splash,
                new ConsentRequestParameters.Builder().build(), new ConsentSuccessListener(splash, isDone, onDone, timeoutRef),
                new ConsentFailureListener(isDone, onDone, timeoutRef));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return finished[0];
    }

    @Test
    public void consentFinishesOnceWhenAnswerAndTimeoutBothArrive() {
        assertEquals(1, gather(true));
        assertEquals(1, gather(false));
    }
}
