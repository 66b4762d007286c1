/*
 * Application subclass holding app-wide state: whether a purchase is active and whether
 * personalized ads should be shown, both kept only in memory, plus the user's consent, which is
 * stored through Tools boolean preferences. The consent accessors read and write preferences
 * through the context captured in onCreate, so they need onCreate to have run first.
 */
package com.lordavan.piechart.maker;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lordavan.piechart.maker.utils.Tools;

public class App extends Application {

    private Context context;
    private boolean isActivePurchase = false;
    private boolean showPersonalizedAds = false;
    private boolean userConsentHasBeenGranted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The consent getter and setter below pass this context to Tools, so it must be assigned
        // before either is called.
        context = this;
    }

    public boolean isActivePurchase() {
        return isActivePurchase;
    }

    public void setActivePurchase(boolean activePurchase) {
        isActivePurchase = activePurchase;
    }

    public boolean isShowPersonalizedAds() {
        return showPersonalizedAds;
    }

    public void setShowPersonalizedAds(boolean showPersonalizedAds) {
        this.showPersonalizedAds = showPersonalizedAds;
    }

    /**
     * A new Bundle is built on each call, holding the single string extra "npa" with value "1".
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    public void setUserConsentHasBeenGranted(boolean value) {
        Tools.setBooleanPreference(context, Tools.STORAGE_USER_CONSENT_HAS_BEEN_GRANTED, value);
    }

    /**
     * Returns false when no consent value has been stored yet.
     */
    public boolean isUserConsentHasBeenGranted() {
        return Tools.getBooleanPreference(context, Tools.STORAGE_USER_CONSENT_HAS_BEEN_GRANTED, false);
    }
}
