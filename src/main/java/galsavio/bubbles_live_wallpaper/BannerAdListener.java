package galsavio.bubbles_live_wallpaper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import v2.a_2;

class BannerAdListener extends a_2 {
	final CreationDisplay activity;

	BannerAdListener(CreationDisplay activity) {
		super();
		this.activity = activity;
	}

	// banner loaded: put it into the container and slide it in
	@Override
	public void h() {
		super.h();
		// Clears the container first so a repeated load never stacks two banners.
		activity.adContainer.removeAllViews();
		Animation anim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.banner_slide_down);
		// Stays hidden until it is inside the container, then appears with the slide animation.
		activity.adView.setVisibility(View.INVISIBLE);
		activity.adContainer.addView(activity.adView);
		activity.adView.setVisibility(View.VISIBLE);
		activity.adView.startAnimation(anim);
	}
}
