// Stand-in for the Google Mobile Ads SDK class of this name: an error from loading an ad.
package com.google.android.gms.ads;

/** An error from loading an ad. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
