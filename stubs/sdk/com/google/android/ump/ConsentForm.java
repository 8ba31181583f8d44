// Stand-in for Google's User Messaging Platform SDK class of this name: a consent form.
package com.google.android.ump;

/** A consent form; the stand-in never shows one, it only has the dismissal listener. */
public interface ConsentForm {

    /** Told when the consent form is closed; the error is null on success. */
    interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError formError);
    }
}
