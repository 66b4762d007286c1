/*
 * Connects to the billing service as soon as it is built, and forwards purchase updates, setup
 * results and stored purchases to one PurchaseHelperListener. The constructor starts the
 * connection. isServiceConnected turns true only when setup reports OK, and turns false on a
 * disconnect or after endConnection. getPurchasedItems and launchBillingFLow call the client
 * directly whatever the flag says. launchBillingFLow casts the context to Activity, so it works
 * only when the helper was built with an activity.
 */
package com.lordavan.piechart.maker.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Wraps the billing client and reports each result to a PurchaseHelperListener.
 */
public class PurchaseHelper {

    private final Context context;
    private final PurchaseHelperListener listener;
    private final BillingClient billingClient;
    private boolean isServiceConnected = false;

    public PurchaseHelper(Context context, PurchaseHelperListener listener) {
        this.context = context;
        this.listener = listener;
        // Each update is passed straight on with its response code, and no code is filtered out
        // here.
        billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                PurchaseHelper.this.listener.onPurchasesUpdated(responseCode, purchases);
            }
        }).build();
        // Must come after billingClient is assigned, because startConnection uses it.
        startConnection();
    }

    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                isServiceConnected = responseCode == BillingClient.BillingResponse.OK;
                listener.onServiceConnected(responseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
            }
        });
    }

    public boolean isServiceConnected() {
        return isServiceConnected;
    }

    public void getPurchasedItems(String skuType) {
        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        // The purchases list is passed on as returned, without looking at the result's response
        // code.
        listener.onPurchasehistoryResponse(result.getPurchasesList());
    }

    public void launchBillingFLow(String skuType, String skuId) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).build();
        billingClient.launchBillingFlow((Activity) context, params);
    }

    public void endConnection() {
        billingClient.endConnection();
        isServiceConnected = false;
    }
}
