package galsavio.bubbles_live_wallpaper;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Puts a loaded banner into its screen's container (home or creations) and slides it in.
 */
class BannerAdListener extends AdListener {
	final Context context;
	final FrameLayout adContainer;
	final AdView adView;

	BannerAdListener(CreationDisplay activity) {
		this(activity.getApplicationContext(), activity.adContainer, activity.adView);
	}

	BannerAdListener(LauncherActivity launcher) {
		this(launcher.getApplicationContext(), launcher.adContainer, launcher.adView);
	}

	private BannerAdListener(Context context, FrameLayout adContainer, AdView adView) {
		super();
		this.context = context;
		this.adContainer = adContainer;
		this.adView = adView;
	}

	// banner loaded: put it into the container and slide it in
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		// Clears the container first so a repeated load never stacks two banners.
		adContainer.removeAllViews();
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.banner_slide_down);
		// Stays hidden until it is inside the container, then appears with the slide animation.
		adView.setVisibility(View.INVISIBLE);
		adContainer.addView(adView);
		adView.setVisibility(View.VISIBLE);
		adView.startAnimation(anim);
	}
}
