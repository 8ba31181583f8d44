/*
 * Splash screen that loads an interstitial ad, waits for it with a once-a-second poll, then either
 * shows it or skips straight to LauncherActivity. onCreate starts the ad load and the poll; each
 * tick runs on the UI thread and, once its stop condition holds, cancels the timer and calls
 * showAdThenProceed. Whether an ad is shown depends on static state shared by every instance: how
 * many ads have closed and a one-minute cooldown that restarts after each close.
 */
package galsavio.bubbles_live_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import network.NetworkChecker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class LauncherWallActivity extends Activity {

	public AdRequest adRequest;
	public InterstitialAd interstitialAd;

	/**
	 * Static, so the count and cooldown outlive this activity and carry over to later launches
	 * within the same process.
	 */
	public static int adShownCount = 0;
	public static boolean cooldownFinished = false;
	public static CountDownTimer cooldownTimer;
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	int tickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.launcher);

		adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.addTestDevice(getString(R.string.test_device)).build();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.launcher_interstitial));
		interstitialAd.loadAd(adRequest);
		

		// Built here but only started when an ad closes; onFinish sets cooldownFinished true after
		// 60 seconds.
		cooldownTimer = new CountDownTimer(60000, 50) {
			
			public void onTick(long millisUntilFinished) {
				cooldownFinished = false;
			}
			public void onFinish() {
				cooldownFinished = true;
			}
		};
		
		timer.schedule(new TimerTask() {
			public void run() {
				tick();
			}
		}, 0,1000);
		
	}
	
	public void tick() {
		// Timer callbacks run off the main thread, so the count, ad and activity calls are posted
		// to the UI thread.
		runOnUiThread(new Runnable() {
			
			
			public void run() {
				tickCount++;
				if (NetworkChecker.isConnected(LauncherWallActivity.this)) {
					System.out.println("COUNTTTTTTTTT " + tickCount);
					// The first run comes at 0 ms with tickCount 1, so online the wait ends when
					// the ad loads or after about 4 seconds (tick 5). Offline, it ends on tick 2,
					// about 1 second in.
					if (interstitialAd.isLoaded() || tickCount == 5) {
						timer.cancel();
						// A null timer marks the hand-off as done, which onPause and onResume
						// check.
						timer = null;
						showAdThenProceed();
					}
				} else {
					
					if (tickCount >= 2) {
						timer.cancel();
						timer = null;
						showAdThenProceed();
					}
				}
			}
		});
	}

	boolean paused;
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			paused= true;
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (paused) {
			try {
				// A null timer means the hand-off already ran, so nothing is scheduled again.
				if (timer != null) {
					// A cancelled java.util.Timer cannot schedule again, so a fresh one is needed.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							tick();
						}
					}, 0,1000);
				}
				
			} catch (Exception e) { 
				e.printStackTrace(); 
			}
		}
		
	}
	
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	
	
	Timer timer = new Timer();

	private void showAdThenProceed() {

		
		// The listener is set before the show decision so that closing the ad counts it, restarts
		// the cooldown, preloads the next ad and moves on.
		if (interstitialAd != null) {
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();

					adShownCount++;
					cooldownTimer.start();

					AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice(LauncherWallActivity.this.getString(R.string.test_device))
							.build();
					interstitialAd.loadAd(adRequest);

					proceed();
				}
			});
		}

		// first ad is shown right away; later ones only after the cooldown has run out
		if ((!cooldownFinished && adShownCount == 0)
				|| (cooldownFinished && adShownCount > 0)) {
			if (interstitialAd != null) {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();// show when ready
				} else {
					proceed();
				}
			}

		} else {
			proceed();
		}
	}

	

	private void proceed() {
		
		openLauncherActivity();
	}
	
	private void openLauncherActivity() {
		startActivity(new Intent(this,LauncherActivity.class));
		// Finishing the splash keeps back navigation from returning to it.
		finish();
	}
	
	
}
