// Stand-in for the Facebook Audience Network SDK: the served SDK loads its code from a DEX at run
// time, which no JVM runs, so this keeps only the members the app calls and never has an ad.
package com.facebook.ads;

/** The callbacks that every kind of ad reports to. */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
