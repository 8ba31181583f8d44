/*
 * Returns the app-specific external files folder as a path, after making sure the album subfolder
 * exists inside it.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its own files: the temp photo of the settings screen and the wallpaper
 * image of the share screen, both in the album folder below it.
 */
class AppStorage {

    /**
     * The app's storage folder; the album folder that callers append is created in it.
     */
    static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // This runs on every call; the mkdirs result is not checked, since it is also false when
        // the folder already exists.
        new File(dir, "Photo Bubbles Live Wallpaper").mkdirs();
        return dir.getPath();
    }
}
