// Stand-in for the Google Mobile Ads SDK's entry point: initialize() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "Stand-in: mobile ads initialized");
    }
}
