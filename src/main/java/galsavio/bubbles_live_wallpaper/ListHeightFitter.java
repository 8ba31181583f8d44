/*
 * After the first layout pass, waits one second and then runs ListHeightUpdater, which resizes the
 * frame to the list's full height.
 */
package galsavio.bubbles_live_wallpaper;

import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

class ListHeightFitter implements ViewTreeObserver.OnGlobalLayoutListener {
	final ListView listView;
	final FrameLayout frameLayout;
	final LinearLayout linearLayout;

    ListHeightFitter(GravityPreferenceActivity activity, ListView listView, FrameLayout frameLayout, LinearLayout linearLayout){
         this.listView = listView;
         this.frameLayout = frameLayout;
         this.linearLayout = linearLayout;
    }

    @Override
	public void onGlobalLayout() {
		new Handler().postDelayed(
				new ListHeightUpdater( this),
				1000);
		// Removed after its first call, so the resize is scheduled only once.
		linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
