// Stand-in for the Google Mobile Ads SDK class of this name: SDK start and global request settings.
package com.google.android.gms.ads;

import android.content.Context;

/** SDK start and the global request configuration. */
public class MobileAds {

    private static boolean initialized;
    private static RequestConfiguration requestConfiguration =
            new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Only sets a flag here; the SDK starts its initialization.
        initialized = true;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
