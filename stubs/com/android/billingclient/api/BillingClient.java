// Stand-in for the Google Play Billing client library, in the older API form this app uses.
// It always answers UNPAID: queries return no purchases, and a launched purchase flow ends
// with BillingResponse.USER_CANCELED and no purchases. Only a test's own call to
// setTestPurchases(...) makes it answer purchases. startConnection() connects at once
// (synchronously); launchBillingFlow() posts its result to the main looper, like a real flow
// that finishes later (under Robolectric the paused main looper runs it on idle).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponse() {
        }
    }

    // Purchases a test has asked for; null means unpaid (the default in every process).
    private static volatile List<Purchase> testPurchases = null;

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Only for tests: makes queries return these purchases and a launched flow end OK with them.
     * Pass null (or an empty list) to go back to unpaid.
     */
    public static void setTestPurchases(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            testPurchases = null;
        } else {
            testPurchases = Collections.unmodifiableList(new ArrayList<Purchase>(purchases));
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        if (stateListener != null) stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = testPurchases;
        List<Purchase> list = owned == null ? new ArrayList<Purchase>() : new ArrayList<Purchase>(owned);
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> owned = testPurchases;
        final int responseCode = owned == null ? BillingResponse.USER_CANCELED : BillingResponse.OK;
        final List<Purchase> purchases = owned == null ? null : new ArrayList<Purchase>(owned);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(responseCode, purchases);
                }
            });
        }
        return responseCode;
    }
}
