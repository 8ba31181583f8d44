// Stand-in for Google's User Messaging Platform SDK class of this name: consent request settings.
package com.google.android.ump;

/** Settings of a consent info update; the stand-in has none. */
public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    /** Builds {@link ConsentRequestParameters}. */
    public static class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
