/*
 * Exercises the settings activity and the user's own photo flow through AppHost, which starts
 * activities, runs the main loop and records intents sent outside the app in host.outside. Helpers
 * read the settings list's rows as joined text, tap rows by preference identity, and open list
 * dialogs to check their rows. Photo tests go from "select" to "gallery" to one outside pick or
 * capture intent, then press a CropImage button and hand its result back with receiveResult. The
 * results are checked in profile.jpg, the preferences and the static
 * LeafFallingService.profileImage, and tearDown clears the statics so that one test's photo cannot
 * show up in the next.
 */
package galsavio.bubbles_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The settings screen and the user's own photo (pick or capture, crop, save). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private AppHost host;
    private GravityPreferenceActivity settings;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh host, so host.outside starts empty; chooseSource relies on that
        // when it expects exactly one intent.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        LeafFallingService.profileImage = null;
        GravityPreferenceActivity.imagePath = null;
    }

    private void open() {
        // Each call starts a new activity and replaces settings, which is how
        // pickedPhotoIsCroppedAndSavedAsProfile reopens the screen to check that the photo is
        // loaded again.
        settings = host.start(GravityPreferenceActivity.class, new Intent());
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    /** All texts of a view and its children. */
    private static String texts(View v) {
        // A TextView ends the descent and contributes its text plus "|", so adjacent texts stay
        // apart; any other non-group view contributes nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The texts of the settings list's rows, as they are shown. */
    private String screen() {
        ListView list = settings.getListView();
        StringBuilder s = new StringBuilder();
        // getView is called with no recycled view, so every row is built fresh from the adapter's
        // current state, including summaries that just changed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(texts(list.getAdapter().getView(i, null, list)));
        return s.toString();
    }

    /** Taps the preference's row in the settings list. */
    private void click(String key) throws InterruptedException {
        ListView list = settings.getListView();
        ListAdapter a = list.getAdapter();
        int row = -1;
        // Rows are matched by identity with the Preference object. A preference that has been
        // removed from the screen, such as one hidden when flow is toggled, leaves row at -1 and
        // fails the assertion.
        for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) == pref(key)) row = i;
        assertTrue(key + " listed", row >= 0);
        list.performItemClick(null, row, a.getItemId(row));
        host.run(20);
    }

    /** Opens a list preference's dialog and checks its rows: entries, images, the current choice marked. */
    private AlertDialog listDialog(String key, int checked, boolean images) throws InterruptedException {
        click(key);
        AlertDialog dialog = (AlertDialog) ((ListPreference) pref(key)).getDialog();
        ListView list = dialog.getListView();
        CharSequence[] entries = ((ListPreference) pref(key)).getEntries();
        assertEquals(entries.length, list.getAdapter().getCount());
        for (int i = 0; i < entries.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertTrue(texts(row).contains(entries[i]));
            // Image rows and text-only rows use different radio ids. Exactly the row at index
            // checked must be marked, and every image row must have a drawable loaded.
            assertEquals(i == checked, ((RadioButton) row.findViewById(images ? R.id.list_radio : R.id.text_radio)).isChecked());
            if (images) assertNotNull(key + " row " + i, ((ImageView) row.findViewById(R.id.list_image)).getDrawable());
        }
        return dialog;
    }

    private void choose(AlertDialog dialog, int row) throws InterruptedException {
        dialog.getListView().performItemClick(null, row, row);
        // Under Robolectric (SDK 35) ListPreference closes its dialog through a decorView post
        // that never runs; the value is stored when the dialog is dismissed.
        dialog.dismiss();
        host.run(20);
    }

    @Test
    public void summariesFollowValuesAndFlowKeepsGravityOpposite() throws Exception {
        // These values are stored before the screen opens, so the summaries must be built from the
        // saved values rather than from defaults.
        prefs.edit().putString("bubble", "1").putString("background", "7").putString("quantity", "0")
                .putString("direction", "1").putString("size", "2").commit();
        open();
        host.run(1100);
        String shown = screen();
        for (String s : new String[] {"Bubble: Shiny Bubble", "Background: Golden Light", "Quantity: Few",
                "Direction: Downward", "Size: Small", "Burst on touch", "Sound", "Gravity mode",
                app.getString(R.string.paper_share_to)})
            assertTrue(s, shown.contains(s));
        // The "Choose photo" row appears only while "select" is on, and it is off here.
        assertFalse("gallery only with select", shown.contains("Choose photo"));
        // ListHeightFitter fitted the list's frame to its rows.
        assertTrue(settings.findViewById(R.id.content_frame).getLayoutParams().height > 0);

        // Tapping flow turns it off and switches gravity on. The flow-only rows, direction, burst,
        // sound and size, are then removed from the screen.
        click("flow");
        assertFalse(prefs.getBoolean("flow", true));
        assertTrue(prefs.getBoolean("gravity", false));
        for (String key : new String[] {"direction", "burst", "sound", "size"}) assertNull(key, pref(key));
        assertFalse(screen().contains("Direction:"));

        click("gravity");
        assertFalse(prefs.getBoolean("gravity", true));
        assertTrue(prefs.getBoolean("flow", false));
        for (String key : new String[] {"direction", "burst", "sound", "size"}) assertNotNull(key, pref(key));
        assertTrue(screen().contains("Size: Small"));

        // The share row sends out a chooser that wraps a plain-text ACTION_SEND carrying the store
        // link built from the package name.
        click("sharing");
        Intent chooser = host.outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Try this bubbles live wallpaper with your own photo: "
                + "https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void listDialogsMarkTheChoiceAndStoreThePick() throws Exception {
        open();
        // In these lists, row n stores the value "n": row 7 gives "7", row 2 gives "2" and row 3
        // gives "3". The summary then shows that entry's text.
        choose(listDialog("background", 0, true), 7);
        assertEquals("7", prefs.getString("background", null));
        assertEquals("Background: Golden Light", pref("background").getSummary());

        choose(listDialog("bubble", 0, true), 2);
        assertEquals("2", prefs.getString("bubble", null));
        assertEquals("Bubble: Clear Bubble", pref("bubble").getSummary());
        // Reopening marks the stored row 2; the dialog is dismissed without choosing anything, so
        // nothing changes.
        listDialog("bubble", 2, true).dismiss();

        // Size starts with row 1 marked and has text-only rows, so images is false.
        choose(listDialog("size", 1, false), 3);
        assertEquals("3", prefs.getString("size", null));
        assertEquals("Size: Random", pref("size").getSummary());
        choose(listDialog("direction", 0, false), 1);
        assertEquals("Direction: Downward", pref("direction").getSummary());
    }

    /** Taps "use my photo", then "choose photo" and the given item of its dialog; returns the outside start. */
    private Intent chooseSource(int item) throws InterruptedException {
        open();
        click("select");
        click("gallery");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The source dialog has two items: item 0 leads to the camera capture and item 1 to the
        // gallery pick, as the two photo tests check.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, item, item);
        host.run(20);
        assertEquals(1, host.outside.size());
        return host.outside.get(0);
    }

    /** Presses a crop screen button and hands its result back to the settings screen. */
    private void crop(int button) throws InterruptedException {
        // The crop screen must appear within the 1000 that runUntil is given; the button that is
        // pressed must then finish it.
        assertTrue(host.runUntil(CropImage.class, 1000));
        Activity crop = host.top();
        crop.findViewById(button).performClick();
        host.run(20);
        assertTrue(crop.isFinishing());
        // Robolectric matches the result to the request made with crop's own intent, so the
        // settings screen receives it as the answer to the crop it started.
        shadowOf(settings).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        host.run(20);
    }

    @Test
    public void pickedPhotoIsCroppedAndSavedAsProfile() throws Exception {
        Intent pick = chooseSource(1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Camera");
        // A real MediaStore row holding a 400×300 PNG stands in for the gallery's answer; the pick
        // result below carries its uri as data.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        crop(R.id.crop_save);

        File dir = new ContextWrapper(app).getDir("imageDir", Context.MODE_PRIVATE);
        // The wallpaper draws the bubbles' photo from profile.jpg in the "image" folder.
        Bitmap profile = BitmapFactory.decodeFile(new File(dir, "profile.jpg").getPath());
        // The 400×300 picture comes out as a 320×320 square.
        assertEquals(320, profile.getWidth());
        assertEquals(320, profile.getHeight());
        // "image" stores the directory and "img_path" the saved file, which must exist; the
        // wallpaper reads the directory.
        assertEquals(dir.getAbsolutePath(), prefs.getString("image", null));
        assertTrue(new File(prefs.getString("img_path", "")).exists());
        assertEquals(320, LeafFallingService.profileImage.getWidth());

        // reopened with the photo selected: the saved photo is loaded again
        LeafFallingService.profileImage = null;
        prefs.edit().putBoolean("select", true).commit();
        open();
        assertEquals(prefs.getString("img_path", null), GravityPreferenceActivity.imagePath);
        assertEquals(320, LeafFallingService.profileImage.getWidth());
    }

    @Test
    public void cameraWritesThroughFileProviderAndCropCancelStoresNothing() throws Exception {
        Intent capture = chooseSource(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri's authority is the app's own provider string, so the camera writes into a
        // file the app owns.
        assertEquals(app.getString(R.string.provider), output.getAuthority());
        // The camera writes its picture through the app's FileProvider.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result carries no data intent, so the crop screen must open from the file
        // written through the output uri above.
        shadowOf(settings).receiveResult(capture, Activity.RESULT_OK, null);
        crop(R.id.crop_cancel);

        // Cancel leaves both photo keys unset and no profile image loaded.
        assertFalse(prefs.contains("image"));
        assertFalse(prefs.contains("img_path"));
        assertNull(LeafFallingService.profileImage);
    }

    private static void drag(View v, float x, float y, float dx) {
        // Each gesture is a down at (x, y), then a move and an up at (x + dx, y); the same
        // downTime of 0 ties the three events into one gesture.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}})
            v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), step[0], x + step[1] * dx, y, 0));
    }

    @Test
    public void cropBoxMovesAndGrowsSquareInsideTheImage() throws Exception {
        File picture = new File(app.getCacheDir(), "p.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropImage crop = host.start(CropImage.class, new Intent().putExtra("image-path", picture.getPath())
                .putExtra("aspectX", 2).putExtra("aspectY", 2));
        host.run(50);
        View view = crop.findViewById(R.id.crop_image);
        CropBox box = crop.selectedBox;
        // The starting box is a centred 240×240 square, four fifths of the 300-pixel side: x runs
        // from 80 to 320 around the centre at 200, and y from 30 to 270 around the centre at 150.
        assertEquals(new Rect(80, 30, 320, 270), box.getCropRect());
        // Dragged from inside far to the right: it moves and stops at the image's edge.
        drag(view, box.screenRect.centerX(), box.screenRect.centerY(), 500);
        // The 500-pixel drag is stopped at the right edge: right = 400, so left = 400 - 240 = 160,
        // and y is unchanged.
        assertEquals(new Rect(160, 30, 400, 270), box.getCropRect());
        // Its left edge dragged outward: it grows about its centre, stays square, inside the image.
        drag(view, box.screenRect.left, box.screenRect.centerY(), -40);
        // The box is capped at the picture's full 300-pixel height and held against the right
        // edge, which gives 100 to 400 across and 0 to 300 down.
        assertEquals(new Rect(100, 0, 400, 300), box.getCropRect());
    }
}
