// Stand-in for the Google Mobile Ads SDK's ad callbacks; the body is empty.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
