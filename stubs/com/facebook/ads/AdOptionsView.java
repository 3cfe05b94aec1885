// Stand-in for the Facebook Audience Network SDK: the served SDK loads its code from a DEX at run
// time, which no JVM runs, so this keeps only the members the app calls and never has an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** The "AdChoices" button of a native ad; an empty view here. */
public class AdOptionsView extends View {

    public enum Orientation {
        HORIZONTAL
    }

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout adLayout,
            Orientation orientation, int iconSizeDp) {
        super(context);
    }
}
