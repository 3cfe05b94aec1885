// Stand-in for the Facebook Audience Network SDK: the served SDK loads its code from a DEX at run
// time, which no JVM runs, so this keeps only the members the app calls and never has an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** A small native ad: an icon, a title, a social line and a call-to-action button. */
public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
    }

    /** Binds a loaded ad to the app's views; no ad ever loads here, so nothing is bound. */
    public void registerViewForInteraction(View adView, MediaView iconView, List<View> clickableViews) {
    }
}
