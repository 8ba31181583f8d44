// Stand-in for the Google Mobile Ads SDK class of this name: an ad request, built by its Builder.
package com.google.android.gms.ads;

/** An ad request; the stand-in keeps nothing from it. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {

        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
