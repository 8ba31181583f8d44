/*
 * Shows a list preference dialog with an image beside each entry; the constructor resolves the
 * image ids once from a string array, and the dialog passes them with the entries and the stored
 * selection to ImageListAdapter.
 */
package galsavio.bubbles_live_wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ImageListPreference extends ListPreference {

	private int[] imageResIds = null;

	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
		String[] resourceTags = context.getResources().getStringArray(arr.getResourceId(arr.getIndexCount() - 1, -1));
		this.imageResIds = new int[resourceTags.length];
		for (int i = 0; i < resourceTags.length; i++) {
			// Keeps the text between the first slash and the last dot, so
			// "res/drawable/bubble.png" gives "drawable/bubble", which getIdentifier resolves by
			// type and name; an unknown name yields 0.
			String idPart = resourceTags[i].substring(resourceTags[i].indexOf('/') + 1, resourceTags[i].lastIndexOf('.'));
			this.imageResIds[i] = context.getResources().getIdentifier(idPart, null, context.getPackageName());
		}
		arr.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		int selectedIndex = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
		builder.setAdapter(new ImageListAdapter(getContext(), R.layout.listitem, getEntries(), this.imageResIds, selectedIndex), this);
		super.onPrepareDialogBuilder(builder);
	}

}
