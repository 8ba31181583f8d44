/*
 * Drives the app's AdsManager and screens under Robolectric through AppHost, checking the counters
 * and times the ad code writes to the "appOpenAd" preferences. Each test gets a fresh AppHost,
 * while the AdsManager comes from the application singleton. host.run advances the main looper and
 * follows started activities. A bare Thread.sleep lets real time pass without running the looper,
 * so a callback counted after a sleep alone ran without a looper step.
 */
package galsavio.bubbles_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import galsavio.bubbles_live_wallpaper.ads.AdsManager;
import galsavio.bubbles_live_wallpaper.exitpage.ExitActivity;
import prefs.PreferencesUtil;

/**
 * The interstitial cooldown and backup, the app-open caps at the splash, the native-ad cache, and
 * consent on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndConsentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file that holds interstitialShownTime, adShownTimes and adShownTime.
     */
    private final SharedPreferences adPrefs = app.getSharedPreferences("appOpenAd", Context.MODE_PRIVATE);
    private AppHost host;
    private AdsManager ads;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ads = PhotoBubbleApplication.getInstance().getAdsManager();
    }

    @Test
    public void interstitialCooldownAndBackupReload() throws Exception {
        // ExitActivity only gives the interstitial a screen to show over.
        host.start(ExitActivity.class, new Intent());
        // the process comes to the foreground (ProcessLifecycleOwner is one per JVM, shared by all
        // tests, so its ON_START is not seen again after the first test)
        ads.onStart();
        host.run(100);
        AtomicInteger done = new AtomicInteger();

        // The counter checks completion: each show must run its callback exactly once, whether the
        // ad was shown or skipped.
        ads.showInterstitial(done::incrementAndGet, 1);
        Thread.sleep(100);
        assertEquals("on screen until closed", 0, done.get());
        host.run(100);
        assertEquals(1, done.get());
        long shown = adPrefs.getLong("interstitialShownTime", 0);
        assertTrue(shown > 0);

        // within a minute: completes at once, nothing shown
        ads.showInterstitial(done::incrementAndGet, 1);
        Thread.sleep(100);
        // A rise after Thread.sleep alone means the skipped show completed without waiting for the
        // looper.
        assertEquals(2, done.get());
        assertEquals(shown, adPrefs.getLong("interstitialShownTime", 0));

        // after the cooldown the reloaded backup shows again; the primary shows once only
        adPrefs.edit().putLong("interstitialShownTime", 0).commit();
        ads.showInterstitial(done::incrementAndGet, 1);
        Thread.sleep(100);
        assertEquals(2, done.get());
        host.run(100);
        assertEquals(3, done.get());
        adPrefs.edit().putLong("interstitialShownTime", 0).commit();
        // Count trace: this show reaches 4 after the run, and the next one completes at once at 5.
        ads.showInterstitial(done::incrementAndGet, 0);
        host.run(100);
        adPrefs.edit().putLong("interstitialShownTime", 0).commit();
        ads.showInterstitial(done::incrementAndGet, 0);
        Thread.sleep(100);
        assertEquals("no primary left: completes at once", 5, done.get());

        // no screen left to show them over: both shows fail and the callers still go on
        host.top().finish();
        ads.loadInterstitial();
        host.run(100);
        adPrefs.edit().putLong("interstitialShownTime", 0).commit();
        ads.showInterstitial(done::incrementAndGet, 1);
        ads.showInterstitial(done::incrementAndGet, 0);
        Thread.sleep(100);
        assertEquals(7, done.get());
        // The stored time stays 0 because neither failed show counts as shown.
        assertEquals(0, adPrefs.getLong("interstitialShownTime", 0));
    }

    private void launchToHome() throws Exception {
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Fails unless home is on top within 8 s of real time.
        assertTrue(host.runUntil(LauncherActivity.class, 8000));
    }

    @Test
    public void appOpenAdAtTheSplashTwiceThenHeldForHalfAnHour() throws Exception {
        UserMessagingPlatform.getConsentInformation(app).requestConsentInfoUpdate(null, null, null, null);
        launchToHome();
        // adShownTimes counts app-open shows in the current cycle: 1 after the first launch and 2
        // after the second, when adShownTime is also set.
        assertEquals(1, adPrefs.getInt("adShownTimes", 0));
        launchToHome();
        assertEquals(2, adPrefs.getInt("adShownTimes", 0));
        long held = adPrefs.getLong("adShownTime", 0);
        assertTrue(held > 0);

        // held: the splash still reaches home, with no ad shown
        launchToHome();
        assertEquals(2, adPrefs.getInt("adShownTimes", 0));

        // 31 minutes later a new two-show cycle starts
        adPrefs.edit().putLong("adShownTime", held - 31 * 60 * 1000L).commit();
        launchToHome();
        assertEquals(1, adPrefs.getInt("adShownTimes", 0));
    }

    @Test
    public void interstitialShowsOverHomeAfterTheSplashIsGone() throws Exception {
        // Granted up front so the app's image permission checks pass at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        launchToHome();
        // the splash finishes behind home 2 s later
        host.run(2500);
        // Only home remains, so the interstitial has to show over it rather than over the splash.
        assertEquals(1, host.stack.size());
        host.top().findViewById(R.id.settings).performClick();
        assertTrue(host.runUntil(GravityPreferenceActivity.class, 2000));
        // A nonzero time shows that an interstitial ran on the way to the settings screen.
        assertTrue(adPrefs.getLong("interstitialShownTime", 0) > 0);
    }

    @Test
    public void nativeAdCacheKeepsTheNewestAd() throws Exception {
        host.run(100);
        NativeAdHolder holder = ads.getNativeAdHolder();
        // The first ad was loaded during the 100 ms run; the reload must replace it inside the
        // same holder, so screens that keep the holder see the new ad.
        NativeAd first = holder.getNativeAd();
        ads.loadNativeAds();
        host.run(100);
        assertSame(holder, ads.getNativeAdHolder());
        assertNotSame(first, holder.getNativeAd());
    }

    @Test
    public void homeBlocksUntilConsentThenEnablesAdsOnce() throws Exception {
        SharedPreferences prefs = PreferencesUtil.getPreferences(app);
        // created only: the consent answer, posted to the main looper, has not come yet
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).create().get();
        View blocker = home.findViewById(R.id.blocker_layout);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        host.run(200);
        assertEquals(View.GONE, blocker.getVisibility());
        // Consent is recorded in the default preferences, which persist for the rest of this test.
        assertTrue(prefs.getBoolean("can_request_ads", false));

        // a later launch: no blocker, and the banner goes into its container
        home = host.start(LauncherActivity.class, new Intent());
        assertEquals(View.GONE, home.findViewById(R.id.blocker_layout).getVisibility());
        host.run(300);
        // One child: the banner view added to the container.
        assertEquals(1, ((FrameLayout) home.findViewById(R.id.ad_view_container)).getChildCount());
    }
}
