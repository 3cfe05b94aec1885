// Stand-in for the Facebook Audience Network SDK: the served SDK loads its code from a DEX at run
// time, which no JVM runs, so this keeps only the members the app calls and never has an ad.
package com.facebook.ads;

/** Why an ad load failed. */
public class AdError {

    public static final int NO_FILL_ERROR_CODE = 1001;

    /** The error every load reports here: there is no ad server to fill the request. */
    public static final AdError NO_FILL_ERROR = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
