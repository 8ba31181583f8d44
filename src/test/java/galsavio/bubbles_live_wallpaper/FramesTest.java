/*
 * Exercises the frame grid (BackgroundsActivity) and the editor (MainActivity) through AppHost,
 * with image reading granted. Pictures are put into the media store as if taken by a camera, and
 * the editor's ACTION_PICK is answered by hand from host.outside. Activity results are delivered
 * through Robolectric shadows because AppHost does not pass them back. Grid positions map to frame
 * indexes by skipping the ad rows at 6 and 13, and index n shows drawable frame_(n+1).
 */
package galsavio.bubbles_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

import media.MediaObject;

/** The frames grid and the frame editor. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A new AppHost also clears FileProvider's root cache, so each test starts with fresh
        // folders.
        host = new AppHost();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void resetStatics() {
        // These statics outlive a test's activities, so each is put back to its starting value for
        // the next test.
        BackgroundsActivity.selectionPending = false;
        BackgroundsActivity.selectedIndex = 0;
        MainActivity.offsetX = MainActivity.offsetY = 0;
        MainActivity.userTouched = false;
        MainActivity.TouchImageView.interactive = false;
    }

    /** A camera photo in the media store: w x h, red in the given box, transparent around it. */
    private Uri picture(int w, int h, int left, int top, int right, int bottom) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(left, top, right, bottom, red);
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + System.nanoTime() + ".png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        // Owned by another package, so the app treats the picture as someone else's, as with real
        // camera shots.
        values.put(MediaStore.Images.Media.OWNER_PACKAGE_NAME, "com.android.camera");
        // Each name carries System.nanoTime(), so pictures made within one test never clash.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    private View cell(BackgroundsActivity grid, int position) throws InterruptedException {
        RecyclerView list = grid.findViewById(R.id.theme);
        // Scrolls, then runs the looper 50 ms so the holder gets laid out;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        list.scrollToPosition(position);
        host.run(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(BackgroundsActivity grid, int position) throws InterruptedException {
        // The cell's themenum view is the click target, not the cell itself.
        cell(grid, position).findViewById(R.id.themenum).performClick();
    }

    private static int frameShown(MainActivity editor) {
        ImageView frame = editor.findViewById(R.id.framebackground);
        // The shadow remembers which drawable resource the frame was created from, which
        // identifies the frame shown.
        return shadowOf(frame.getDrawable()).getCreatedFromResId();
    }

    /** Answers the editor's gallery pick (the last outside start) with the given picture. */
    private Bitmap pick(MainActivity editor, Uri uri) {
        // The pick is the newest outside start; its action and data are checked before it is
        // answered.
        Intent request = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        // receiveResult hands the picked Uri to the editor's onActivityResult, which decodes and
        // shows it before the drawable is read here.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return ((BitmapDrawable) editor.photoView.getDrawable()).getBitmap();
    }

    private static float[] translation(MainActivity editor) {
        float[] values = new float[9];
        // MTRANS_X and MTRANS_Y give the photo's offset inside photoView.
        editor.photoView.getImageMatrix().getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    /** The photo's centre as drawn, in the workspace, is the centre of the opening photoView fills. */
    private void assertCentredInOpening(MainActivity editor, Bitmap shown) throws InterruptedException {
        host.run(20);
        ImageView photo = editor.photoView;
        float[] centre = {shown.getWidth() / 2f, shown.getHeight() / 2f};
        // Maps the bitmap centre into photoView coordinates. Adding getLeft and getTop on both
        // sides compares them in workspace coordinates, within 1.5 px for rounding.
        photo.getImageMatrix().mapPoints(centre);
        assertEquals(photo.getLeft() + photo.getWidth() / 2f, photo.getLeft() + centre[0], 1.5f);
        assertEquals(photo.getTop() + photo.getHeight() / 2f, photo.getTop() + centre[1], 1.5f);
    }

    /** JPEG keeps colours only roughly. */
    private static void assertColour(int expected, int actual) {
        // A tolerance of 40 per channel allows for JPEG error.
        assertEquals(Color.red(expected), Color.red(actual), 40);
        assertEquals(Color.green(expected), Color.green(actual), 40);
        assertEquals(Color.blue(expected), Color.blue(actual), 40);
    }

    @Test
    public void framesFromHomeOpenEditorAndFrameButtonChangesIt() throws Exception {
        host.start(LauncherActivity.class, new Intent());
        host.run(200);
        host.top().findViewById(R.id.frames).performClick();
        assertTrue(host.runUntil(BackgroundsActivity.class, 2000));
        BackgroundsActivity grid = (BackgroundsActivity) host.top();
        host.run(100);
        RecyclerView list = grid.findViewById(R.id.theme);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        // 14 frames and, online, two full-width ad rows at 6 and 13
        assertEquals(16, list.getAdapter().getItemCount());
        // Ad rows take both spans (full width); every frame takes one.
        for (int i = 0; i < 16; i++) {
            assertEquals("position " + i, i == 6 || i == 13 ? 2 : 1, spans.getSpanSize(i));
        }
        // An ad row holds exactly one child view, the ad.
        assertEquals(1, ((ViewGroup) cell(grid, 6)).getChildCount());
        // Position 7 comes after the ad row at 6, so it is frame index 6, drawn as frame_7.
        tap(grid, 7);
        assertTrue(host.runUntil(MainActivity.class, 2000));
        MainActivity editor = (MainActivity) host.top();
        host.run(50);
        assertEquals(R.drawable.frame_7, frameShown(editor));

        // the frame button opens the grid for a choice; a tap past the second ad row returns it
        View frameButton = editor.findViewById(R.id.frames);
        // The frame button is driven by a DOWN and then an UP touch at (5, 5), 10 ms apart.
        frameButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        frameButton.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(host.runUntil(BackgroundsActivity.class, 2000));
        grid = (BackgroundsActivity) host.top();
        host.run(100);
        // Position 14 lies after both ad rows, so 14 - 2 gives index 12, shown as frame_13.
        tap(grid, 14);
        assertTrue(host.runUntil(MainActivity.class, 2000));
        assertFalse(BackgroundsActivity.selectionPending);
        // AppHost does not pass results back, so the grid's result code and intent are handed to
        // the editor by hand.
        shadowOf(editor).receiveResult(new Intent(editor, BackgroundsActivity.class),
                shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals(R.drawable.frame_13, frameShown(editor));
    }

    @Test
    public void pickedImageSitsCentredInTheOpeningAndSaveOpensShareScreen() throws Exception {
        // Index 6 chooses frame_7 before the editor opens.
        BackgroundsActivity.selectedIndex = 6;
        MainActivity editor = host.start(MainActivity.class, new Intent());
        host.run(50);
        editor.findViewById(R.id.photo).performClick();
        host.run(20);
        Bitmap shown = pick(editor, picture(400, 300, 0, 0, 400, 300));
        // The 400 x 300 picture stays unsampled and uncut: its longer side is under the sampling
        // size and it has no transparent border.
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());
        int w = editor.findViewById(R.id.workspace).getWidth();
        int h = editor.findViewById(R.id.workspace).getHeight();
        assertTrue(w > 0 && h > 0);
        assertCentredInOpening(editor, shown);
        // frame 7's opening: margins w/23, h/7, w/20, h/5
        assertEquals(w / 23, editor.photoView.getLeft());
        // The height is the workspace less the top and bottom margins; for example, h 700 gives
        // 700 - 100 - 140 = 460.
        assertEquals(h - h / 7 - h / 5, editor.photoView.getHeight());

        // one finger drags the photo
        float[] t = translation(editor);
        // Moving from (50, 50) to (80, 70) must shift the matrix by exactly (30, 20), hence the
        // zero tolerance.
        editor.photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        editor.photoView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 70, 0));
        editor.photoView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 70, 0));
        assertEquals(t[0] + 30, translation(editor)[0], 0f);
        assertEquals(t[1] + 20, translation(editor)[1], 0f);

        // another frame (the frame chooser's result), then a photo: centred in its opening
        BackgroundsActivity.selectedIndex = 12;
        // Request code 5 with RESULT_OK and no data delivers the frame chooser's answer, after
        // selectedIndex was set to 12 (frame_13).
        shadowOf(editor).callOnActivityResult(5, Activity.RESULT_OK, null);
        editor.findViewById(R.id.photo).performClick();
        host.run(20);
        assertCentredInOpening(editor, pick(editor, picture(400, 300, 0, 0, 400, 300)));

        // The option button saves the composed picture and opens the share screen with it as
        // media_object.
        editor.findViewById(R.id.option).performClick();
        assertTrue(host.runUntil(MyShareActivity.class, 3000));
        MyShareActivity share = (MyShareActivity) host.top();
        MediaObject saved = share.getIntent().getParcelableExtra("media_object");
        try (Cursor c = app.getContentResolver().query(Uri.parse(saved.getUri()),
                new String[]{"_display_name", "relative_path", "_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The row's name carries the "frames" suffix that the MediaObject name lacks, and both
            // start with the same digits.
            assertEquals(saved.getName().replace(".jpg", "frames.jpg"), c.getString(0));
            assertTrue(c.getString(0).matches("\\d+frames\\.jpg"));
            // Equals Environment.DIRECTORY_PICTURES + "/" + ALBUM, as ImageSaver builds it.
            assertEquals("Pictures/Photo Bubbles Live Wallpaper", c.getString(1));
            // _data holds the file path, so the saved JPEG can be decoded straight from disk.
            Bitmap picture = BitmapFactory.decodeFile(c.getString(2));
            // The saved picture has the workspace's size in pixels.
            assertEquals(w, picture.getWidth());
            assertEquals(h, picture.getHeight());
            // frame 13's window is its photo area (margins w/16, h/4, w/16, h/10): photo inside, frame outside
            assertColour(Color.RED, picture.getPixel(w / 16 + 6, h / 2));
            assertColour(Color.RED, picture.getPixel(w / 2, h / 4 + 6));
            assertColour(Color.RED, picture.getPixel(w / 2, h - h / 10 - 6));
            assertColour(Color.rgb(60, 40, 160), picture.getPixel(w / 2, h / 4 - 6));
            assertColour(Color.rgb(60, 40, 160), picture.getPixel(w / 2, h - h / 10 + 6));
        }
        // The share screen's third app slot reads "Save".
        assertEquals("Save", ((TextView) share.findViewById(R.id.tv_app_name3)).getText().toString());
    }

    @Test
    public void gridMapsTapsOfflineAndBeforeTheFirstAdRow() throws Exception {
        // offline, with no ad cached yet, the grid holds only the 14 frames: a position is the index
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        BackgroundsActivity.selectionPending = true;
        BackgroundsActivity grid = host.start(BackgroundsActivity.class, new Intent());
        host.run(50);
        // 14 items: only the frames, with no ad rows.
        assertEquals(14, ((RecyclerView) grid.findViewById(R.id.theme)).getAdapter().getItemCount());
        tap(grid, 13);
        // Tap 13 selects index 13 directly, clears selectionPending, and finishes the grid with
        // RESULT_OK after the next run.
        assertEquals(13, BackgroundsActivity.selectedIndex);
        assertFalse(BackgroundsActivity.selectionPending);
        host.run(50);
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());

        // online, a tap before the first ad row keeps its position
        shadowOf(cm).setActiveNetworkInfo(network);
        BackgroundsActivity.selectionPending = true;
        grid = host.start(BackgroundsActivity.class, new Intent());
        host.run(50);
        // Position 5 comes before the first ad row at 6, so it maps to index 5 unchanged.
        tap(grid, 5);
        assertEquals(5, BackgroundsActivity.selectedIndex);
    }

    @Test
    public void adRowsComeInWhenTheNetworkReturnsWhileTheGridScrolls() throws Exception {
        // opened offline with no ad cached yet, and scrolled down
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        BackgroundsActivity grid = host.start(BackgroundsActivity.class, new Intent());
        RecyclerView list = grid.findViewById(R.id.theme);
        // Position 10 is laid out while offline, before the network returns.
        cell(grid, 10);
        // the network is back while the grid scrolls on: full-width ad rows come in
        shadowOf(cm).setActiveNetworkInfo(network);
        list.scrollToPosition(13);
        host.run(50);
        View adRow = cell(grid, 13);
        // The adapter grew from 14 to 16 on its own once the network was back.
        assertEquals(16, list.getAdapter().getItemCount());
        // Being wider than half the list means the row spans both columns.
        assertTrue("full-width row", adRow.getWidth() > list.getWidth() / 2);
        assertEquals(1, ((ViewGroup) adRow).getChildCount());
    }

    @Test
    public void pickRulesPlaceholderSamplingAndCrop() throws Exception {
        MainActivity editor = host.start(MainActivity.class, new Intent());
        host.run(50);
        // the placeholder opens the picker while no photo is in
        editor.photoView.performClick();
        host.run(20);
        // One outside start: the picker opened by tapping the empty photo.
        assertEquals(1, host.outside.size());
        // a large photo is sampled so its longer side ends near 1000: 2400 / 3 = 800
        Bitmap shown = pick(editor, picture(2400, 1600, 0, 0, 2400, 1600));
        assertEquals(800, shown.getWidth());
        // 1600 / 3 = 533.3, truncated to 533.
        assertEquals(533, shown.getHeight());
        // with a photo in, a tap on it no longer opens the picker, the photo button does
        editor.photoView.performClick();
        host.run(20);
        // Still one start, so a tap on a photo that is already in opened nothing.
        assertEquals(1, host.outside.size());
        editor.findViewById(R.id.photo).performClick();
        host.run(20);
        assertEquals(2, host.outside.size());
        // transparent borders are cut away before centring
        shown = pick(editor, picture(200, 100, 50, 20, 150, 80));
        // The red box covers 50..150 by 20..80, so cropping leaves 100 x 60, and its last pixel
        // (99, 59) is red.
        assertEquals(100, shown.getWidth());
        assertEquals(60, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(99, 59));
        // The x translation is MainActivity.offsetX less the 50 px cut from the left.
        assertEquals(MainActivity.offsetX - 50, translation(editor)[0], 0f);
    }
}
