/*
 * Builds the absolute path of exit_page.json inside the app's private files directory; jsonPath
 * stays null until init has run with a Context.
 */
package galsavio.bubbles_live_wallpaper.exitpage;

import android.content.Context;

import java.io.File;

/**
 * Where the exit page's app list lives: a JSON file in the app's storage, read when it is there.
 */
public class ExitPageConfig {

    public static String jsonPath;

    public static void init(Context context) {
        jsonPath = new File(context.getFilesDir(), "exit_page.json").getPath();
    }
}
