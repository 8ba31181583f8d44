// Stand-in for the Google Mobile Ads SDK class of this name: global ad request settings.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** Global ad request settings: the test device ids. */
public class RequestConfiguration {

    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public List<String> getTestDeviceIds() {
        return new ArrayList<String>(testDeviceIds);
    }

    /** Builds a {@link RequestConfiguration}. */
    public static class Builder {

        private List<String> testDeviceIds = new ArrayList<String>();

        public Builder setTestDeviceIds(List<String> ids) {
            this.testDeviceIds = ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
