/*
 * Plays the system's part for Robolectric runs of the app: it owns a back stack of
 * ActivityControllers and walks them through the lifecycle steps the system would. On each step of
 * run, intents the app started are taken from the shadow Application and either opened on the
 * stack or kept in outside. Callers start one screen with start, then let time pass with run or
 * runUntil, which are the only places started activities are followed.
 */
package galsavio.bubbles_live_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hoststubs.MediaStoreProvider;

/**
 * The host side of a run under Robolectric: creates the manifest's providers and the media store
 * stand-in as the system would, lets real time pass while the main looper idles, and starts the
 * app's own activities that the app asks for, as the activity manager would. Starts of other
 * apps' screens are kept in {@link #outside} for a run to answer.
 */
public final class AppHost {

    public static final String PACKAGE = "galsavio.bubbles_live_wallpaper";

    /** The app's activities, bottom to top. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for screens outside the app (system pickers, store, other apps), in start order. */
    public final List<Intent> outside = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the manifest's providers and registers the media store stand-in. FileProvider's
     * static cache of roots is emptied first, as in a new process: each test has its own folders.
     */
    public AppHost() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Each provider the manifest declares is built and created with its own ProviderInfo, so
        // its authority resolves through the ContentResolver.
        for (ProviderInfo info : app.getPackageManager()
                .getPackageInfo(PACKAGE, PackageManager.GET_PROVIDERS).providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(info.name);
            Robolectric.buildContentProvider(cls).create(info);
        }
        // Registered under the "media" authority, so the MediaStore Uris used by ImageSaver and
        // the tests reach this provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    /** Starts an activity of the app, as from the launcher or another app. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The explicit component makes the intent open this class directly, as follow() does for
        // the app's own starts.
        open(intent.setComponent(new ComponentName(app, cls)));
        return cls.cast(top());
    }

    public Activity top() {
        // Returns null when the stack is empty.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets ms of real time pass in 10 ms steps of the main looper, following the app's starts. */
    public void run(long ms) throws InterruptedException {
        // run(100) makes at most about 20 passes, each with at least 5 ms of real sleep and each
        // moving the looper clock 10 ms, so the looper can run ahead of real time. The do-while
        // makes at least one pass even for ms 0.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            follow();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the top activity is of the given class; false when ms run out first. */
    public boolean runUntil(Class<? extends Activity> cls, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The check comes before each 10 ms run, so an activity already on top returns true at
        // once.
        while (!cls.isInstance(top()) && System.currentTimeMillis() < end) {
            run(10);
        }
        return cls.isInstance(top());
    }

    private void follow() {
        Intent intent;
        // Drains every start queued since the last pass: a component of this package is opened,
        // while implicit intents (null component) and other packages go to outside.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(PACKAGE)) {
                open(intent);
            } else {
                outside.add(intent);
            }
        }
        // Finishing top activities are torn down one by one, and the one below is brought back
        // with restart then resume, as when Back returns to it.
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        // a finished activity behind the top one is destroyed too
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
    }

    private void open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The order matches a device: the old top pauses, setup() creates, starts and resumes
            // the new one, and only then is the old one stopped.
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.pause();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            if (below != null) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            // A component naming a class that is not on the classpath breaks the run, so it fails
            // loudly.
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target folder, e.g. "target" for target/home-screen.png.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
