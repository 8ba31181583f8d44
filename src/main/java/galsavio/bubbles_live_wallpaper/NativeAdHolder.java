/*
 * Holds one mutable reference to a NativeAd; getNativeAd returns null until setNativeAd is called.
 */
package galsavio.bubbles_live_wallpaper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Holds the one cached native ad that AdsManager loads for the screens.
 */
public class NativeAdHolder {

    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
