package galsavio.bubbles_live_wallpaper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import v2.a_2;

class BannerAdListener extends a_2 {
    final LauncherActivity launcher;

    BannerAdListener(LauncherActivity launcher) {
        this.launcher = launcher;
    }

    /**
     * Empties the container so the ad view is added only once, keeps it invisible until added,
     * then plays the slide-down animation.
     */
    @Override
    public void h() {
        super.h();
        launcher.adContainer.removeAllViews();
        Animation anim = AnimationUtils.loadAnimation(launcher.getApplicationContext(), R.anim.banner_slide_down);
        launcher.adView.setVisibility(View.INVISIBLE);
        launcher.adContainer.addView(launcher.adView);
        launcher.adView.setVisibility(View.VISIBLE);
        launcher.adView.startAnimation(anim);
    }
}
