// Stand-in for the Facebook Audience Network SDK: the served SDK loads its code from a DEX at run
// time, which no JVM runs, so this keeps only the members the app calls and never has an ad.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What the ads here share: a load that always ends in "no fill". */
abstract class LoadableAd implements Ad {

    /** There is no ad server here: tells the listener, on the main thread, that no ad came. */
    void reportNoFill(AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, AdError.NO_FILL_ERROR));
    }
}
