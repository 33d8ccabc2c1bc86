/* Stand-in for the in-app billing helper IabHelper (billing is a store service not rebuilt here):
   the store's purchase screen answers unpaid unless a test's own call paid for the sku. */
package com.BillingSupport.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Works with no store connection. The constructor ignores the context and key, and startSetup
 * always posts success. launchPurchaseFlow starts a plain ACTION_PURCHASE activity without
 * checking setup or disposal, while the real helper throws in that case. A RESULT_OK answer
 * succeeds only once per setPaidPurchaseForTest call for that sku, and its signature is never
 * checked.
 */
public final class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static final String ACTION_PURCHASE = "com.BillingSupport.store.PURCHASE", EXTRA_SKU = "sku";
    static final int RESPONSE_OK = 0, RESPONSE_USER_CANCELED = 1, RESPONSE_ERROR = 6, RESPONSE_ITEM_NOT_OWNED = 8;
    private static final String TAG = "IabHelper";
    private static final Set<String> paidSkus = new HashSet<>();
    private static final Set<Purchase> owned = new HashSet<>();

    private boolean debug, disposed;
    private int requestCode;
    private String sku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Only a test may call this: the next purchase of sku is paid, once. */
    public static void setPaidPurchaseForTest(String sku) {
        paidSkus.add(sku);
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        post(() -> listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful.")));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        this.sku = sku;
        this.requestCode = requestCode;
        purchaseListener = listener;
        if (debug) Log.d(TAG, "Launching purchase flow for " + sku);
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (debug) Log.d(TAG, "Purchase result " + resultCode + " for " + sku);
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "User cancelled."), null);
        } else if (!paidSkus.remove(sku)) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Purchase not paid."), null);
        } else {
            Purchase purchase = new Purchase(sku);
            owned.add(purchase);
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        post(() -> listener.onConsumeFinished(purchase, owned.remove(purchase)
                ? new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase)));
    }

    public void dispose() {
        disposed = true;
        purchaseListener = null;
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!disposed) answer.run();
        });
    }
}
