// Stand-in for the Google Mobile Ads SDK class of this name: video settings of a native ad.
package com.google.android.gms.ads;

/** Video settings of a native ad. */
public final class VideoOptions {

    private VideoOptions() {
    }

    /** Builds {@link VideoOptions}. */
    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            // Ignored here; the SDK keeps this setting.
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
