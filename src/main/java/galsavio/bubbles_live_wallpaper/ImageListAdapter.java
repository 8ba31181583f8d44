/*
 * Binds each row of a list dialog by position: the entry's text, the image with the same index and
 * a radio button checked only on selectedIndex. getView reuses the recycled row when one is given
 * and inflates layout otherwise. All three views are set every time, so no state from an earlier
 * position is left. An index outside the entries checks no row.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Rows of an ImageListPreference dialog: each entry with its image, the row at selectedIndex
 * marked by a checked radio button.
 */
public class ImageListAdapter extends ArrayAdapter<CharSequence> {

	private final int layout;
	/**
	 * Indexed by the same position as the entries, so it must hold an id for every entry.
	 */
	private final int[] imageResIds;
	private final int selectedIndex;

	public ImageListAdapter(Context context, int layout, CharSequence[] entries, int[] imageResIds, int selectedIndex) {
		super(context, layout, entries);
		this.layout = layout;
		this.imageResIds = imageResIds;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		((TextView) row.findViewById(R.id.list_text)).setText(getItem(position));
		((ImageView) row.findViewById(R.id.list_image)).setImageResource(imageResIds[position]);
		((RadioButton) row.findViewById(R.id.list_radio)).setChecked(position == selectedIndex);
		return row;
	}
}
