/*
 * List preference whose dialog shows its entries through TextListAdapter, which is given the index
 * of the currently stored value.
 */
package galsavio.bubbles_live_wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class TextPreference extends ListPreference {
    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // An unset key is read as "1", and findIndexOfValue gives -1 when the stored value matches
        // no entry.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
        TextListAdapter adapter = new TextListAdapter(getContext(),
                R.layout.text, getEntries(), index);
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }
}
