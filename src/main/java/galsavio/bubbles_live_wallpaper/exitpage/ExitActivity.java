/*
 * Shows the exit page and reports the user's answer to whichever screen started it for a result:
 * the yes button finishes with RESULT_OK, the no button with RESULT_CANCELED.
 */
package galsavio.bubbles_live_wallpaper.exitpage;

import android.app.Activity;
import android.os.Bundle;

import galsavio.bubbles_live_wallpaper.R;

/**
 * The exit page that Back on the home screen opens: "yes" returns RESULT_OK, which closes home;
 * "no" returns to home.
 */
public class ExitActivity extends Activity {

    /**
     * Set while app icons are being fetched; nothing fetches them, so it stays false.
     */
    public static boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_page);
        // Each button sets its result before finish(), because the caller's onActivityResult gets
        // only the result that was set by then.
        findViewById(R.id.yes).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.no).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
