/*
 * Boots the app from its launcher intent on an AppHost, waits up to 15 s for home, gives it one
 * more second, then screenshots whichever activity is on top and names it.
 */
package galsavio.bubbles_live_wallpaper;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: `mvn -q test -Dtest=AppStart`. Launches the app from its launcher intent under
 * Robolectric, follows it to the home screen, prints the screen it ended on and writes
 * target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The result is not checked, so a run that never reaches home still screenshots and names
        // the screen it stopped on.
        host.runUntil(LauncherActivity.class, 15000);
        host.run(1000);
        Activity screen = host.top();
        File png = new File("target/home-screen.png");
        AppHost.screenshot(screen, png);
        System.out.println("Ended on " + screen.getClass().getSimpleName() + "; screenshot: " + png.getAbsolutePath());
    }
}
