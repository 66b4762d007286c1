// Stand-in for the Google Mobile Ads consent SDK's consent information. No network: the
// status is kept in the app's SharedPreferences ("consent-stand-in") and is UNKNOWN until set;
// requestConsentInfoUpdate answers the kept status at once. The location counts as in the EEA
// only when the debug geography is DEBUG_GEOGRAPHY_EEA (kept statically for the process).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    private static final String PREFS_NAME = "consent-stand-in";
    private static final String KEY_STATUS = "consent_status";

    private static volatile DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void setDebugGeography(DebugGeography geography) {
        debugGeography = geography;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (listener != null) listener.onConsentInfoUpdated(getConsentStatus());
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }
}
