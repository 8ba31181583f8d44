/*
 * Does all its work in the constructor: parses the string as a Uri and asks the content resolver
 * to delete it, with no selection.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.Context;
import android.net.Uri;

/**
 * Deletes one picture, given by its content Uri, from the media store.
 */
class FileDeleter {

    FileDeleter(Context context, String uriString) {
        context.getContentResolver().delete(Uri.parse(uriString), null, null);
    }
}
