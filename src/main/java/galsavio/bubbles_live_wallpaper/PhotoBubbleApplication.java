/*
 * Creates the consent and ads managers once at process start and exposes them, together with the
 * application itself, through a static instance.
 */
package galsavio.bubbles_live_wallpaper;

import galsavio.bubbles_live_wallpaper.ads.AdsManager;

import base.BaseApplication;
import consent.ConsentManager;
import prefs.PreferencesUtil;

public class PhotoBubbleApplication extends BaseApplication {

    private static PhotoBubbleApplication instance;
    private AdsManager adsManager;
    private ConsentManager consentManager;

    public static PhotoBubbleApplication getInstance() {
        return instance;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }

    /**
     * Reads the IAB TCF gdprApplies value from the app preferences; a missing value counts as 0,
     * so GDPR is then treated as not applying.
     */
    public boolean isGdprApplies() {
        return PreferencesUtil.getPreferences(getApplicationContext()).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        consentManager = ConsentManager.getInstance(this);
        adsManager = new AdsManager(this);
    }
}
