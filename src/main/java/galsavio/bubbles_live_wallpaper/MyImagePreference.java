/*
 * Shows a custom row layout whose label and icon come from two public fields read on each bind, so
 * the fields must be set before the row is bound.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Preference row with an icon and a label under its title; the owner sets labelText and
 * iconResId before the list is shown.
 */
public class MyImagePreference extends Preference {

	public String labelText;
	public int iconResId;

	public MyImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.my_image_preference);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(R.id.pref_label)).setText(labelText);
		ImageView icon = view.findViewById(R.id.pref_icon);
		// Zero skips the call and leaves whatever image the layout's icon view already has.
		if (iconResId != 0)
			icon.setImageResource(iconResId);
	}
}
