package com.zaldeRio.videoplayer.Splash;

import android.app.Application;

/**
 * The app's Application; holds the ad placement ids.
 */
public class MyApplication extends Application {
    public static String amNativeAdId = "NATIVE_BANNER_PLACEMENT_ID";
    public static String interstitialAdId = "INTERSTITIAL_PLACEMENT_ID";
}
