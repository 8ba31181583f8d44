/*
 * Robolectric tests of start-up and of the home screen, each with a fresh AppHost. Both splash
 * screens must reach LauncherActivity with or without consent and network. Home buttons are
 * pressed, then the host runs long enough for each button to act after its press animation, and
 * the screen or outside intent that follows is checked. The more-apps row is built from the JSON
 * file at ExitPageConfig.jsonPath and its icon files. Back opens the exit page, and its yes button
 * finishes home.
 */
package galsavio.bubbles_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import galsavio.bubbles_live_wallpaper.exitpage.ExitActivity;
import galsavio.bubbles_live_wallpaper.exitpage.ExitPageConfig;

/**
 * The splash screens reach home, the home buttons act after their press animation, the more-apps
 * row and the exit page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    private static Intent launcherIntent() {
        // The intent a launcher sends when the app's icon is tapped.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void splashReachesHomeWithoutConsentAndOffline() throws Exception {
        // first launch: no consent yet
        host.start(SplashActivity.class, launcherIntent());
        // First launch, with no consent information yet, must still reach home within 5000.
        assertTrue(host.runUntil(LauncherActivity.class, 5000));

        // consent given, no network: no ad is waited for
        UserMessagingPlatform.getConsentInformation(app).requestConsentInfoUpdate(null, null, null, null);
        // A null network means no connection, so the splash must not wait for an ad.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.start(SplashActivity.class, launcherIntent());
        assertTrue(host.runUntil(LauncherActivity.class, 5000));
    }

    @Test
    public void oldSplashReachesHomeAfterItsAd() throws Exception {
        // The counter is static and outlives a test, so it is reset to prove this run showed
        // exactly one ad before home.
        LauncherWallActivity.adShownCount = 0;
        host.start(LauncherWallActivity.class, new Intent());
        assertTrue(host.runUntil(LauncherActivity.class, 5000));
        assertEquals(1, LauncherWallActivity.adShownCount);
    }

    private LauncherActivity home() throws Exception {
        LauncherActivity home = host.start(LauncherActivity.class, new Intent());
        // Runs the host so the work home does on start is done before a test presses anything.
        host.run(300);
        return home;
    }

    private void press(Activity home, int id) throws Exception {
        home.findViewById(id).performClick();
        // 500 leaves room for the press animation that the buttons finish before they act.
        host.run(500);
    }

    /** The last outside screen started with that action, or null. */
    private Intent started(String action) {
        Intent found = null;
        // Later matches overwrite earlier ones, so the last started intent with that action wins;
        // null when none matches.
        for (Intent intent : host.outside) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void setWallpaperAsksPermissionThenStartsTheChooser() throws Exception {
        LauncherActivity home = home();
        press(home, R.id.setwall);
        // Without the permission, set-wallpaper only asks for it and starts no chooser.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, started(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER));

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The grant is reported with the request's own code, as the system would; only then do the
        // chooser start and "imageee" become true.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        host.run(100);
        Intent chooser = started(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, LeafFallingService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("imageee", false));
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        // Granted up front so the creations button opens its screen without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        LauncherActivity home = home();

        press(home, R.id.rate);
        assertEquals("https://play.google.com/store/apps/details?id=galsavio.bubbles_live_wallpaper",
                started(Intent.ACTION_VIEW).getDataString());

        press(home, R.id.frames);
        // Frames opens its screen at once; it is finished before the next press so home is on top
        // again.
        assertTrue(host.top() instanceof BackgroundsActivity);
        host.top().finish();
        host.run(100);

        press(home, R.id.settings);
        assertTrue(host.runUntil(GravityPreferenceActivity.class, 2000));
        host.top().finish();
        host.run(100);

        press(home, R.id.creations);
        assertTrue(host.runUntil(CreationDisplay.class, 2000));
        // With no pictures saved, creations opens with showBannerAd false.
        assertFalse(host.top().getIntent().getBooleanExtra("showBannerAd", true));
    }

    @Test
    public void moreAppsRowShowsEntriesSevenToNineWhenIconsExist() throws Exception {
        // Init comes first because the JSON below is written to ExitPageConfig.jsonPath, which
        // home reads.
        ExitPageConfig.init(app);
        File icon = new File(app.getFilesDir(), "icon.png");
        // Nine entries, "App 1" to "App 9", all with the same icon path and version 1.
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 1; i <= 9; i++) {
            json.append(i > 1 ? "," : "").append("{\"app_link\":\"https://example.org/app").append(i)
                    .append("\",\"app_name\":\"App ").append(i).append("\",\"local_url\":\"").append(icon.getPath())
                    .append("\",\"app_icon\":\"icon\",\"version\":1}");
        }
        try (FileWriter out = new FileWriter(ExitPageConfig.jsonPath)) {
            out.write(json.append("]}").toString());
        }

        // no icon file yet: the row stays hidden
        assertEquals(View.GONE, home().findViewById(R.id.ads_lay).getVisibility());

        assertTrue(icon.createNewFile());
        LauncherActivity home = home();
        // Once the icon file exists, the row shows, with titles taken from entries seven and nine.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ads_lay).getVisibility());
        assertEquals("App 7", ((TextView) home.findViewById(R.id.app_title_7)).getText().toString());
        assertEquals("App 9", ((TextView) home.findViewById(R.id.app_title_9)).getText().toString());

        // a link too short for a package id stops the list there, not the screen
        try (FileWriter out = new FileWriter(ExitPageConfig.jsonPath)) {
            // The builder already ends with "]}" from the append above; only entry one's link
            // changes, yet the row hides because entries seven to nine are never reached, while
            // home() still returns normally.
            out.write(json.toString().replace("https://example.org/app1", "market://x"));
        }
        assertEquals(View.GONE, home().findViewById(R.id.ads_lay).getVisibility());
    }

    @Test
    public void backOpensTheExitPageWhoseYesClosesHome() throws Exception {
        LauncherActivity home = home();
        // Back opens the exit page on top of home.
        home.onBackPressed();
        host.run(100);
        Activity exit = host.top();
        assertTrue(exit instanceof ExitActivity);

        exit.findViewById(R.id.yes).performClick();
        // Yes sets RESULT_OK on the exit page.
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        host.run(100);
        // Home started the exit page for result; the result is handed back by hand, and home then
        // finishes.
        assertNotNull(shadowOf(home).getNextStartedActivityForResult());
        shadowOf(home).receiveResult(new Intent(app, ExitActivity.class), Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }
}
