/*
 * Wraps the Play Billing client in one shared instance that tracks two subscription products and
 * mirrors whether each is owned into AppModel. initialize builds the client and starts the
 * connection. Once setup reports OK, the service queries the owned subscriptions and the product
 * details, caches the details list and notifies the registered listeners. Purchase results come
 * back through onPurchasesUpdated, which writes the flags, acknowledges new purchases and reports
 * the order to the server. initialize must run before any request method, because mBillingClient
 * is null until then.
 */
package com.melvevia.learntodrive.service.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PurchaseService implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Listeners receive the cached details list, which is null when the query failed, and the
     * product id whose owned flag may have changed.
     */
    public interface OnPurchaseListener {
        void onReceivedSkuDetailsList(List<SkuDetails> skuDetailsList);
        void onPurchaseStatusChanged(String sku);
    }

    private static final PurchaseService mInstance = new PurchaseService();

    /**
     * Makes initialize run only once, so only one client and one connection are created.
     */
    private boolean mInitialized;
    private BillingClient mBillingClient;
    /**
     * Last result of the details query; it is null until a query succeeds or after one fails, and
     * while null the price and purchase lookups find nothing.
     */
    private List<SkuDetails> mSkuDetailsList;
    /**
     * Registered listeners in insertion order; addOnPurchaseListener rejects duplicates.
     */
    private LinkedList<OnPurchaseListener> mListeners;

    private PurchaseService() {
        mInitialized = false;
        mBillingClient = null;
        mSkuDetailsList = null;
        mListeners = new LinkedList<>();
    }

    public static PurchaseService getInstance() {
        return mInstance;
    }

    public void initialize(Context context) {
        if (!mInitialized) {
            mInitialized = true;
            // The billing library requires enablePendingPurchases before build; this instance
            // receives both purchase updates and connection state changes.
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            mBillingClient.startConnection(this);
        }
    }

    public void addOnPurchaseListener(OnPurchaseListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnPurchaseListener(OnPurchaseListener listener) {
        mListeners.remove(listener);
    }

    /**
     * When connected, the cached list is replayed at once, even if it is null. Otherwise a
     * reconnect starts, and the list arrives later through onBillingSetupFinished and
     * querySkuDetails.
     */
    public void requestSkuDetailsList() {
        if (mBillingClient.isReady()) {
            notifyReceivedSkuDetailsList(mSkuDetailsList);
        } else {
            mBillingClient.startConnection(this);
        }
    }

    /**
     * Same reconnect pattern as requestSkuDetailsList: the status query runs now when the client
     * is ready, otherwise after setup finishes.
     */
    public void requestPurchasedStatus() {
        if (mBillingClient.isReady()) {
            queryPurchasedStatus();
        } else {
            mBillingClient.startConnection(this);
        }
    }

    /**
     * Inserts the store's localized price for the first matching product into the
     * PurchaseLangVnPrice string; returns null when the list is not loaded or holds no such id.
     */
    public String getPurchasePrice(Context context, String sku) {
        if (mSkuDetailsList != null) {
            for (int i = 0; i < mSkuDetailsList.size(); i++) {
                if (mSkuDetailsList.get(i).getSku().equals(sku)) {
                    return String.format(Locale.getDefault(), context.getString(R.string.PurchaseLangVnPrice), mSkuDetailsList.get(i).getPrice());
                }
            }
        }
        return null;
    }

    /**
     * Looks up the product in the cached list, where the last match wins, and launches the
     * purchase screen. With no match nothing happens; the result of a launched flow arrives later
     * in onPurchasesUpdated.
     */
    public void makePurchase(Activity activity, String sku) {
        LogHelper.log("makePurchase " + sku);
        SkuDetails skuDetails = null;
        if (mSkuDetailsList != null) {
            for (int i = 0; i < mSkuDetailsList.size(); i++) {
                if (mSkuDetailsList.get(i).getSku().equals(sku)) {
                    skuDetails = mSkuDetailsList.get(i);
                }
            }
        }
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            mBillingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * Maps a billing response code to a user-facing message; any code not listed, OK included,
     * gives the fixed fallback text.
     */
    public static String billingCodeMessage(Context context, int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return String.format(Locale.getDefault(), "%s: %s", context.getString(R.string.Error), "SERVICE_TIMEOUT");
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return context.getString(R.string.PurchaseCannotPayment);
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return String.format(Locale.getDefault(), "%s: %s", context.getString(R.string.Error), "SERVICE_DISCONNECTED");
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return String.format(Locale.getDefault(), "%s: %s", context.getString(R.string.Error), "USER_CANCELED");
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return String.format(Locale.getDefault(), "%s: %s", context.getString(R.string.Error), "SERVICE_UNAVAILABLE");
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return context.getString(R.string.PurchaseNotAvailable);
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return String.format(Locale.getDefault(), "%s: %s", context.getString(R.string.Error), "DEVELOPER_ERROR");
            case BillingClient.BillingResponseCode.ERROR:
                return String.format(Locale.getDefault(), "%s: %s", context.getString(R.string.Error), "ERROR");
            default:
                return "Not Know??";
        }
    }

    /**
     * Also reached after each reconnect started by the request methods, so both queries run again
     * on every successful setup; a failed setup leaves the cache untouched.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        LogHelper.log("onBillingSetupFinished: ".concat(String.valueOf(billingResult.getResponseCode())));
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryPurchasedStatus();
            querySkuDetails();
        }
    }

    /**
     * Only logs; a reconnect happens only when a request method next finds the client not ready.
     */
    @Override
    public void onBillingServiceDisconnected() {
        LogHelper.log("onBillingServiceDisconnected");
    }

    /**
     * OK applies the returned purchases directly, and ITEM_ALREADY_OWNED re-queries what the
     * account owns. Every other code, cancellation included, is ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
        LogHelper.log("onPurchasesUpdated: ".concat(String.valueOf(billingResult.getResponseCode())));
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                updatePurchasedStatus(purchasesList);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                queryPurchasedStatus();
                break;
        }
    }

    /**
     * Asks only for subscriptions; a non-OK result is logged and the stored flags keep their
     * values.
     */
    private void queryPurchasedStatus() {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkPurchasedStatus(purchasesList);
                } else {
                    LogHelper.log("queryPurchasesAsync result: ".concat(String.valueOf(billingResult.getResponseCode())));
                }
            }
        });
    }

    /**
     * Requests details for the two subscription ids. The callback replaces the cache, with null on
     * failure, and notifies listeners in both cases.
     */
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("vn.com.sgo.learntodrive.product.langvn");
        skuList.add("vn.com.sgo.learntodrive.product.statistic");

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
                .build();

        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                LogHelper.log("querySkuDetailsAsync: ".concat(String.valueOf(billingResult.getResponseCode())));
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mSkuDetailsList = skuDetailsList;
                } else {
                    mSkuDetailsList = null;
                }
                notifyReceivedSkuDetailsList(mSkuDetailsList);
            }
        });
    }

    /**
     * Recomputes both flags from the full owned list: a product counts only when some purchase of
     * it is in PURCHASED state, so a product missing from a non-empty list is cleared. Listeners
     * hear only about flags that actually changed. An empty list skips all of this and leaves the
     * stored flags as they were.
     */
    private void checkPurchasedStatus(List<Purchase> purchasesList) {
        if (!purchasesList.isEmpty()) {
            LogHelper.log("purchasesList size: ".concat(String.valueOf(purchasesList.size())));
            LogHelper.log("last purchase lang vn ".concat(String.valueOf(AppModel.getInstance().isPurchasedLangVn())));
            LogHelper.log("last purchase statistic ".concat(String.valueOf(AppModel.getInstance().isPurchasedStatistic())));
            boolean purchasedLangVN = false;
            boolean purchasedStatistic = false;
            for (Purchase purchase : purchasesList) {
                List<String> skus = purchase.getSkus();
                for (String sku : skus) {
                    LogHelper.log("purchased sku " + sku);
                    LogHelper.log("purchased state ".concat(String.valueOf(purchase.getPurchaseState())));
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (sku.equals("vn.com.sgo.learntodrive.product.langvn")) {
                            purchasedLangVN = true;
                        } else if (sku.equals("vn.com.sgo.learntodrive.product.statistic")) {
                            purchasedStatistic = true;
                        }
                        // Any PURCHASED entry still unacknowledged is acknowledged, whichever
                        // product it belongs to.
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase);
                        }
                    }
                }
            }

            if (purchasedLangVN != AppModel.getInstance().isPurchasedLangVn()) {
                AppModel.getInstance().setPurchasedLangVn(purchasedLangVN);
                notifyPurchaseStatusChanged("vn.com.sgo.learntodrive.product.langvn");
            }
            if (purchasedStatistic != AppModel.getInstance().isPurchasedStatistic()) {
                AppModel.getInstance().setPurchasedStatistic(purchasedStatistic);
                notifyPurchaseStatusChanged("vn.com.sgo.learntodrive.product.statistic");
            }
        } else {
            LogHelper.log("purchasesList is empty");
        }
    }

    /**
     * Applies the purchases from a purchase flow one product id at a time. PURCHASED sets the flag
     * true, acknowledges if needed and reports the order id to the server; any other state, such
     * as PENDING, sets the flag false. Unlike checkPurchasedStatus, listeners are notified for
     * every id seen, changed or not, and products absent from the list are left alone.
     */
    private void updatePurchasedStatus(List<Purchase> purchasesList) {
        if (purchasesList != null) {
            LogHelper.log("purchasesList size: ".concat(String.valueOf(purchasesList.size())));
            for (Purchase purchase : purchasesList) {
                List<String> skus = purchase.getSkus();
                for (String sku : skus) {
                    LogHelper.log("purchased sku " + sku);
                    LogHelper.log("purchased state ".concat(String.valueOf(purchase.getPurchaseState())));
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (sku.equals("vn.com.sgo.learntodrive.product.langvn")) {
                            AppModel.getInstance().setPurchasedLangVn(true);
                        } else if (sku.equals("vn.com.sgo.learntodrive.product.statistic")) {
                            AppModel.getInstance().setPurchasedStatistic(true);
                        }
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase);
                        }
                        AppModel.getInstance().updatePurchaseToServer(purchase.getOrderId());
                    } else if (sku.equals("vn.com.sgo.learntodrive.product.langvn")) {
                        AppModel.getInstance().setPurchasedLangVn(false);
                    } else if (sku.equals("vn.com.sgo.learntodrive.product.statistic")) {
                        AppModel.getInstance().setPurchasedStatistic(false);
                    }
                    notifyPurchaseStatusChanged(sku);
                }
            }
        } else {
            LogHelper.log("purchasesList is null");
        }
    }

    /**
     * The response is only logged; a failed acknowledgement is retried only when a later status
     * check finds the purchase still unacknowledged.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams ackPurchase = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.acknowledgePurchase(ackPurchase, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                LogHelper.log("onAcknowledgePurchaseResponse ".concat(String.valueOf(billingResult.getResponseCode())));
            }
        });
    }

    /**
     * Calls each listener in registration order with the same list, which may be null.
     */
    private void notifyReceivedSkuDetailsList(List<SkuDetails> skuDetailsList) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onReceivedSkuDetailsList(skuDetailsList);
        }
    }

    /**
     * Called once per product id, so a purchase covering both ids produces two calls.
     */
    private void notifyPurchaseStatusChanged(String  sku) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPurchaseStatusChanged(sku);
        }
    }
}
