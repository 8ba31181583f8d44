// Stand-in for the Google Mobile Ads SDK class of this name: a native ad's assets.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** A native ad; the stand-in's ads are blank: every asset getter returns null. */
public class NativeAd {

    /** Created by the stand-in's AdLoader only. */
    public NativeAd() {
    }

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    /**
     * Does nothing here; the SDK releases the ad's resources.
     */
    public void destroy() {
    }

    /** An image asset of a native ad. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    /** Receives each loaded native ad. */
    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd ad);
    }
}
