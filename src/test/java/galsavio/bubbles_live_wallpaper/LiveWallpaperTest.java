/*
 * Drives the wallpaper engine under Robolectric the way the system would, then checks what it
 * draws. start writes the preferences and builds the engine from LeafFallingService. It attaches a
 * BitmapSurfaceHolder through the shadow and sends create, surface-created, surface-changed and
 * visible, in that order. steps advances the main looper in 10 ms slices so the frames posted in
 * each slice run. The tests then read holder.bitmap by approximate colour, or inspect the static
 * leaf list and PhysicsWorld.particles, and stop hides and destroys the engine after every test.
 */
package galsavio.bubbles_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import hoststubs.BitmapSurfaceHolder;
import hoststubs.ShadowWallpaperEngine;
import physics.PhysicsWorld;
import physics.body.Particle;

/**
 * The live wallpaper engine as the system drives it, on a bitmap surface; each 10 ms step runs
 * the frames due then.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    /**
     * count and shows scan against W and H, so they only match a holder of exactly this size; the
     * rotated check in flowDrawsTheSavedWallFileWhenNotBundled reads its pixel directly for that
     * reason.
     */
    private static final int W = 200, H = 300;
    /**
     * Reference colours for near, which accepts any pixel within 15 of each channel, so shading or
     * antialiasing inside that band still matches.
     */
    private static final int BLUE = Color.rgb(80, 170, 255), GREEN = Color.rgb(120, 230, 160),
            PINK = Color.rgb(240, 150, 230), YELLOW = Color.rgb(250, 250, 0);

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The one store that both start and set write, so a change made mid-test reaches the engine at
     * its next frames.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private WallpaperService.Engine engine;
    private BitmapSurfaceHolder holder;

    /** Creates the engine with these start preferences (key, value pairs) and shows it. */
    private void start(Object... keyValues) {
        set(prefs.edit().putBoolean("imageee", true).putBoolean("sound", false), keyValues);
        engine = Robolectric.setupService(LeafFallingService.class).onCreateEngine();
        holder = new BitmapSurfaceHolder(W, H);
        ((ShadowWallpaperEngine) Shadow.extract(engine)).setSurfaceHolder(holder);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
        engine.onVisibilityChanged(true);
    }

    /** Changes preferences as the settings screen does. */
    private void set(Object... keyValues) {
        set(prefs.edit(), keyValues);
    }

    /**
     * Takes key, value pairs, and each value must be a Boolean or a String; any other type throws
     * ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException. A later put of
     * the same key overrides an earlier one, which is how start's defaults yield to the caller's
     * pairs.
     */
    private static void set(SharedPreferences.Editor editor, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof Boolean) editor.putBoolean((String) keyValues[i], (Boolean) value);
            else editor.putString((String) keyValues[i], (String) value);
        }
        // commit writes synchronously, so the change is stored before the following steps run.
        editor.commit();
    }

    private static void steps(int n) {
        // Each slice runs only the tasks due within its 10 ms, so steps(60) covers 600 ms of
        // frames in order.
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @After
    public void stop() {
        // engine stays null when a test fails before start finishes, so there is nothing to tear
        // down.
        if (engine != null) {
            engine.onVisibilityChanged(false);
            engine.onDestroy();
        }
    }

    private static boolean near(int pixel, int color) {
        // Strictly less than 16 per channel; for example (90, 160, 250) is near BLUE (80, 170,
        // 255), but (96, 170, 255) is not.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 16
                && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
    }

    /** Pixels of about this colour in rows top (inclusive) to bottom. */
    private int count(int color, int top, int bottom) {
        int n = 0;
        // Rows run from top inclusive to bottom exclusive, across the full width W.
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < W; x++) if (near(holder.bitmap.getPixel(x, y), color)) n++;
        }
        return n;
    }

    private int count(int color) {
        return count(color, 0, H);
    }

    private boolean shows(int color, float x, float y) {
        // A bubble's centre can lie off the surface while it enters or leaves, so out-of-range
        // points count as not shown rather than throwing; coordinates are truncated to whole
        // pixels.
        return x >= 0 && y >= 0 && x < W && y < H && near(holder.bitmap.getPixel((int) x, (int) y), color);
    }

    private static File png(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A solid 60×90 image, written as JPEG when the name ends in .jpg and as PNG
            // otherwise, so the same helper serves both the wall file and profile.jpg.
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG
                    : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void flowDrawsBundledBackgroundAndRisingBubblesUpToQuantity() {
        start("background", "1", "bubble", "2", "quantity", "0");
        steps(60);
        // The top-left corner is expected to carry background "1"'s colour, rgb(120, 30, 30).
        assertTrue(near(holder.bitmap.getPixel(5, 5), Color.rgb(120, 30, 30)));
        // Rising from the bottom edge: after 120 frames none has reached the upper half yet.
        assertTrue(count(BLUE, H / 2, H) > 0);
        assertEquals(0, count(BLUE, 0, H / 2));
        // The first leaf is kept by reference so that its own y can be compared after 70 more
        // steps; a smaller y means it moved up.
        FallingLeaf first = LeafFallingService.fallingLeaves.get(0);
        float y = first.getY();
        steps(70);
        assertTrue(first.getY() < y);
        // The list holds more than 24 leaves, yet exactly 20 show blue at their centre; this is
        // the drawn limit the test expects for quantity "0".
        assertTrue(LeafFallingService.fallingLeaves.size() > 24);
        int shown = 0;
        for (FallingLeaf leaf : LeafFallingService.fallingLeaves) {
            if (shows(BLUE, leaf.getX() + leaf.offsetX, leaf.getY() + leaf.offsetY)) shown++;
        }
        assertEquals(20, shown);

        // Direction "1": new bubbles come down from the top edge.
        set("direction", "1");
        // After 30 steps with direction "1", blue appears only in the top half and none remains
        // below it.
        steps(30);
        assertTrue(count(BLUE, 0, H / 2) > 0);
        assertEquals(0, count(BLUE, H / 2, H));
    }

    @Test
    public void flowDrawsTheSavedWallFileWhenNotBundled() throws Exception {
        start("imageee", false, "wall", png(new File(app.getFilesDir(), "wall.png"), YELLOW).getPath(),
                "bubble", "1");
        steps(60);
        // Over half of the 60,000 pixels are yellow, so the 60×90 file is drawn stretched over the
        // surface, not at its own size.
        assertTrue(count(YELLOW) > W * H / 2);
        assertTrue(count(GREEN) > 0);

        // rotated: the background fills the new surface size
        holder = new BitmapSurfaceHolder(H, W);
        ((ShadowWallpaperEngine) Shadow.extract(engine)).setSurfaceHolder(holder);
        // The new surface is 300 wide and 200 high. Pixel (298, 1) lies beyond the old 200-pixel
        // width, so yellow there shows that the background was redrawn at the new size.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, H, W);
        steps(5);
        assertTrue(near(holder.bitmap.getPixel(H - 2, 1), YELLOW));
    }

    @Test
    public void tapBurstsBubbleIntoParticlesWithSoundOnlyWhenBurstIsOn() {
        start("sound", true);
        steps(60);
        FallingLeaf leaf = LeafFallingService.fallingLeaves.get(0);
        // The bubble's on-screen centre is its position plus its offset, the same point that is
        // tapped below.
        float x = leaf.getX() + leaf.offsetX, y = leaf.getY() + leaf.offsetY;
        int bubblePixels = count(PINK);
        tap(x, y);
        steps(1);
        assertFalse(LeafFallingService.fallingLeaves.contains(leaf));
        // The pink count must fall by more than offsetX × offsetY pixels, not merely by a few edge
        // pixels.
        assertTrue(count(PINK) < bubblePixels - leaf.offsetX * leaf.offsetY);
        int particlePixels = 0;
        // Searches a 50×50 window around the tap, with each coordinate clamped into the bitmap,
        // for near-white pixels (every channel above 180), which are taken as particles.
        for (int px = (int) x - 25; px < x + 25; px++) {
            for (int py = (int) y - 25; py < y + 25; py++) {
                int c = holder.bitmap.getPixel(Math.max(0, Math.min(W - 1, px)), Math.max(0, Math.min(H - 1, py)));
                if (Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) > 180) particlePixels++;
            }
        }
        assertTrue(particlePixels > 0);
        // ShadowToneGenerator records every tone played; sound was turned on in start.
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());

        set("burst", false);
        leaf = LeafFallingService.fallingLeaves.get(0);
        tap(leaf.getX() + leaf.offsetX, leaf.getY() + leaf.offsetY);
        steps(1);
        // With burst off, the tapped bubble stays in the list.
        assertTrue(LeafFallingService.fallingLeaves.contains(leaf));
    }

    /**
     * A down at time 0 and an up at 50 ms, both on the same point, make up one short tap.
     */
    private void tap(float x, float y) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void selectShowsTheSavedPhotoInsideBubbles() throws Exception {
        // The same private "imageDir" directory that the photo flow in SettingsTest saves to; the
        // "image" preference holds the directory, and the photo file inside it is profile.jpg.
        File dir = new ContextWrapper(app).getDir("imageDir", Context.MODE_PRIVATE);
        png(new File(dir, "profile.jpg"), YELLOW);
        start("select", true, "image", dir.getPath());
        steps(60);
        assertTrue(count(YELLOW) > 0);
        set("select", false);
        steps(30);
        assertTrue(count(PINK) > 0);
        // Once select is off, yellow disappears entirely and plain pink bubbles are drawn instead.
        assertEquals(0, count(YELLOW));
    }

    @Test
    public void gravityPullsBubblesToCentreAndTouchPushesThemAway() {
        start("flow", false, "gravity", true);
        // Measured before any frame runs, so the ratio reflects only the pull during the next 1000
        // ms.
        float before = spread();
        steps(100);
        assertTrue(spread() < before / 3);
        Particle p = PhysicsWorld.particles.get(0);
        assertTrue(shows(PINK, p.x, p.y));
        // In gravity mode the bubbles are pink, and no blue flow bubbles are drawn.
        assertEquals(0, count(BLUE));

        // The finger is held at the centre for 200 ms, during which the bubbles must spread beyond
        // 40 pixels on average; after release they gather back within 20.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, W / 2f, H / 2f, 0));
        steps(20);
        assertTrue(spread() > 40);
        engine.onTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, W / 2f, H / 2f, 0));
        steps(50);
        assertTrue(spread() < 20);
    }

    /** The bubbles' mean distance to the centre, where the world's attractor sits. */
    private static float spread() {
        // The mean distance from (100, 150). An empty particle list gives 0/0, which is NaN, so
        // every comparison that uses it fails.
        float sum = 0;
        for (Particle p : PhysicsWorld.particles) sum += (float) Math.hypot(p.x - W / 2f, p.y - H / 2f);
        return sum / PhysicsWorld.particles.size();
    }

    @Test
    public void preferenceChangesChangeTheNextFrames() {
        start();
        steps(40);
        // With no pairs passed, only start's defaults apply; the default background is expected to
        // show rgb(20, 40, 120) at the corner.
        assertTrue(near(holder.bitmap.getPixel(5, 5), Color.rgb(20, 40, 120)));
        assertTrue(count(PINK) > 0);

        set("background", "2", "bubble", "1");
        steps(40);
        assertTrue(near(holder.bitmap.getPixel(5, 5), Color.rgb(20, 100, 40)));
        assertTrue(count(GREEN) > 0);
        assertEquals(0, count(PINK));

        set("flow", false);
        steps(1);
        // A single frame after flow is turned off is enough for the green bubbles to be gone.
        assertEquals(0, count(GREEN));
    }
}
