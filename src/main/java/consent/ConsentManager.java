/*
 * Keeps one consent helper per Context and drives the consent SDK through it. getInstance returns
 * the cached helper, or builds a new one when a different Context object is passed. requestConsent
 * first refreshes the stored consent information, then lets the SDK show its form if one is
 * needed. canRequestAds reads whatever state that refresh left behind, so it is most current after
 * the listener has been called.
 */
package consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks the consent SDK for the user's consent and tells whether ads may be requested.
 */
public class ConsentManager {

    private static ConsentManager instance;
    private final Context context;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        this.context = context;
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static synchronized ConsentManager getInstance(Context context) {
        // Contexts are compared by reference, so passing another Activity replaces the cached
        // helper and its ConsentInformation.
        if (instance == null || instance.context != context) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /**
     * Updates the consent information, then shows the consent form when one is required. The
     * listener gets the form error, or null, once that is done.
     */
    public void requestConsent(Activity activity, ConsentListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // The success lambda reaches the listener through the form's dismissal, with that error or
        // null; the failure lambda passes the update error straight on, so the listener is reached
        // on either path.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener::onConsentResult),
                listener::onConsentResult);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public interface ConsentListener {
        void onConsentResult(FormError error);
    }
}
