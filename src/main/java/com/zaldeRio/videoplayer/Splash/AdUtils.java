package com.zaldeRio.videoplayer.Splash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Decides whether an interstitial is tried before a video opens.
 */
public class AdUtils {

    /**
     * True when a network is connected, so an ad can be loaded.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
