// Stand-in for the Facebook Audience Network SDK: the served SDK loads its code from a DEX at run
// time, which no JVM runs, so this keeps only the members the app calls and never has an ad.
package com.facebook.ads;

/** Callbacks of a native ad such as {@link NativeBannerAd}. */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
