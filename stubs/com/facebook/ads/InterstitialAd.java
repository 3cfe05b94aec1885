// Stand-in for the Facebook Audience Network SDK: the served SDK loads its code from a DEX at run
// time, which no JVM runs, so this keeps only the members the app calls and never has an ad.
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad. Every load reports no fill, so there is never one to show. */
public class InterstitialAd extends LoadableAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /** Starts a load; its listener gets onError with a no-fill error on the main thread. */
    public void loadAd(InterstitialAdLoadConfig config) {
        reportNoFill(config.listener);
    }

    /** Shows the loaded ad; none is ever loaded, so this returns false. */
    public boolean show() {
        return false;
    }

    /** The settings of one load. */
    public static class InterstitialAdLoadConfig {

        final InterstitialAdListener listener;

        InterstitialAdLoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {

        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfig build() {
            return new InterstitialAdLoadConfig(listener);
        }
    }
}
