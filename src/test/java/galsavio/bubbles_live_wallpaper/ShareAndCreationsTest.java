/*
 * Robolectric tests that drive the creations grid and the share screen through a fresh AppHost per
 * test, with the image read permission granted before any screen starts. Pictures reach the media
 * store in two ways: through ImageSaver as the app's own, or as raw rows owned by another package.
 * The creations grid opens from home, and its order, cell loading and filtering are checked.
 * Deleting follows one path: tap a cell, the share screen opens with a "media_object" extra, press
 * delete and confirm, the share screen finishes with "delete_pos" in its result, and deliver hands
 * that result back to the grid. Other tests cover the system consent asked for another app's
 * picture, and the share screen's wallpaper, share, more and home buttons.
 */
package galsavio.bubbles_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

import imageutils.ImageSaver;
import media.MediaObject;

/** The share screen and the creations. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndCreationsTest {

    /**
     * The tests read and write media rows, preferences and installed packages through this
     * application and its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Granted before each test so the screens that list or set pictures go on without stopping
        // at a permission request, which home makes when the permission is missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** A picture saved the way the frame editor saves it. */
    private Uri saved(long time) {
        // A 60x40 solid picture; the width 60 is read back from the wallpaper copy in the
        // share-screen test.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        // The time orders the grid: saved(2000) is listed before saved(1000) in the first test.
        return ImageSaver.saveBitmap(app, bitmap, time, "frames");
    }

    /** A picture of another app (or folder) inserted into the media store. */
    private Uri inserted(String name, String folder, long time, String owner) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The album is the last folder of this path, so "Pictures/Other" is a different album from
        // "Pictures/Photo Bubbles Live Wallpaper".
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder);
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        // Another owner package makes the picture not the app's own, which is why deleting it
        // needs the system's consent in the third test.
        values.put(MediaStore.Images.Media.OWNER_PACKAGE_NAME, owner);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Writes a real 10x10 PNG behind the row so the grid has an image to decode.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    private boolean exists(Uri uri) {
        // True while a row still answers the item Uri, false once it has been deleted.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.moveToFirst();
        }
    }

    private static MediaObject shown(Intent intent) {
        // The share screen receives the picture it shows under "media_object".
        return intent.getParcelableExtra("media_object");
    }

    private void press(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Running the host after the click lets posted work, such as the next screen starting,
        // actually happen.
        host.run(250);
    }

    /** Taps a creation, then delete and its confirmation; returns the share screen. */
    private MyShareActivity delete(CreationDisplay creations, int position, Uri expected) throws Exception {
        GridView grid = creations.findViewById(R.id.gridview);
        // Taps by adapter position with no cell view; position picks which picture the share
        // screen gets.
        grid.performItemClick(null, position, 0);
        assertTrue(host.runUntil(MyShareActivity.class, 2000));
        MyShareActivity share = (MyShareActivity) host.top();
        assertEquals(expected.toString(), shown(share.getIntent()).getUri());
        // Opened from the creations grid, the third button reads "Delete"; opened without that, it
        // reads "Save", as the last test shows.
        assertEquals("Delete", ((TextView) share.findViewById(R.id.tv_app_name3)).getText().toString());
        press(share, R.id.delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        return share;
    }

    /** Each cell shows its picture once its load is done (3 s at most). */
    private void assertCellsShown(GridView grid) throws InterruptedException {
        // Polls each cell in 50-step runs until its Glide request is complete or 3000 ms have
        // passed, then requires a drawable, so a slow load fails with the cell's index.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            for (long end = System.currentTimeMillis() + 3000; !loaded(cell(grid, i))
                    && System.currentTimeMillis() < end; ) {
                host.run(50);
            }
            assertNotNull("cell " + i, cell(grid, i).getDrawable());
        }
    }

    private static ImageView cell(GridView grid, int position) {
        // Child index equals adapter position only while every cell is laid out from the first;
        // the few pictures these tests make fit.
        return grid.getChildAt(position).findViewById(R.id.imageView1_gif);
    }

    private static boolean loaded(ImageView cell) {
        // Glide stores its request in the view tag under this key; null means no load has started
        // for the cell yet.
        Request load = (Request) cell.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return load != null && load.isComplete();
    }

    private void deliver(CreationDisplay creations, MyShareActivity share) throws InterruptedException {
        assertTrue(share.isFinishing());
        // Hands the finished share screen's result code and intent to the grid as if it had come
        // back from startActivityForResult.
        shadowOf(creations).receiveResult(share.getIntent(), shadowOf(share).getResultCode(),
                shadowOf(share).getResultIntent());
        host.run(50);
    }

    @Test
    public void creationsFromHomeListNewestFirstAndDeleteDropsTheCell() throws Exception {
        // Saved at 1000 and 2000, so the grid shows newer at position 0 and older at position 1.
        Uri older = saved(1_000L);
        Uri newer = saved(2_000L);
        host.start(LauncherActivity.class, new Intent());
        host.run(200);
        press(host.top(), R.id.creations);
        assertTrue(host.runUntil(CreationDisplay.class, 3000));
        CreationDisplay creations = (CreationDisplay) host.top();
        // With pictures saved, home opens creations with showBannerAd true; with none, the next
        // test sees it false.
        assertTrue(creations.getIntent().getBooleanExtra("showBannerAd", false));
        GridView grid = creations.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertCellsShown(grid);

        // Position 1 is the older picture, so its row must disappear from the media store.
        MyShareActivity share = delete(creations, 1, older);
        host.run(50);
        assertFalse(exists(older));
        // The result carries the tapped position, 1, which the grid uses to drop that cell.
        assertEquals(1, shadowOf(share).getResultIntent().getIntExtra("delete_pos", -1));
        deliver(creations, share);
        assertEquals(1, grid.getAdapter().getCount());
        // The empty notice stays hidden while one cell remains and appears once the count reaches
        // 0.
        assertEquals(View.GONE, creations.findViewById(R.id.noImage).getVisibility());

        deliver(creations, delete(creations, 0, newer));
        assertFalse(exists(newer));
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, creations.findViewById(R.id.noImage).getVisibility());
    }

    @Test
    public void creationsListOnlyFramesOfTheTwoAlbumsAndNoneOpensWithoutBanner() throws Exception {
        host.start(LauncherActivity.class, new Intent());
        host.run(200);
        press(host.top(), R.id.creations);
        assertTrue(host.runUntil(CreationDisplay.class, 3000));
        assertFalse(host.top().getIntent().getBooleanExtra("showBannerAd", true));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.noImage).getVisibility());

        // Of four rows only two qualify: 4000photo.jpg is in the album but its name lacks
        // "frames", and 5000frames.jpg is in another folder.
        Uri album = inserted("1000frames.jpg", "Photo Bubbles Live Wallpaper", 1_000L, "other.app");
        Uri nl = inserted("3000frames.jpg", "Photo Bubbles Live Wallpaper NL", 3_000L, "other.app");
        inserted("4000photo.jpg", "Photo Bubbles Live Wallpaper", 4_000L, "other.app");
        inserted("5000frames.jpg", "Other", 5_000L, "other.app");
        // A new grid is started because the one opened above was filled before these rows existed.
        CreationDisplay creations = host.start(CreationDisplay.class, new Intent());
        GridView grid = creations.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertCellsShown(grid);
        // Position 0 is the NL album's 3000 picture, position 1 the plain album's 1000 one: newest
        // first across both albums.
        grid.performItemClick(null, 0, 0);
        assertEquals(nl.toString(), shown(shadowOf(app).getNextStartedActivity()).getUri());
        grid.performItemClick(null, 1, 0);
        assertEquals(album.toString(), shown(shadowOf(app).getNextStartedActivity()).getUri());
    }

    @Test
    public void deletingAnotherAppsPictureAsksTheSystemFirst() throws Exception {
        Uri theirs = inserted("7000frames.jpg", "Photo Bubbles Live Wallpaper", 7_000L, "other.app");
        MediaObject object = new MediaObject();
        object.setUri(theirs.toString());
        object.setName("7000frames.jpg");
        MyShareActivity share = host.start(MyShareActivity.class, new Intent()
                .putExtra("media_object", object).putExtra("isfrom", true).putExtra("delete_pos", 3));
        press(share, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // The delete confirmation starts the system consent for result with request code 10036
        // instead of deleting; the row stays and the screen stays open.
        assertEquals(10036, shadowOf(share).getLastIntentSenderRequest().requestCode);
        assertTrue(exists(theirs));
        assertFalse(share.isFinishing());
        // declined: nothing changes
        shadowOf(share).callOnActivityResult(10036, Activity.RESULT_CANCELED, null);
        assertFalse(share.isFinishing());
        // granted: the system deletes the picture, the screen returns its position
        app.getContentResolver().delete(theirs, null, null);
        shadowOf(share).callOnActivityResult(10036, Activity.RESULT_OK, null);
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertEquals(3, shadowOf(share).getResultIntent().getIntExtra("delete_pos", -1));
    }

    @Test
    public void shareScreenSetsWallpaperSharesAndGoesHome() throws Exception {
        Uri uri = saved(5_000L);
        MediaObject object = new MediaObject();
        object.setUri(uri.toString());
        object.setName("5000.jpg");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Set to true first so the check below shows that setting the wallpaper from here clears
        // it; home's set-wallpaper sets it to true.
        prefs.edit().putBoolean("imageee", true).apply();
        MyShareActivity share = host.start(MyShareActivity.class, new Intent().putExtra("media_object", object));
        // Without "isfrom" the screen is in save mode, so the third button reads "Save".
        assertEquals("Save", ((TextView) share.findViewById(R.id.tv_app_name3)).getText().toString());
        // in save mode the delete button asks nothing
        press(share, R.id.delete);
        assertNull(ShadowDialog.getLatestDialog());

        press(share, R.id.setwall);
        // The picture is copied to wallpaper1.png in the app's external files folder, and "wall"
        // holds that absolute path.
        File wall = new File(app.getExternalFilesDir(null), "Photo Bubbles Live Wallpaper/wallpaper1.png");
        assertEquals(wall.getAbsolutePath(), prefs.getString("wall", null));
        assertEquals(60, BitmapFactory.decodeFile(wall.getPath()).getWidth());
        assertFalse(prefs.getBoolean("imageee", true));
        // The last outside start is the live wallpaper chooser pointing at LeafFallingService.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", chooser.getAction());
        assertEquals(new ComponentName(app, LeafFallingService.class),
                chooser.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

        int[] buttons = {R.id.facebook, R.id.whatsapp, R.id.twitter, R.id.instagram};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.twitter.android", "com.instagram.android"};
        String[] names = {"Facebook", "WhatsApp", "Twitter", "Instagram"};
        // For each share button, the first press, with the target app missing, only shows a toast
        // and starts nothing; after the package is installed, the second press adds an ACTION_SEND
        // for that package with the picture as its stream, at index before.
        for (int i = 0; i < 4; i++) {
            int before = host.outside.size();
            press(share, buttons[i]);
            assertEquals(names[i] + " is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
            assertEquals(before, host.outside.size());
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            press(share, buttons[i]);
            Intent send = host.outside.get(before);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals("image/*", send.getType());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // "More" wraps the same ACTION_SEND in a system chooser.
        press(share, R.id.more);
        Intent more = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        Intent send = more.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        press(share, R.id.home);
        assertTrue(host.runUntil(LauncherActivity.class, 1000));
        // Home goes back with FLAG_ACTIVITY_CLEAR_TOP, so the launcher screen already in the stack
        // comes to the top.
        assertTrue((host.top().getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
