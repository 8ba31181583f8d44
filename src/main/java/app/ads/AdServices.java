/*
 * Builds one eager, shared instance that owns a fixed set of ad-related helper objects and hands
 * each one out through a static getter. Every getter reads a field of the static instance, so the
 * first call to any of them triggers class initialization and creates all the objects at once, in
 * declaration order. All fields are final, so each getter returns the same object for the life of
 * the class.
 */
package app.ads;

import android.os.Build;

import com.google.android.gms.ads.internal.util.q_2;
import com.google.android.gms.internal.ads.ba0;
import com.google.android.gms.internal.ads.cj0;
import com.google.android.gms.internal.ads.dm;
import com.google.android.gms.internal.ads.fg0;
import com.google.android.gms.internal.ads.l20;
import com.google.android.gms.internal.ads.ll0;
import com.google.android.gms.internal.ads.mg0;
import com.google.android.gms.internal.ads.nd0;
import com.google.android.gms.internal.ads.nz1;
import com.google.android.gms.internal.ads.ok;
import com.google.android.gms.internal.ads.oz1;
import com.google.android.gms.internal.ads.r30;
import com.google.android.gms.internal.ads.sm;
import com.google.android.gms.internal.ads.te0;
import com.google.android.gms.internal.ads.xr;
import com.google.android.gms.internal.ads.z00;

import d3.s_2;

import e3.k0_2;
import e3.l0_2;
import e3.u0_2;
import e3.x_2;

public final class AdServices {
    /**
     * Created during class initialization, when its field initializers and the instance block
     * below also run, so getters called afterwards find every field set.
     */
    private static final AdServices instance = new AdServices();

    private final d3.a_2 appSettings = new d3.a_2();
    private final d3.k_2 sessionStore = new d3.k_2();
    private final q_2 utilHelper = new q_2();
    private final ll0 timeSource2 = new ll0();
    /**
     * Built once from the running device's SDK level through the static factory m rather than a
     * constructor.
     */
    private final e3.b_2 versionInfo = e3.b_2.m(Build.VERSION.SDK_INT);
    private final ok networkMonitor = new ok();
    private final te0 prefsManager = new te0();
    private final e3.c_2 configManager = new e3.c_2();
    private final dm eventLogger = new dm();
    /**
     * Obtained from the static call y3.g_2.d() instead of being constructed here, unlike most
     * fields.
     */
    private final y3.d_2 threadPool = y3.g_2.d();
    private final com.google.android.gms.ads.internal.b_2 adsInitializer = new com.google.android.gms.ads.internal.b_2();
    private final xr mobileAdsSettings = new xr();
    private final x_2 fileCache = new x_2();
    private final ba0 mediaCache = new ba0();

    // Created in sequence with the others but not kept.
    {
        // Instance initializers run in textual order with the field initializers, so this object
        // is created after mediaCache and before adRenderer.
        new z00();
    }

    private final fg0 adRenderer = new fg0();
    private final l20 adOverlay = new l20();
    private final s_2 sharedPrefs = new s_2();
    private final k0_2 bannerFactory = new k0_2();
    private final d3.b_2 dataCache = new d3.b_2();
    private final d3.c_2 networkCache = new d3.c_2();
    private final r30 userAgentProvider = new r30();
    private final l0_2 vastParser = new l0_2();
    /**
     * Declared as oz1 but built as nz1, so getScheduler exposes only the oz1 type.
     */
    private final oz1 scheduler = new nz1();
    private final sm mediaPlayer = new sm();
    private final nd0 loggerHub = new nd0();
    private final u0_2 timerPool = new u0_2();
    private final cj0 consentManager = new cj0();
    private final mg0 timeSource = new mg0();

    /**
     * Protected, so code in this package or a subclass can make more instances, but the static
     * getters only read the one held in instance.
     */
    protected AdServices() {
    }

    public static cj0 getConsentManager() {
        return instance.consentManager;
    }

    /**
     * Returns the timeSource2 field of type ll0; the field named timeSource is returned by
     * getDelegate instead.
     */
    public static ll0 getTimeSource() {
        return instance.timeSource2;
    }

    public static oz1 getScheduler() {
        return instance.scheduler;
    }

    public static y3.d_2 getThreadPool() {
        return instance.threadPool;
    }

    public static com.google.android.gms.ads.internal.b_2 getAdsInitializer() {
        return instance.adsInitializer;
    }

    public static ok getNetworkMonitor() {
        return instance.networkMonitor;
    }

    public static dm getEventLogger() {
        return instance.eventLogger;
    }

    public static sm getMediaPlayer() {
        return instance.mediaPlayer;
    }

    public static xr getMobileAdsSettings() {
        return instance.mobileAdsSettings;
    }

    public static l20 getAdOverlay() {
        return instance.adOverlay;
    }

    public static r30 getUserAgentProvider() {
        return instance.userAgentProvider;
    }

    public static d3.a_2 getAppSettings() {
        return instance.appSettings;
    }

    public static d3.k_2 getSessionStore() {
        return instance.sessionStore;
    }

    public static s_2 getSharedPrefs() {
        return instance.sharedPrefs;
    }

    public static d3.b_2 getDataCache() {
        return instance.dataCache;
    }

    public static d3.c_2 getNetworkCache() {
        return instance.networkCache;
    }

    public static ba0 getMediaCache() {
        return instance.mediaCache;
    }

    public static nd0 getLoggerHub() {
        return instance.loggerHub;
    }

    public static te0 getPrefsManager() {
        return instance.prefsManager;
    }

    public static q_2 getUtilHelper() {
        return instance.utilHelper;
    }

    public static e3.b_2 getVersionInfo() {
        return instance.versionInfo;
    }

    public static e3.c_2 getConfigManager() {
        return instance.configManager;
    }

    public static x_2 getFileCache() {
        return instance.fileCache;
    }

    public static k0_2 getBannerFactory() {
        return instance.bannerFactory;
    }

    public static l0_2 getVastParser() {
        return instance.vastParser;
    }

    public static u0_2 getTimerPool() {
        return instance.timerPool;
    }

    public static fg0 getAdRenderer() {
        return instance.adRenderer;
    }

    /**
     * Returns the mg0 field named timeSource, which is a different object from the one
     * getTimeSource returns.
     */
    public static mg0 getDelegate() {
        return instance.timeSource;
    }
}
