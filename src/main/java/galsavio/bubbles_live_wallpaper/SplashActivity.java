/*
 * Holds the splash screen while a once-a-second timer decides when to leave it. With ad consent
 * and a network connection, a loaded splash ad is shown as soon as it is ready. If no splash ad is
 * loaded by the sixth tick, the timer stops and an interstitial is shown, with launchLauncher as
 * its follow-up. Without consent or without a network, the launcher opens from the second tick on.
 * Pausing cancels the timer and resuming starts a new one, while tickCount keeps its count across
 * the pause.
 */
package galsavio.bubbles_live_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import galsavio.bubbles_live_wallpaper.exitpage.ExitPageConfig;
import network.NetworkChecker;

public class SplashActivity extends Activity {

	/**
	 * Ticks once a second on a background thread. Each tick increments tickCount and runs
	 * checkAdsAndLaunch, both on the UI thread, so every tick is counted and checked once.
	 */
	private Timer timer = new Timer();
	private int tickCount = 0;
	/**
	 * Set on the first pause, so that onResume restarts ticking only after a pause and not on the
	 * first resume after onCreate.
	 */
	private boolean paused;

	/**
	 * The first tick runs immediately after scheduling, so tick 2 comes about one second in and
	 * tick 6 about five seconds in. The splash-ad branch stops the timer but does not call
	 * launchLauncher itself.
	 */
	private void checkAdsAndLaunch() {
		if (PhotoBubbleApplication.getInstance().getConsentManager().canRequestAds()) {
			if (NetworkChecker.isConnected(getApplicationContext())) {
				if (PhotoBubbleApplication.getInstance().getAdsManager().isSplashAdLoaded()) {
					PhotoBubbleApplication.getInstance().getAdsManager().showSplashAd();
					try {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (tickCount == 6) {
					try {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						PhotoBubbleApplication.getInstance().getAdsManager().showInterstitial(SplashActivity.this::launchLauncher, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					if (tickCount >= 2) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						launchLauncher();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				if (tickCount >= 2) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					launchLauncher();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void launchLauncher() {
		Intent i = new Intent(getApplicationContext(), LauncherActivity.class);
		startActivity(i);
		// The splash finishes two seconds after the launcher is started, posted on the main
		// looper.
		new Handler(Looper.getMainLooper()).postDelayed(this::finish, 2000);
	}

	private void onTimerTick() {
		try {
			runOnUiThread(() -> {
				tickCount++;
				checkAdsAndLaunch();
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		// When the task already has an activity below this one and the start came from the
		// launcher icon, this extra splash closes at once instead of running the ad sequence
		// again.
		if (!isTaskRoot()) {
			try {
				Intent intent = getIntent();
				String intentAction = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
					timer.cancel();
					finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ExitPageConfig.init(getApplicationContext());
		setContentView(R.layout.activity_splash);

		// Ads are initialized and the splash ad requested only when consent allows; otherwise
		// checkAdsAndLaunch takes its no-consent path.
		if (PhotoBubbleApplication.getInstance().getConsentManager().canRequestAds()) {
			PhotoBubbleApplication.getInstance().getAdsManager().initialize();
			if (PhotoBubbleApplication.getInstance().getAdsManager().isSplashAdEnabled()) {
				PhotoBubbleApplication.getInstance().getAdsManager().loadSplashAd();
			}
		}
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					onTimerTick();
				}
			}, 0, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			paused = true;
			// The reference is kept after cancel so that onResume replaces it; a cancelled Timer
			// cannot be scheduled again.
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			try {
				// A null timer means the sequence already ended, so no new timer is started.
				if (timer != null) {
					timer = new Timer();
				}
				if (timer != null) {
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							onTimerTick();
						}
					}, 0, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
