/*
 * Receives the results of a Play Billing helper's asynchronous work: service connection, SKU
 * detail queries, purchase updates with their response code, and purchase history.
 */
package com.lordavan.piechart.maker.billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PurchaseHelperListener {

    void onPurchasehistoryResponse(List<Purchase> purchases);
    void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases);
    void onSkuQueryResponse(List<SkuDetails> skusDetail);
    void onServiceConnected(int resultCode);
}
