package ads_mobile_sdk;

import com.valtavo.lib.consent.GoogleMobileAdsConsentManager;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Ref;

public final class dv3 implements Runnable {
    public final int mode;
    public final AtomicBoolean finished;
    public final GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener listener;
    public final Ref.ObjectRef<Runnable> timeoutRef;

    public dv3(AtomicBoolean finished, GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener listener, Ref.ObjectRef<Runnable> timeoutRef, int i) {
        this.mode = i;
        this.finished = finished;
        this.listener = listener;
        this.timeoutRef = timeoutRef;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // mode 6: the consent answer did not come within 10 s, go on as if gathering had finished
        GoogleMobileAdsConsentManager.INSTANCE.finishGathering(this.finished, this.listener, this.timeoutRef, false);
    }
}
