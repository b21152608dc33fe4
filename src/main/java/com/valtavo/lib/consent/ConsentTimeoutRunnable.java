package com.valtavo.lib.consent;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Ref;

/** The consent answer did not come within 10 s: goes on as if gathering had finished. */
public final class ConsentTimeoutRunnable implements Runnable {
    public final int mode;
    public final AtomicBoolean finished;
    public final GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener listener;
    public final Ref.ObjectRef<Runnable> timeoutRef;

    public ConsentTimeoutRunnable(AtomicBoolean finished, GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener listener, Ref.ObjectRef<Runnable> timeoutRef, int mode) {
        this.mode = mode;
        this.finished = finished;
        this.listener = listener;
        this.timeoutRef = timeoutRef;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GoogleMobileAdsConsentManager.INSTANCE.finishGathering(this.finished, this.listener, this.timeoutRef, false);
    }
}
