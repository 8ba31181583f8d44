/*
 * Manages interstitial, native and app-open ads for the whole app from one object built with the
 * application. The constructor registers it for activity callbacks and process lifecycle events
 * and sets the test-device request configuration. Subject to a ten-second throttle, it also starts
 * the interstitial and native loads. Activity callbacks keep currentActivity pointing at the
 * screen in front, and every show call uses that screen as its host. Process ON_START then either
 * shows a fresh app-open ad or starts loading one. Show counts and cooldown timestamps live in the
 * "appOpenAd" preferences, so they survive process restarts.
 */
package galsavio.bubbles_live_wallpaper.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import galsavio.bubbles_live_wallpaper.LauncherActivity;
import galsavio.bubbles_live_wallpaper.NativeAdHolder;
import galsavio.bubbles_live_wallpaper.PhotoBubbleApplication;
import galsavio.bubbles_live_wallpaper.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Collections;
import java.util.Date;

/**
 * Ties ad loading and showing to both per-activity callbacks and the process lifecycle. The
 * process ON_START and ON_STOP events drive app-open ads, and activity callbacks track which
 * screen an ad is shown over.
 */
public class AdsManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every instance sees the same flag. It is set when an app-open ad appears and
     * cleared on dismissal, which keeps showAdOnStart from stacking a second one.
     */
    private static boolean appOpenAdShowing = false;
    /**
     * Context for every ad load and every string resource lookup; it is assigned before anything
     * else in the constructor so that later steps can use it.
     */
    private PhotoBubbleApplication application;
    /**
     * Set only in the app-open load callback and cleared on dismissal. isAppOpenAdReady also
     * checks appOpenLoadTime, so a held ad older than four hours counts as absent.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Primary interstitial, shown for attempt 0. Null means none is loaded, and showInterstitial
     * nulls it after a dismissal or a failed show.
     */
    private InterstitialAd interstitialAd;
    /**
     * Backup interstitial from the same ad unit as the primary. It is shown for attempt 1 and
     * reloaded after its own dismissal while the app is in the foreground.
     */
    private InterstitialAd backupInterstitialAd;
    /**
     * Host for every show call. It is set on start and resume and cleared only when that same
     * activity is destroyed, so it is null before any tracked activity starts.
     */
    private Activity currentActivity;
    /**
     * Held only for callers through the getter and setter; none of the loads in this class attach
     * it.
     */
    private AdListener adListener;
    /**
     * Created on the first native ad loaded, so getNativeAdHolder returns null until a native load
     * has succeeded.
     */
    private NativeAdHolder nativeAdHolder;
    /**
     * Read and written only through the accessors; the constructor resets it to false.
     */
    private boolean adLoading;
    /**
     * True between an interstitial's shown and dismissed callbacks, and onStart skips the app-open
     * ad while it is set. A failed show never sets it.
     */
    private boolean adShowing;
    /**
     * inForeground follows the process ON_START and ON_STOP events and gates the backup reload.
     * splashAdReady is recomputed on every showAdOnStart call and is true only when the splash
     * screen hit the 30-minute hold.
     */
    private boolean inForeground, splashAdReady;
    /**
     * Backs all throttling through the keys adsCalledTime, adShownTimes, adShownTime and
     * interstitialShownTime. Writes use apply, which updates the in-memory values at once, so
     * later reads in this process see them even before they reach disk.
     */
    private SharedPreferences prefs;
    /**
     * In-memory copy of adShownTimes. showAdOnStart reloads it from prefs before each decision,
     * and the dismiss callback increments it and writes it back.
     */
    private int appOpenShownCount = 0;
    /**
     * Epoch milliseconds of the last successful app-open load. It stays 0 until the first load,
     * and until then appOpenAd is also null.
     */
    private long appOpenLoadTime = 0;
    private int startedActivityCount = 0;
    private boolean changingConfigurations = false;
    /**
     * Stored for callers through getBannerSize and setBannerSize; it is null until set.
     */
    private AdSize bannerSize;

    /**
     * Every step runs inside one try, so a failure at any step skips all later steps, including
     * the load. The exception is only printed.
     */
    public AdsManager(PhotoBubbleApplication application) {
        try {
            this.application = application;
            // From here on, activity callbacks reach this object, so currentActivity tracking
            // starts with the next activity to start or resume.
            application.registerActivityLifecycleCallbacks(this);
            // ProcessLifecycleOwner dispatches ON_START when the app's first activity starts and
            // ON_STOP after its last one stops. These events drive onStart and onStop.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            // All persistent counters and timestamps for every ad type live in this one private
            // preferences file.
            prefs = application.getSharedPreferences("appOpenAd", Context.MODE_PRIVATE);
            // Requests from the device whose id is in the test_device string receive test ads. The
            // configuration is set before loadAds, so it applies to the first loads.
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(Collections.singletonList(application.getString(R.string.test_device))
            ).build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            // Throttles the initial load across process restarts: 0.002778 h × 3,600,000 ≈ 10,001
            // ms, so loads run at most about once every 10 seconds. The timestamp is written
            // before loading, so a load that throws still counts.
            if (!wasWithinHours(0.002778, prefs.getLong("adsCalledTime", 0))) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("adsCalledTime", new Date().getTime());
                editor.apply();
                loadAds();
            }
            // Runs whether or not loading was attempted, so the flag always starts false.
            setAdLoading(false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Every interstitial and app-open load uses this plain request with no extras.
     */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean hasBackupInterstitial() {
        return this.backupInterstitialAd != null;
    }

    /**
     * The previous native ad is destroyed before the new one replaces it, so the holder keeps only
     * one live ad.
     */
    private void updateNativeAd(NativeAd loadedAd) {
        try {
            if (nativeAdHolder != null) {
                // Destroying releases the previous ad's resources before the holder's reference to
                // it is overwritten.
                nativeAdHolder.getNativeAd().destroy();
            } else {
                nativeAdHolder = new NativeAdHolder();
            }
            nativeAdHolder.setNativeAd(loadedAd);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Skipped while a backup is held, so repeated calls never replace a loaded ad. A failed load
     * leaves the field null, and the next call retries.
     */
    private void loadBackupInterstitial() {
        if (!hasBackupInterstitial())
            try {
                InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        backupInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd in) {
                        backupInterstitialAd = in;
                    }
                };
                // Both interstitials use the common_wall_id unit, so the backup is a second ad
                // from the same source, loaded independently of the primary.
                InterstitialAd.load(application, application.getString(R.string.common_wall_id), createAdRequest(), interstitialAdLoadCallback);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
    }

    /**
     * Same guard as the backup load. Nothing here reloads the primary after it is shown; a caller
     * must call this again.
     */
    public void loadInterstitial() {
        if (!hasInterstitial())
            try {
                InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd in) {
                        interstitialAd = in;
                    }
                };
                InterstitialAd.load(application, application.getString(R.string.common_wall_id), createAdRequest(), interstitialAdLoadCallback);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
    }


    public AdListener getAdListener() {
        return adListener;
    }

    public NativeAdHolder getNativeAdHolder() {
        return nativeAdHolder;
    }

    public boolean isAppOpenAdReady() {
        // Ready only if an ad is loaded and it is not older than four hours
        return appOpenAd != null && isAppOpenAdFresh(4);
    }

    /**
     * Reflects only the most recent showAdOnStart call, which resets the flag to false before
     * deciding.
     */
    public boolean isSplashAdReady() {
        return splashAdReady;
    }

    public boolean hasInterstitial() {
        return this.interstitialAd != null;
    }

    public boolean isAdLoading() {
        return adLoading;
    }

    /**
     * Each loader returns at once and reports back through callbacks, so the three loads overlap.
     * The two interstitial loads do nothing when an ad is already held.
     */
    public void loadAds() {
        try {
            loadInterstitial();
            loadBackupInterstitial();
            loadNativeAds();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Unlike the interstitial loads, this one has no guard: every call fetches a new ad, and
     * updateNativeAd destroys and replaces the cached one.
     */
    public void loadNativeAds() {
        try {
            AdLoader.Builder adBuilder = new AdLoader.Builder(application, application.getString(R.string.common_native_id));
            // Each loaded ad goes through updateNativeAd, which replaces the cached one. Video
            // starts muted.
            adBuilder.forNativeAd(this::updateNativeAd).withNativeAdOptions(new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build()
                    ).build()).withAdListener(new AdListener() {
                // Failures are ignored, so nativeAdHolder keeps whatever ad it held before.
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Asset views are registered before setNativeAd. The ads SDK expects the view's assets to be
     * in place when the ad is assigned.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Each optional asset has its own try, so a failed cast or set in one asset leaves the
        // others populated. The outer try covers the view lookups and the final setNativeAd.
        try {
            // The layout is expected to hold a MediaView with the ad_media id. If there is none,
            // mediaView is null, the listener call below throws, and the outer catch skips
            // setNativeAd.
            MediaView mediaView = adView.findViewById(R.id.ad_media);

            // Set the media view.
            adView.setMediaView(mediaView);

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));

            // A layout may omit any asset view, so every view is null-checked before use.
            if (adView.getHeadlineView() != null) {
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }

            // Optional assets are hidden when the ad does not provide them.
            if (nativeAd.getBody() == null && adView.getBodyView() != null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else if (adView.getBodyView() != null) {
                try {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // Same pattern as the body: the view is hidden when the ad has no text, and it is made
            // visible again when a later ad does, because views can be reused across ads.
            if (nativeAd.getCallToAction() == null && adView.getCallToActionView() != null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else if (adView.getCallToActionView() != null) {
                try {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // The icon's visibility is set only after the drawable is applied. If that throws, the
            // view keeps its earlier visibility.
            if (nativeAd.getIcon() == null && adView.getIconView() != null) {
                adView.getIconView().setVisibility(View.GONE);
            } else if (adView.getIconView() != null) {
                try {
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // Image children added by the media view keep their aspect ratio within the view's
            // bounds.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // Only ImageView children are changed; video and other children are left as
                    // the SDK adds them.
                    if (child instanceof ImageView) {
                        try {
                            ((ImageView) child).setAdjustViewBounds(true);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAd);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Unlike loadNativeAds, the loaded ad is not cached here. It is passed straight to the given
     * listener.
     */
    public void loadNativeAdFor(String placementId, NativeAd.OnNativeAdLoadedListener listener) {
        // Each call builds its own loader for the given ad unit id, so calls for different
        // placements run independently and nothing is shared with nativeAdHolder.
        try {
            AdLoader.Builder adBuilder = new AdLoader.Builder(application, placementId);
            AdLoader adLoader = adBuilder.forNativeAd(nativeAd -> {
                notifyNativeAdLoaded(listener, nativeAd);
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build()
                    ).build()).withAdListener(new AdListener() {
                // Failures are silent and the listener is never called for them, so a caller must
                // not block waiting on it.
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                }
            }).build();
            // Reapplies the same test-device configuration before every placement load.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(Collections.singletonList(application.getString(R.string.test_device)))
                    .build());
            adLoader.loadAd((new AdRequest.Builder()).build());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdLoading(boolean adLoading) {
        this.adLoading = adLoading;
    }

    /**
     * Without a fresh app-open ad, or while one is showing, this only starts a load.
     */
    public void showAdOnStart() {
        // Cleared first so that a true value from an earlier call never survives into
        // showSplashAd's check.
        splashAdReady = false;
        if (!appOpenAdShowing && isAppOpenAdReady()) {
            try {
                // The count is read from prefs rather than trusted from the field, so it carries
                // across process restarts.
                appOpenShownCount = prefs.getInt("adShownTimes", 0);
                // The first two shows pass straight through. After the second dismissal, a
                // timestamp caps further shows for 30 minutes.
                if (appOpenShownCount < 2) {
                    showAppOpenAd();
                } else {
                    // Within 30 minutes (0.5 h = 1,800,000 ms) of the second show, nothing is
                    // shown. The splash screen is only flagged so it can handle the start itself.
                    if (wasRecentlyShown(0.5, prefs.getLong("adShownTime", 0))) {
                        // Only the splash screen is flagged; on any other screen this start passes
                        // without an ad. Example: dismissals at counts 0 and 1 take the count to 2
                        // and stamp time T. A start at T+10 min lands here, and one at T+31 min
                        // takes the reset branch below.
                        if (currentActivity != null && currentActivity.getLocalClassName().equals("SplashActivity")) {
                            splashAdReady = true;
                        }
                    } else {
                        try {
                            // The window has passed, so the counter and timestamp reset before
                            // showing, and a new two-show cycle starts.
                            appOpenShownCount = 0;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("adShownTimes", appOpenShownCount);
                            editor.putLong("adShownTime", 0);
                            editor.apply();
                            showAppOpenAd();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // Reached both while an app-open ad is showing and when none is fresh. In the first
            // case loadAppOpenAd returns early, because the showing ad is still held and fresh.
            loadAppOpenAd();
        }
    }

    /**
     * attempt 0 uses the primary ad and attempt 1 the backup. Any other value returns without
     * calling the listener.
     */
    public void showInterstitial(AdCompletionListener listener, int attempt) {
        // Apart from an unknown attempt value or an exception before the show, listener.onComplete
        // runs exactly once. It runs at once during the cooldown or when no ad is held, and
        // otherwise from the dismissed or failed-to-show callback.
        try {
            // One-minute cooldown between interstitials: 0.01667 h × 3,600,000 ≈ 60,012 ms. During
            // it the listener completes at once.
            if (!wasRecentlyShown(0.01667, prefs.getLong("interstitialShownTime", 0))) {
                if (attempt == 0) {
                    if (hasInterstitial()) {
                        // The callback is attached before show, so every outcome of this show
                        // reaches it.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                try {
                                    adShowing = false;
                                    if (listener != null) {
                                        // onComplete runs on a new background thread, not the main
                                        // thread, so UI work in it has to be posted back.
                                        new Thread(listener::onComplete).start();
                                    }
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The cooldown is stamped only on dismissal, so a failed show
                                    // does not start it.
                                    editor.putLong("interstitialShownTime", new Date().getTime());
                                    editor.apply();
                                    interstitialAd.setFullScreenContentCallback(null);
                                    interstitialAd = null;
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                try {
                                    // A failed show clears the ad, and the caller still goes on.
                                    interstitialAd = null;
                                    if (listener != null) {
                                        new Thread(listener::onComplete).start();
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                adShowing = true;
                            }
                        });
                        interstitialAd.show(currentActivity);
                    } else {
                        // With no primary ad, the caller is released at once and the backup is not
                        // tried here. A caller that wants the fallback must call again with
                        // attempt 1.
                        if (listener != null) {
                            new Thread(listener::onComplete).start();
                        }
                    }
                } else if (attempt == 1) {
                    if (hasBackupInterstitial()) {
                        // Mirrors the primary branch, with one difference: a dismissal here also
                        // reloads the backup while the app is in the foreground.
                        backupInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                try {
                                    adShowing = false;
                                    if (listener != null) {
                                        new Thread(listener::onComplete).start();
                                    }
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putLong("interstitialShownTime", new Date().getTime());
                                    editor.apply();
                                    backupInterstitialAd.setFullScreenContentCallback(null);
                                    backupInterstitialAd = null;
                                    // Only the backup is reloaded after dismissal, and only while
                                    // the app is in the foreground.
                                    if (inForeground)
                                        loadBackupInterstitial();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                try {
                                    backupInterstitialAd = null;
                                    if (listener != null) {
                                        new Thread(listener::onComplete).start();
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                adShowing = true;
                            }
                        });
                        backupInterstitialAd.show(currentActivity);
                    } else {
                        if (listener != null) {
                            new Thread(listener::onComplete).start();
                        }
                    }
                }
            } else {
                // During the cooldown the listener still runs on a new thread, the same as on
                // every other completion path, so callers see one threading behaviour.
                if (listener != null) {
                    new Thread(listener::onComplete).start();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The comparison is done in double: elapsed milliseconds are compared with 3,600,000 × hours.
     * A stored time of 0 gives a very large difference, so it reads as not recent.
     */
    public boolean wasWithinHours(double hours, long previousTime) {
        // Example: hours 0.5 gives 1,800,000 ms, so a time stored 20 minutes ago (1,200,000 ms)
        // returns true. A previousTime in the future gives a negative difference and also returns
        // true.
        long msDiff = new Date().getTime() - previousTime;
        return msDiff < (3_600_000L * hours);
    }

    /**
     * Same computation as wasWithinHours. This variant is the one used for the app-open hold and
     * the interstitial cooldown.
     */
    public boolean wasRecentlyShown(double hours, long previousTime) {
        long msDiff = new Date().getTime() - previousTime;
        return msDiff < (3_600_000L * hours);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Activities whose class name contains "google" are ignored, so currentActivity keeps
        // pointing at the app's own screen. Only the current activity clears it when destroyed,
        // so a show is never handed a destroyed activity, nor loses the screen in front.
        if (!activity.getLocalClassName().contains("google") && activity == this.currentActivity) {
            this.currentActivity = null;
        }
    }

    /**
     * Age is measured from appOpenLoadTime. For example, 4 hours means loads older than 14,400,000
     * ms are stale.
     */
    private boolean isAppOpenAdFresh(long hours) {
        long msDiff = new Date().getTime() - appOpenLoadTime;
        return msDiff < (3_600_000L * hours);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            // Same "google" exclusion as onActivityDestroyed. The matching activity is left out of
            // currentActivity tracking.
            if (!activity.getLocalClassName().contains("google")) {
                this.currentActivity = activity;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * currentActivity is set on start as well as on resume, so a screen that has started but not
     * yet resumed is already the host for shows.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        try {
            if (!activity.getLocalClassName().contains("google")) {
                this.currentActivity = activity;
            }
            ++this.startedActivityCount;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Listener exceptions are caught here, so a failing listener does not propagate into the ad
     * loader's callback.
     */
    private void notifyNativeAdLoaded(NativeAd.OnNativeAdLoadedListener listener, NativeAd ad) {
        try {
            listener.onNativeAdLoaded(ad);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Records whether the stopping activity is being recreated for a configuration change. The
     * count drops for every activity, including excluded ones, which matches the unconditional
     * increment on start.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        this.changingConfigurations = activity.isChangingConfigurations();
        --this.startedActivityCount;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        try {
            // Set before the show decision, so a backup interstitial dismissed during this
            // foreground period is reloaded.
            inForeground = true;
            // No app-open ad is shown over an interstitial that is still on screen. The splash
            // screen is skipped here, so showAdOnStart is not triggered from this path while it is
            // current.
            if (!adShowing) {
                if (currentActivity != null && !(currentActivity.getLocalClassName().equals("SplashActivity"))) {
                    showAdOnStart();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * From ON_STOP until the next ON_START, dismissing the backup interstitial does not reload it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        inForeground = false;
    }

    public void loadAppOpenAd() {
        // A loaded ad that is still fresh is kept, so repeated calls do not refetch it. A failed
        // load leaves the current state unchanged.
        if (isAppOpenAdReady()) {
            return;
        }

        AdRequest request = createAdRequest();
        AppOpenAd.load(application, application.getString(R.string.app_open_id), request
                , 1, new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        try {
                            // The load time is stamped together with the ad so isAppOpenAdReady
                            // can age it. A later load overwrites both.
                            appOpenAd = ad;
                            appOpenLoadTime = (new Date()).getTime();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The activity is held in a one-element array so the delayed task can finish it and then drop
     * the reference.
     */
    private static void finishActivity(Activity[] thisActivity) {
        // Runs on the main looper after the delay. The array still holds the splash activity even
        // if currentActivity has since moved to another screen.
        thisActivity[0].finish();
        thisActivity[0] = null;
    }

    private void launchMainActivity() {
        try {
            // This only acts while the splash screen is current. From any other screen, dismissing
            // the ad simply returns there.
            if (currentActivity != null && currentActivity.getLocalClassName().equals("SplashActivity")) {
                // The activity is captured now because currentActivity may point at the launcher
                // screen by the time the delayed task runs.
                Activity[] thisActivity = new Activity[]{currentActivity};
                Intent intent = new Intent(currentActivity, LauncherActivity.class);
                currentActivity.startActivity(intent);
                // Finishing is delayed 2000 ms so LauncherActivity is started before the splash
                // screen goes away.
                new Handler(Looper.getMainLooper()).postDelayed(() -> finishActivity(thisActivity), 2000);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Callers reach this only after isAppOpenAdReady, so appOpenAd is non-null here. With no
     * current activity nothing is shown, and the ad stays loaded for the next start.
     */
    private void showAppOpenAd() {
        try {
            if (currentActivity != null) {
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        try {
                            // This runs first, while currentActivity is still the screen under the
                            // ad.
                            launchMainActivity();


                            // The ad is cleared before loadAppOpenAd, so isAppOpenAdReady is false
                            // and the reload proceeds.
                            appOpenAd = null;
                            appOpenAdShowing = false;
                            loadAppOpenAd();
                            // Example: a count of 1 before this dismissal becomes 2, which passes
                            // the check below and stamps the hold time.
                            ++appOpenShownCount;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("adShownTimes", appOpenShownCount);
                            // The timestamp is written only once the count reaches 2. That starts
                            // the 30-minute window checked in showAdOnStart.
                            if (appOpenShownCount >= 2) {
                                editor.putLong("adShownTime", new Date().getTime());
                            }
                            editor.apply();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        try {
                            // A failed show still moves the splash screen on. Here the count and
                            // the ad are left unchanged.
                            launchMainActivity();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // A failed show never sets this flag, and only the dismiss callback clears
                        // it.
                        appOpenAdShowing = true;
                    }
                });
                appOpenAd.show(currentActivity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts the ads SDK; the splash calls it once consent allows ads.
     */
    public void initialize() {
        MobileAds.initialize(application);
    }

    /**
     * The first consent grant: the SDK starts and the ads load now.
     */
    public void enableAds() {
        // Runs the same loads as the constructor but without its ten-second throttle, and adds the
        // app-open load that the constructor never starts.
        initialize();
        loadAds();
        loadAppOpenAd();
    }

    public boolean isSplashAdEnabled() {
        // Always true; nothing in this class can turn the splash ad off.
        return true;
    }

    public void loadSplashAd() {
        // Goes through loadAppOpenAd, so a fresh ad that is already held is kept rather than
        // refetched.
        loadAppOpenAd();
    }

    public boolean isSplashAdLoaded() {
        // Applies the same four-hour freshness rule as the process-start path.
        return isAppOpenAdReady();
    }

    /**
     * Within the 30-minute hold showAdOnStart shows nothing and only flags the splash, so the
     * splash start is handled here: the launcher opens as it would after a dismissed ad.
     */
    public void showSplashAd() {
        // When an ad is shown, its dismissal or failed show opens the launcher through
        // launchMainActivity. When no ad is ready, only a load starts, splashAdReady stays false
        // and this method opens nothing.
        showAdOnStart();
        if (isSplashAdReady()) {
            launchMainActivity();
        }
    }

    /**
     * Back on the home screen: the exit page opens over an interstitial when show is true.
     */
    public void showExitAd(boolean show) {
        if (show) {
            // Uses the backup ad and passes no listener, so nothing is notified when it closes.
            // The one-minute interstitial cooldown still applies.
            showInterstitial(null, 1);
        }
    }

    public AdSize getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(AdSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    /**
     * Completion callback for showInterstitial; onComplete always runs on a newly started thread,
     * never on the caller's.
     */
    public interface AdCompletionListener {
        void onComplete();
    }
}
