// Stand-in for the Google Mobile Ads SDK class of this name: the size of a banner ad in dp.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The size of a banner ad in dp. The anchored adaptive size keeps the given width; its height
 * is 50 dp below 468 dp of width, else 90 dp.
 */
public final class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // Fixed heights here; the SDK derives the height from the device's screen.
        return new AdSize(widthDp, widthDp < 468 ? 50 : 90);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
