// Stand-in for the Facebook Audience Network SDK: the served SDK loads its code from a DEX at run
// time, which no JVM runs, so this keeps only the members the app calls and never has an ad.
package com.facebook.ads;

/** A native ad, whose parts the app lays out itself. Every load reports no fill. */
public abstract class NativeAdBase extends LoadableAd {

    /** Which of the ad's media to fetch before onAdLoaded. */
    public enum MediaCacheFlag {
        ALL
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /** Starts a load; its listener gets onError with a no-fill error on the main thread. */
    public void loadAd(NativeAdLoadConfig config) {
        reportNoFill(config.listener);
    }

    /** Releases the views of an earlier registerViewForInteraction; none are held here. */
    public void unregisterView() {
    }

    public String getAdCallToAction() {
        return "";
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    /** The settings of one load. */
    public static class NativeAdLoadConfig {

        final NativeAdListener listener;

        NativeAdLoadConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static class NativeAdLoadConfigBuilder {

        private NativeAdListener listener;

        /** Media is never fetched here: there is no ad. */
        public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag mediaCacheFlag) {
            return this;
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeAdLoadConfig build() {
            return new NativeAdLoadConfig(listener);
        }
    }
}
