// Stand-in for the Google Play Billing library's purchase-result callback (older API form).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    /** purchases may be null. */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
