// Stand-in for the Google Play Billing library's product details (older API form):
// a plain holder of the sku; the app only names the type.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
