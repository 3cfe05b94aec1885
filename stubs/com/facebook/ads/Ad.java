// Stand-in for the Facebook Audience Network SDK: the served SDK loads its code from a DEX at run
// time, which no JVM runs, so this keeps only the members the app calls and never has an ad.
package com.facebook.ads;

/** An ad placement that can be loaded. */
public interface Ad {
}
