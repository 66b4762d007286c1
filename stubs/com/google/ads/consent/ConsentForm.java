// Stand-in for the Google Mobile Ads consent SDK's consent form. Nothing is shown: load()
// reports onConsentFormLoaded at once, and show() reports onConsentFormOpened and then
// onConsentFormClosed with the kept consent status and userPrefersAdFree = FALSE.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public void load() {
        if (listener != null) listener.onConsentFormLoaded();
    }

    public void show() {
        if (listener == null) return;
        listener.onConsentFormOpened();
        ConsentStatus status = ConsentInformation.getInstance(context).getConsentStatus();
        listener.onConsentFormClosed(status, Boolean.FALSE);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
