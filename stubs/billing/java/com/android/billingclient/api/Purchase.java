// Stand-in for the Google Play billing library, for running under Robolectric (no Play Store here).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A purchase held by the stand-in; only BillingClient's test hook creates one. */
public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final String mSku;
    private final String mOrderId;
    private final String mPurchaseToken;
    private boolean mAcknowledged;

    Purchase(String sku, String orderId, String purchaseToken) {
        mSku = sku;
        mOrderId = orderId;
        mPurchaseToken = purchaseToken;
    }

    public List<String> getSkus() {
        return Collections.singletonList(mSku);
    }

    /**
     * Always PURCHASED; the library can also report a pending purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getOrderId() {
        return mOrderId;
    }

    void setAcknowledged() {
        mAcknowledged = true;
    }
}
