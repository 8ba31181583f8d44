/*
 * Lets the user place a gallery photo behind a chosen frame, move, scale and rotate it, and share
 * the combined picture. onCreate waits for the first layout pass to measure the workspace.
 * applyFrameLayout then sizes the photo area with margins taken as fractions of that size and
 * stores its center in the static offsetX and offsetY. Picking an image (request 2) decodes it
 * downsampled, trims its transparent border and centers it at those offsets in TouchImageView,
 * which turns one- and two-finger gestures into its image matrix. Choosing a frame (request 5)
 * reapplies the layout from BackgroundsActivity.selectedIndex, and the share button snapshots
 * mainLayout, saves it and opens MyShareActivity once the interstitial callback completes.
 */
package galsavio.bubbles_live_wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.core.content.ContextCompat;

import galsavio.bubbles_live_wallpaper.ads.AdsManager;
import imageutils.ImageSaver;
import media.MediaObject;

public class MainActivity extends Activity implements View.OnTouchListener {

    private RelativeLayout workspace;
    private ImageView frameBackground;
    private int workspaceWidth;
    private int workspaceHeight;
    /**
     * Layout parameters for photoView: first built in onGlobalLayout at the full workspace size,
     * replaced by each applyFrameLayout call, and reapplied after a new photo is loaded.
     */
    private LayoutParams imageLayoutParams;

    protected TouchImageView photoView;

    private RelativeLayout mainLayout;

    /**
     * Index i is the frame number: applyFrameLayout shows entry i and applies margin case i, so
     * the 14 entries must stay paired with cases 0 to 13 in the same order.
     */
    Integer[] frameDrawables = new Integer[]{
            R.drawable.frame_5,
            R.drawable.frame_2,
            R.drawable.frame_3,
            R.drawable.frame_4,
            R.drawable.frame_1,
            R.drawable.frame_6,
            R.drawable.frame_7,
            R.drawable.frame_8,
            R.drawable.frame_9,
            R.drawable.frame_10,
            R.drawable.frame_11,
            R.drawable.frame_12,
            R.drawable.frame_13,
            R.drawable.frame_14,
    };
    /**
     * Static so the static nested TouchImageView can read them in resetMatrix; written only by
     * computeImageOffset.
     */
    static int offsetX;
    static int offsetY;
    /**
     * Set to true by every touch on any TouchImageView, including touches ignored while no photo
     * is loaded.
     */
    public static boolean userTouched = false;

    /**
     * Darkens the button on press and launches the frame picker with request code 5 on release,
     * which onActivityResult handles. Returning true keeps the gesture's later events coming here,
     * which the ACTION_UP branch needs.
     */
    private boolean handleFramesTouch(final ImageButton button, View v,
                                      MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Translucent black drawn with SRC_ATOP only over the drawable's own
                // non-transparent pixels, giving a pressed look; ACTION_MOVE leaves it on.
                button.getDrawable().setColorFilter(0x77000000,
                        PorterDuff.Mode.SRC_ATOP);
                break;
            case MotionEvent.ACTION_UP:
                // Set before startActivityForResult so the flag is already true when
                // BackgroundsActivity starts.
                BackgroundsActivity.selectionPending = true;
                Intent myIntent = new Intent(MainActivity.this, BackgroundsActivity.class);
                startActivityForResult(myIntent, 5);
                // falls through to clear the pressed state
            case MotionEvent.ACTION_CANCEL:
                button.getDrawable().clearColorFilter();
                button.invalidate();
                break;
        }
        return true;
    }

    private void onShareClick(View v) {
        saveAndShare();
    }

    /**
     * Each case gives left, top, right and bottom margins as fractions of the workspace, applies
     * them and passes the same four values to computeImageOffset. Needs workspaceWidth and
     * workspaceHeight from onGlobalLayout; while both are 0 every margin and offset is 0. An index
     * outside 0 to 13 matches no case and then fails at the frameDrawables lookup.
     */
    private void applyFrameLayout(int frame) {
        switch (frame) {
            case 0:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 15, workspaceHeight / 14,
                        workspaceWidth / 10, workspaceHeight / 6);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 15, workspaceHeight / 14,
                        workspaceWidth / 10, workspaceHeight / 6);
                break;
            case 1:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 15,
                        workspaceHeight / 5, workspaceWidth / 14,
                        workspaceHeight / 4);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 15, workspaceHeight / 5,
                        workspaceWidth / 14, workspaceHeight / 4);

                break;
            case 2:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 16,
                        workspaceHeight / 8, workspaceWidth / 12,
                        workspaceHeight / 3);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 16, workspaceHeight / 8,
                        workspaceWidth / 12, workspaceHeight / 3);

                break;
            case 3:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 18,
                        workspaceHeight / 12, workspaceWidth / 6,
                        workspaceHeight / 6);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 18, workspaceHeight / 12,
                        workspaceWidth / 6, workspaceHeight / 6);

                break;

            case 4:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                // Float division then truncation; for a 1080 wide workspace the left margin is
                // 135.
                imageLayoutParams.setMargins((int) (workspaceWidth / 8.f),
                        (int) (workspaceHeight / 4.f),
                        (int) (workspaceWidth / 12.f),
                        (int) (workspaceHeight / 5.f));

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset((int) (workspaceWidth / 8.f),
                        (int) (workspaceHeight / 4.f),
                        (int) (workspaceWidth / 12.f),
                        (int) (workspaceHeight / 5.f));

                break;

            case 5:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 16,
                        workspaceHeight / 6, workspaceWidth / 8,
                        workspaceHeight / 4);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 16, workspaceHeight / 6,
                        workspaceWidth / 8, workspaceHeight / 4);
                break;
            case 6:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 23,
                        workspaceHeight / 7, workspaceWidth / 20,
                        workspaceHeight / 5);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 23, workspaceHeight / 7,
                        workspaceWidth / 20, workspaceHeight / 5);
                break;
            case 7:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                // Dividing by 6.5 gives a double: 1080 / 6.5 is about 166.2, truncated to 166.
                imageLayoutParams.setMargins(workspaceWidth / 12,
                        workspaceHeight / 6, (int) (workspaceWidth / 6.5),
                        workspaceHeight / 3);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 12, workspaceHeight / 6,
                        (int) (workspaceWidth / 6.5), workspaceHeight / 3);
                break;
            case 8:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 20,
                        workspaceHeight / 4, workspaceWidth / 8,
                        workspaceHeight / 4);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 20, workspaceHeight / 4,
                        workspaceWidth / 8, workspaceHeight / 4);
                break;
            case 9:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 20,
                        workspaceHeight / 8, workspaceWidth / 20,
                        workspaceHeight / 5);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 20, workspaceHeight / 8,
                        workspaceWidth / 20, workspaceHeight / 5);

                break;
            case 10:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 10,
                        workspaceHeight / 10, workspaceWidth / 8,
                        workspaceHeight / 6);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 10, workspaceHeight / 10,
                        workspaceWidth / 8, workspaceHeight / 6);

                break;
            case 11:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 14,
                        workspaceHeight / 20, workspaceWidth / 18,
                        workspaceHeight / 6);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 14, workspaceHeight / 20,
                        workspaceWidth / 18, workspaceHeight / 6);

                break;
            case 12:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 16,
                        workspaceHeight / 4, workspaceWidth / 16,
                        workspaceHeight / 10);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 16, workspaceHeight / 4,
                        workspaceWidth / 16, workspaceHeight / 10);

                break;
            case 13:
                imageLayoutParams = new LayoutParams(workspaceWidth,
                        workspaceHeight);
                imageLayoutParams.setMargins(workspaceWidth / 12,
                        workspaceHeight / 11, workspaceWidth / 12,
                        workspaceHeight / 5);

                photoView.setLayoutParams(imageLayoutParams);
                computeImageOffset(workspaceWidth / 12, workspaceHeight / 11,
                        workspaceWidth / 12, workspaceHeight / 5);

                break;
        }

        // Black shows wherever the photo does not cover photoView's area.
        photoView.setBackgroundColor(ContextCompat.getColor(this,R.color.black));
        frameBackground.setImageResource(frameDrawables[frame]);

    }

    private void computeImageOffset(int left, int top, int rightMargin,
                                    int bottomMargin) {
        // Centers the point in the area the margins leave, in photoView's own coordinates: the
        // margins already place photoView there. For a 1080 wide workspace with frame 0, left is
        // 72 and right is 108, so offsetX = (1080 - 180) / 2 = 450.
        offsetX = (workspaceWidth - (left + rightMargin)) / 2;
        // Same rule vertically: a 1400 high workspace with frame 0 gives top 100 and bottom 233,
        // so offsetY = (1400 - 333) / 2 = 533.
        offsetY = (workspaceHeight - (top + bottomMargin)) / 2;
    }

    /**
     * Returns the smallest sub-bitmap holding every pixel whose ARGB value is nonzero. Only pixels
     * equal to 0, fully transparent black, count as empty; opaque black is 0xFF000000 and counts
     * as content. Reads every pixel with getPixel, so the cost grows with width times height.
     */
    public static Bitmap cropTransparentBorders(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int minx = w;
        // minx and miny hold the smallest x and y seen with content; maxx and maxy hold the
        // smallest w - 1 - x and h - 1 - y seen: the empty columns and rows right of and below it.
        int maxx = minx;
        int maxy = h;
        int miny = maxy;
        int pix;
        int x;
        int y;
        // Example: a 10 wide bitmap with content only in columns 2 to 6 ends with minx = 2 and
        // maxx = 10 - 1 - 6 = 3, so the new width is 10 - 2 - 3 = 5.
        for (x = 0; x < w; x++) {
            for (y = 0; y < h; y++) {
                pix = bitmap.getPixel(x, y);
                if (pix != 0) {
                    if (x < minx) {
                        minx = x;
                    }
                    if (w - 1 - x < maxx) {
                        maxx = w - 1 - x;
                    }
                    if (y < miny) {
                        miny = y;
                    }
                    if (h - 1 - y < maxy) {
                        maxy = h - 1 - y;
                    }
                }
            }
        }
        // With no content pixel, minx and maxx both stay w, making the width -w; createBitmap then
        // throws, the catch logs it and the input bitmap is returned unchanged.
        w = w - minx - maxx;
        h = h - miny - maxy;
        try {
            bitmap = Bitmap.createBitmap(bitmap, minx, miny, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Captures mainLayout as currently drawn through its drawing cache, saves it, and once the ad
     * callback completes opens the share screen with the saved image.
     */
    private void saveAndShare() {
        mainLayout.invalidate();
        mainLayout.setDrawingCacheEnabled(true);
        mainLayout.buildDrawingCache();

        Bitmap bitmap = mainLayout.getDrawingCache();
        try {
            long t = System.currentTimeMillis();
            Uri savedUri = ImageSaver.saveBitmap(getApplicationContext(), bitmap, t, "frames");
            // shareObject is built only when saving returned a Uri; the callback checks savedUri
            // again, so with a null Uri the interstitial still runs but no share screen opens.
            final MediaObject shareObject = savedUri == null ? null : new MediaObject();
            if (savedUri != null) {
                shareObject.setUri(savedUri.toString());
                // The name uses the same millisecond timestamp that was passed to saveBitmap.
                shareObject.setName(t + ".jpg");
            }
            PhotoBubbleApplication.getInstance().getAdsManager().showInterstitial(new AdsManager.AdCompletionListener() {
                @Override
                public void onComplete() {
                    if(savedUri != null){
                        Intent shareIntent = new Intent(getApplicationContext(), MyShareActivity.class);
                        Bundle b = new Bundle();
                        b.putParcelable("media_object", shareObject);
                        shareIntent.putExtras(b);
                        startActivity(shareIntent);
                    }
                }
            }, 1);
        } catch (Exception e) {
            // Any exception from saving or from starting the ad is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Click handler on photoView: opens the gallery picker only while the placeholder is shown, so
     * a tap on a loaded photo does not reopen it.
     */
    private void pickImageIfEmpty(View v) {
        if (!photoView.imageLoaded) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Photo button handler: always opens the picker, so a successful pick replaces any loaded
     * photo.
     */
    private void pickImage(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    /**
     * Request 2 (gallery pick) and request 5 (frame chosen) are handled independently; only a
     * decoded bitmap reaches the final block.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;

        if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // The file path comes from the MediaStore DATA column; a null cursor or null path
            // leaves bitmap null and nothing changes.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String imgDecodableString = null;
            if (cursor != null) {
                // Move to first row
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imgDecodableString = cursor.getString(columnIndex);
                cursor.close();
            }
            if (imgDecodableString != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the size, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgDecodableString, options);

                // Raw height and width of image
                int inWidth = options.outWidth;
                int inHeight = options.outHeight;
                options.inJustDecodeBounds = false;
                // Above 1500 pixels on the longer side, inSampleSize aims for a longer side of at
                // most 1000: 4000 gives 4 and 4000 / 4 = 1000, kept; 2500 gives 2, but 2500 / 2 =
                // 1250 > 1000, so 3. From 1501 to 1999 the first value is 1 and is raised to 2.
                // Sides up to 1500 decode at full size.
                if (Math.max(inWidth, inHeight) > 1500) {
                    // calculate how much to scale down the image
                    options.inSampleSize = Math.max(inWidth, inHeight) / 1000;
                    if (Math.max(inWidth, inHeight) / options.inSampleSize > 1000)
                        options.inSampleSize++;
                } else
                    options.inSampleSize = 1;
                try {
                    bitmap = BitmapFactory.decodeFile(imgDecodableString, options);
                } catch (OutOfMemoryError e) {
                    // If decoding runs out of memory, bitmap stays null and the current photo is
                    // kept.
                    e.printStackTrace();
                }
            }
        }
        // onGlobalLayout has already removed itself, so this is where every later frame change is
        // applied.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            int frame = BackgroundsActivity.selectedIndex;
            applyFrameLayout(frame);
        }
        // Order matters: cropping first makes centering use the trimmed size, setImageBitmap
        // stores the bitmap that resetMatrix and centerImageAt read, and imageLayoutParams holds
        // the latest frame's margins.
        if (bitmap != null) {
            photoView.setScaleType(ImageView.ScaleType.MATRIX);

            bitmap = cropTransparentBorders(bitmap);
            photoView.setImageBitmap(bitmap);
            photoView.resetMatrix();
            Matrix matrix = new Matrix();
            photoView.setImageMatrix(matrix);
            photoView.setLayoutParams(imageLayoutParams);
            // The identity matrix set above replaced the displayed transform, so this second
            // centering restores the translation resetMatrix had applied.
            photoView.centerImageAt(offsetX, offsetY);
            photoView.invalidate();
            // setImageBitmap sets this only while suppressBitmapUpdates is off; setting it here
            // makes pickImageIfEmpty stop opening the picker either way.
            photoView.imageLoaded = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // photoView starts with the plus placeholder; setImageResource marks it not loaded and not
        // interactive, so a tap opens the picker. Frame sizes wait for the layout callback because
        // views have no measured size yet.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);
        workspace = findViewById(R.id.workspace);
        frameBackground = findViewById(R.id.framebackground);
        final ImageButton frameButton = findViewById(R.id.frames);
        final ImageButton photoButton = findViewById(R.id.photo);
        final ImageButton optionButton = findViewById(R.id.option);
        mainLayout = findViewById(R.id.mainlayoutfor);
        photoView = new TouchImageView(getApplicationContext());
        photoView.setImageResource(R.drawable.plus);
        photoView.setScaleType(ScaleType.CENTER);
        photoView.setOnClickListener(this::pickImageIfEmpty);
        photoButton.setOnClickListener(this::pickImage);
        workspace.addView(photoView);
        workspace.invalidate();
        frameButton.setOnTouchListener((v, event) -> handleFramesTouch(frameButton, v, event));
        optionButton.setOnClickListener(this::onShareClick);
        workspace.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call so later layout passes, such as those caused
                        // by setLayoutParams in applyFrameLayout, do not rerun this and reset the
                        // frame.
                        workspace.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        workspaceWidth = workspace.getMeasuredWidth();
                        workspaceHeight = workspace.getMeasuredHeight();
                        imageLayoutParams = new LayoutParams(workspaceWidth,
                                workspaceHeight);
                        // BackgroundsActivity.selectedIndex is read here and in onActivityResult,
                        // so it must stay within the frameDrawables range.
                        applyFrameLayout(BackgroundsActivity.selectedIndex);
                    }
                });
    }
    /**
     * Returning false leaves any event given to this listener to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * ImageView driven by an explicit matrix: one finger drags the image, two fingers scale it
     * around their starting midpoint and rotate it around the view's center. Each move restores
     * the matrix saved when the gesture began and applies the full change since then, so changes
     * never pile up between move events.
     */
    public static class TouchImageView extends BaseImageView {

        /**
         * The current transform, pushed to the view with setImageMatrix after every handled touch
         * event.
         */
        Matrix imageMatrix = new Matrix();

        // Touch states
        static final int NONE = 0;
        static final int DRAG = 1;
        static final int ZOOM = 2;
        int touchMode = NONE;

        float startAngle = 0;
        PointF startPoint = new PointF();
        /**
         * Snapshot taken at the start of each drag or pinch.
         */
        Matrix savedMatrix = new Matrix();
        PointF midPoint = new PointF();
        /**
         * Finger spacing when the second pointer went down; it divides the current spacing to give
         * the scale.
         */
        float startDistance = 1f;
        /**
         * Non-null only between a second finger going down and a finger lifting; the rotation step
         * runs only while it is non-null.
         */
        float[] touchCoords = null;

        float currentAngle = 0;
        /**
         * Static, so every TouchImageView shares it: loading a bitmap into one enables gestures on
         * all, and setting a resource on one disables them on all.
         */
        static boolean interactive = false;
        private Paint textPaint; // PAINT FOR TEXT
        Typeface typeface;
        protected int textColor = Color.WHITE;
        private Bitmap bitmap;
        private Paint boxPaint; // paint used to draw text preview rectangle
        /**
         * Set only by the setEnabled override and returned by onTouchEvent as whether the event
         * was consumed.
         */
        private boolean touchEnabled;

        /**
         * Averages the first two pointers; callers run it only once a second pointer is down.
         */
        private void setMidPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Angle in degrees, -180 to 180, of the line from pointer 1 to pointer 0: pointer 0 at
         * (100, 0) with pointer 1 at (0, 0) gives 0, and pointer 0 at (0, 100) gives 90.
         */
        private float angleBetween(MotionEvent event) {
            double rads = Math.atan2(event.getY(0) - event.getY(1),
                    event.getX(0) - event.getX(1));
            return (float) Math.toDegrees(rads);
        }

        /**
         * setEnabled here runs the override, so touchEnabled starts true. Field initializers have
         * already run, so initPaints sees textSize 100 and a null typeface.
         */
        public TouchImageView(Context context) {
            super(context);
            super.setFocusable(true);
            this.setScaleType(ScaleType.MATRIX);
            setEnabled(true);
            initPaints();

            setWillNotDraw(false);
        }

        /** This method calculates the space between points. */
        private float spacingBetween(MotionEvent event) {

            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);

            // Fingers 30 apart in x and 40 in y give 50.
            return (float) Math.sqrt(x * x + y * y);
        }

        void initPaints() {
            boxPaint = new Paint(); // PREVIEW BOX
            boxPaint.setAntiAlias(true);
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setStrokeWidth(3);
            boxPaint.setColor(Color.YELLOW);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setFilterBitmap(true);
            textPaint.setColor(textColor);
            textPaint.setTypeface(typeface);
            textPaint.setTextSize(textSize);
        }

        /**
         * Clears all gesture state, then recenters at the static offsets through centerImageAt,
         * which needs a bitmap already stored by setImageBitmap.
         */
        public void resetMatrix() {
            imageMatrix.reset();
            savedMatrix.reset();
            midPoint = new PointF();
            startPoint = new PointF();
            startAngle = 0;
            startDistance = 0;
            currentAngle = 0;
            centerImageAt(offsetX, offsetY);
            invalidate();
        }

        protected boolean imageLoaded = false;
        private float textSize = 100.f;


        public void centerImageAt(int x, int y) {

            // bitmap must already be set through setImageBitmap. A 400 pixel wide bitmap centered
            // at x = 450 gets a left edge of 250.
            int left = (x - bitmap.getWidth() / 2);
            int top = (y - bitmap.getHeight() / 2);
            // Both matrices are cleared so the translation is the whole transform; the next
            // ACTION_DOWN copies it into savedMatrix.
            imageMatrix.reset();
            savedMatrix.reset();
            imageMatrix.setTranslate(left, top);
            this.setImageMatrix(imageMatrix);
            invalidate();
        }

        /**
         * super.onTouchEvent runs first, so the click listener still fires on a tap even while
         * gestures are off; with interactive false the event is consumed and the matrix is left
         * alone.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // drag, scale and rotate the image
            super.onTouchEvent(event);
            MainActivity.userTouched = true;
            if (!interactive)
                return true;
            // handle touch events here
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // one finger down
                case MotionEvent.ACTION_DOWN:

                    interactive = true;
                    savedMatrix.set(imageMatrix); // save current matrix
                    startPoint.set(event.getX(), event.getY()); // save point
                    // fromLeft,
                    // fromTop
                    touchMode = DRAG; // go into drag mode
                    touchCoords = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // user touched with second finger;
                    startDistance = spacingBetween(event);
                    savedMatrix.set(imageMatrix); // copy matrix
                    setMidPoint(midPoint, event);
                    touchMode = ZOOM; // into scale/rotate mode

                    touchCoords = new float[4];

                    touchCoords[0] = event.getX(0);
                    touchCoords[1] = event.getX(1);
                    touchCoords[2] = event.getY(0);
                    touchCoords[3] = event.getY(1);
                    // compute angle between first finger and current finger
                    startAngle = angleBetween(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either finger ends the gesture; the finger left down moves nothing
                    // until a new ACTION_DOWN.
                    touchMode = NONE;
                    touchCoords = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: down at (100, 100) and a move to (130, 90) translate the saved
                    // matrix by (30, -10), not by the step since the last move.
                    if (touchMode == DRAG) { // move image
                        // restore matrix
                        imageMatrix.set(savedMatrix);
                        float dx = event.getX() - startPoint.x; // calculate
                        // distance in
                        // left
                        float dy = event.getY() - startPoint.y; // calculate
                        // distance in top
                        imageMatrix.postTranslate(dx, dy);
                    }

                    else if (touchMode == ZOOM) {

                        // With three or more pointers the matrix keeps its last value.
                        if (event.getPointerCount() == 2) {
                            // scale image
                            float distance = spacingBetween(event);

                            imageMatrix.set(savedMatrix); // restore previous
                            // matrix
                            if (distance > 10f) { // ignore fingers that are too close
                                // Example: fingers 200 apart at the start and 300 now give scale
                                // 1.5 around the starting midpoint. At 10 or less the scale is
                                // skipped, so the restored matrix keeps the gesture's starting
                                // size while rotation still applies.
                                float scale = distance / startDistance;
                                imageMatrix.postScale(scale, scale, midPoint.x,
                                        midPoint.y);
                            }
                            // rotate image
                            if (touchCoords != null) {
                                // Crossing the -180/180 boundary gives deltas such as 170 to -170
                                // = -340, which rotates to the same place as +20.
                                currentAngle = angleBetween(event);
                                float deltaRotate = currentAngle - startAngle;
                                imageMatrix.postRotate(deltaRotate,
                                        this.getMeasuredWidth() / 2,
                                        this.getMeasuredHeight() / 2);
                            }

                        }
                    }

                    break;

            }
            // Applied after every event, including down and pointer up, so the view always shows
            // imageMatrix.
            this.setImageMatrix(imageMatrix); // display the transformation on
            // screen
            invalidate();

            return touchEnabled;

        }

        /**
         * Only records the flag; super.setEnabled is not called, so the view's own enabled state
         * stays as it was.
         */
        @Override
        public void setEnabled(boolean enabled) {

            this.touchEnabled = enabled;
        }

        /**
         * The image always goes to the superclass, but the stored bitmap and flags change only for
         * a non-null bitmap while suppressBitmapUpdates is off.
         */
        @Override
        public void setImageBitmap(Bitmap bitmap) {
            super.setImageBitmap(bitmap);
            if (bitmap == null || suppressBitmapUpdates)
                return;
            this.bitmap = bitmap;
            imageLoaded = true;
            interactive = true;

        }

        @Override
        public void setImageResource(int resId) {
            super.setImageResource(resId);
            imageLoaded = false;
            interactive = false;
        }

    }

}
