// Stand-in for Google's User Messaging Platform SDK class of this name: the device's consent state.
package com.google.android.ump;

import android.app.Activity;

/** The device's consent state, as known from the last consent info update. */
public interface ConsentInformation {

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener);

    boolean canRequestAds();

    /** Told when a consent info update succeeded. */
    interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    /** Told when a consent info update failed. */
    interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(FormError formError);
    }
}
