// Stand-in for Google's User Messaging Platform SDK class of this name: the consent SDK's entry point.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent SDK's entry point. On this stand-in the device needs no consent form: an update
 * always succeeds and records in private preferences that ads may be requested, also for later
 * launches.
 */
public final class UserMessagingPlatform {

    private static final String PREFS_NAME = "ump_stand_in";
    private static final String KEY_CAN_REQUEST_ADS = "can_request_ads";

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StoredConsentInformation(context.getApplicationContext());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        // Never shows a form here; the SDK shows one when consent is required.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsentFormDismissed(null);
                }
            }
        });
    }

    /** Consent state kept in the stand-in's preferences file. */
    private static final class StoredConsentInformation implements ConsentInformation {

        private final SharedPreferences prefs;

        StoredConsentInformation(Context context) {
            this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                final OnConsentInfoUpdateSuccessListener successListener,
                OnConsentInfoUpdateFailureListener failureListener) {
            // Grants ads on every update here; in the SDK this depends on the user's consent
            // status, and the update may fail.
            prefs.edit().putBoolean(KEY_CAN_REQUEST_ADS, true).apply();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (successListener != null) {
                        successListener.onConsentInfoUpdateSuccess();
                    }
                }
            });
        }

        @Override
        public boolean canRequestAds() {
            return prefs.getBoolean(KEY_CAN_REQUEST_ADS, false);
        }
    }
}
