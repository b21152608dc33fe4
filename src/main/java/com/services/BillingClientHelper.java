package com.services;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Triple;

/**
 * Google Play Billing (subscriptions): tells the Pro status from the purchases Play reports for [productIds], and
 * the products' prices. When Play is not there (no Play Store, no billing service) the Pro check reports the error.
 */
public class BillingClientHelper implements BillingClientStateListener, PurchasesUpdatedListener {
    /** isPro with (productId, packageName, purchaseToken) of the active subscription; or the error when Play could not tell. */
    public interface ProListener {
        void onProChecked(boolean isPro, Triple<String, String, String> purchase, Throwable error);
    }

    /** Product id -> formatted price, and product id -> subscription period (ISO 8601, e.g. P1M). */
    public interface SkuDetailsListener {
        void onSkuDetailsResponse(LinkedHashMap<String, String> prices, LinkedHashMap<String, String> periods);
    }

    private final Activity activity;
    private final ProListener proListener;
    private final SkuDetailsListener skuDetailsListener;
    private final ArrayList<String> productIds;
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final BillingClient billingClient;

    public BillingClientHelper(Activity activity, ProListener proListener, SkuDetailsListener skuDetailsListener, ArrayList<String> productIds) {
        this.activity = activity;
        this.proListener = proListener;
        this.skuDetailsListener = skuDetailsListener;
        this.productIds = productIds;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    private static Throwable error(BillingResult result) {
        return new Exception("Billing response " + result.getResponseCode() + ": " + result.getDebugMessage());
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            proListener.onProChecked(false, null, error(result));
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this::onPurchasesUpdated);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, (detailsResult, list) -> {
            if (detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                return;
            }
            LinkedHashMap<String, String> prices = new LinkedHashMap<>();
            LinkedHashMap<String, String> periods = new LinkedHashMap<>();
            for (SkuDetails details : list) {
                skuDetails.put(details.getSku(), details);
                prices.put(details.getSku(), details.getPrice());
                periods.put(details.getSku(), details.getSubscriptionPeriod());
            }
            skuDetailsListener.onSkuDetailsResponse(prices, periods);
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // the next BillingClientHelper connects again
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK) {
            if (code != BillingClient.BillingResponseCode.USER_CANCELED) {
                proListener.onProChecked(false, null, error(result));
            }
            return;
        }
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                for (String sku : purchase.getSkus()) {
                    if (productIds.contains(sku)) {
                        proListener.onProChecked(true, new Triple<>(sku, purchase.getPackageName(), purchase.getPurchaseToken()), null);
                        return;
                    }
                }
            }
        }
        proListener.onProChecked(false, null, null);
    }

    /** Starts Google Play's purchase flow for [productId]; the outcome comes through ProListener. */
    public void launchPurchase(String productId) {
        SkuDetails details = skuDetails.get(productId);
        if (!billingClient.isReady() || details == null) {
            proListener.onProChecked(false, null, new Exception("Billing unavailable for " + productId));
            return;
        }
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            proListener.onProChecked(false, null, error(result));
        }
    }
}
