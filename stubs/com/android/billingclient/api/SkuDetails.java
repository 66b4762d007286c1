// Stand-in for the Google Play Billing library's product details (older API form):
// the app only names the type, in PurchaseHelperListener.
package com.android.billingclient.api;

public class SkuDetails {
}
