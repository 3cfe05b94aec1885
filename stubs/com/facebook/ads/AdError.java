// Stand-in for the Facebook Audience Network SDK: the served SDK loads its code from a DEX at run
// time, which no JVM runs, so this keeps only the members the app calls and never has an ad.
package com.facebook.ads;

/** Why an ad load failed. */
public class AdError {

    /** The error every load reports here: there is no ad server to fill the request. */
    public static final AdError NO_FILL_ERROR = new AdError("No fill");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
