/*
 * Binds each row of a text dialog: the entry's text, and a radio button checked only on
 * selectedIndex, which is fixed when the adapter is built. A recycled row is reused as it is,
 * otherwise layout is inflated.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Rows of a TextPreference dialog: each entry as text, the row at selectedIndex marked by a
 * checked radio button.
 */
public class TextListAdapter extends ArrayAdapter<CharSequence> {

	private final int layout;
	private final int selectedIndex;

	public TextListAdapter(Context context, int layout, CharSequence[] entries, int selectedIndex) {
		super(context, layout, entries);
		this.layout = layout;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both views are set every time, so a recycled row keeps no state from its earlier
		// position.
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		((TextView) row.findViewById(R.id.text_item)).setText(getItem(position));
		((RadioButton) row.findViewById(R.id.text_radio)).setChecked(position == selectedIndex);
		return row;
	}
}
