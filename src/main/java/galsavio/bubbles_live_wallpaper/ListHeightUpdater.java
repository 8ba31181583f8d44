package galsavio.bubbles_live_wallpaper;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the frame height to all item heights plus one divider per item. Example: 5 items of 100 px
 * with 2 px dividers give 510. With no adapter, nothing changes; an empty adapter gives 0.
 */
class ListHeightUpdater implements Runnable {
	ListHeightFitter fitter;

    ListHeightUpdater(ListHeightFitter fitter){
		this.fitter = fitter;
	}

    @Override
	public void run() {
		if (fitter.listView.getAdapter() == null) return;
		//Set the height of the FrameLayout containing the ListView
		//to the total height of all list items and their dividers
		int totalHeight = 0;
		for (int i = 0; i < fitter.listView.getAdapter().getCount(); i++) {
			View listItem = fitter.listView.getAdapter().getView(i, null, fitter.listView);
			// Unspecified, so each item reports its natural height.
			listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams frameParams = fitter.frameLayout.getLayoutParams();
		frameParams.height = totalHeight + (fitter.listView.getDividerHeight() * (fitter.listView.getAdapter().getCount()));
		fitter.frameLayout.setLayoutParams(frameParams);
	}
}
