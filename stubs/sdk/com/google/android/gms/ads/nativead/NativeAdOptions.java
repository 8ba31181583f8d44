// Stand-in for the Google Mobile Ads SDK class of this name: settings of a native ad load.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/** Settings of a native ad load. */
public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    /** Builds {@link NativeAdOptions}. */
    public static class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            // Ignored here; the SDK keeps these options.
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
