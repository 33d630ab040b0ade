// Stand-in for the Google Play billing library, for running under Robolectric (no Play Store here).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers at once, on the caller's thread. Nothing is paid unless a test adds a held purchase
 * with {@link #addTestPurchase(String)}; {@link #clearTestPurchases()} removes them all.
 */
public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_TIMEOUT = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int SERVICE_DISCONNECTED = 3;
        public static final int USER_CANCELED = 4;
        public static final int SERVICE_UNAVAILABLE = 5;
        public static final int BILLING_UNAVAILABLE = 6;
        public static final int ITEM_UNAVAILABLE = 7;
        public static final int DEVELOPER_ERROR = 8;
        public static final int ERROR = 9;
        public static final int ITEM_ALREADY_OWNED = 10;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    static final String STAND_IN_PRICE = "0,00 \u20ac (stand-in)";

    private static final List<Purchase> sHeldPurchases = new ArrayList<>();
    private static int sPurchaseCount = 0;

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, whereas the Play billing library uses it to bind to the
        // Play Store service.
        return new Builder();
    }

    /** Test hook, for tests only: holds a PURCHASED, unacknowledged purchase of the SKU. */
    public static synchronized Purchase addTestPurchase(String sku) {
        sPurchaseCount++;
        Purchase purchase = new Purchase(sku, "STAND-IN.ORDER." + sPurchaseCount, "stand-in-token-" + sPurchaseCount);
        sHeldPurchases.add(purchase);
        return purchase;
    }

    /** Test hook, for tests only: forgets every held purchase. */
    public static synchronized void clearTestPurchases() {
        sHeldPurchases.clear();
    }

    private static synchronized List<Purchase> heldPurchases() {
        return new ArrayList<>(sHeldPurchases);
    }

    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return mReady;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        // The SKU type is ignored, so every held purchase comes back, whereas the Play billing
        // library filters purchases by type.
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), heldPurchases());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            list.add(new SkuDetails(sku, STAND_IN_PRICE));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        Purchase held = null;
        for (Purchase purchase : heldPurchases()) {
            if (skuDetails != null && purchase.getSkus().contains(skuDetails.getSku())) {
                held = purchase;
                break;
            }
        }
        BillingResult result;
        List<Purchase> purchases;
        // No purchase screen is shown, and the returned result equals the one sent to the
        // listener, whereas the Play billing library returns OK once the flow starts.
        if (held != null) {
            result = new BillingResult(BillingResponseCode.OK);
            purchases = Collections.singletonList(held);
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED);
            purchases = null;
        }
        if (mListener != null) {
            mListener.onPurchasesUpdated(result, purchases);
        }
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ERROR;
        for (Purchase purchase : heldPurchases()) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.setAcknowledged();
                code = BillingResponseCode.OK;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(code));
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
