/*
 * Moves and draws one bubble of the flow mode. The constructor scales the bubble bitmap to the
 * chosen size and picks a random x, speed and drift. update places the bubble on its first call,
 * then moves it, bounces it off the side edges and marks it finished once it is off screen. draw
 * handles a pending tap, then paints the bubble and the optional photo. Shared switches and the
 * photo are read from LeafFallingService's static fields on every frame.
 */
package galsavio.bubbles_live_wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * One bubble of the flow mode. It enters at a random x from the bottom (rising) or the top
 * (falling, direction "1") on its first update, drifts sideways between the canvas edges, and
 * shows the user's photo inside when "select" is on. A finished bubble has ended its life: it
 * was tapped with burst on (it pops where it is, and then also counts as off screen) or it left
 * the canvas. Without burst, bubbles that leave come back in through {@link #keepInside}.
 */
public class FallingLeaf {

    /** Size preference 0 large, 1 medium, 2 small, as a share of the base size; 3 is random. */
    private static final float[] SIZE_FACTORS = {1.0f, 0.7f, 0.45f};
    /** Pop tone, shared by all bubbles: a bubble is released in the frame it pops. */
    private static ToneGenerator toneGenerator;

    /** The bubble's centre relative to getX(), getY(): half its drawn size. */
    public float offsetX, offsetY;
    /**
     * Set by update when the bubble leaves the canvas and by pop; only keepInside clears it.
     */
    public boolean finished;

    /**
     * Kept only so release can tell the shared bitmap from the scaled copy.
     */
    private final Bitmap source;
    private Bitmap bitmap;
    private final int canvasHeight, canvasWidth;
    private float x, y;
    private final float speed;
    /**
     * Changes sign whenever the bubble hits a side edge.
     */
    private float drift;
    /**
     * placed is false until the first update; falling is reread from each update; selected is a
     * tap flag that one draw uses up; popped never resets.
     */
    private boolean placed, falling, selected, popped;

    private final Path photoClip = new Path();
    private final Rect photoSrc = new Rect();
    private final RectF photoDst = new RectF();

    public FallingLeaf(Bitmap bubble, int canvasHeight, int canvasWidth, int size) {
        this.source = bubble;
        this.canvasHeight = canvasHeight;
        this.canvasWidth = canvasWidth;
        // Any size outside 0 to 2, such as 3, picks a random factor from 0.45 to 1.0; a random 0.5
        // gives 0.45 + 0.5 * 0.55 = 0.725.
        float factor = (size >= 0 && size < SIZE_FACTORS.length)
                ? SIZE_FACTORS[size]
                : SIZE_FACTORS[2] + (float) Math.random() * (SIZE_FACTORS[0] - SIZE_FACTORS[2]);
        // A large bubble is a fifth of the canvas width: 216 px on a 1080 px canvas.
        int w = Math.max(1, Math.round(canvasWidth / 5f * factor));
        // The height keeps the bubble's aspect ratio; a 200 x 240 source scaled to 216 wide
        // becomes 259 tall.
        int h = Math.max(1, Math.round(w * bubble.getHeight() / (float) bubble.getWidth()));
        // The result may be the source itself when the sizes match, which release guards against.
        bitmap = Bitmap.createScaledBitmap(bubble, w, h, true);
        offsetX = w / 2f;
        offsetY = h / 2f;
        // Bounded by max(0, ...) so a bubble wider than the canvas starts at x 0.
        x = (float) Math.random() * Math.max(0, canvasWidth - w);
        // Pixels per frame: 1.9 to 4.8 upward or downward on a 1920 px canvas, with a little
        // sideways drift.
        float unit = canvasHeight / 600f;
        speed = unit * (0.6f + (float) Math.random() * 0.9f);
        // From -0.3 to 0.3 units, up to 0.96 pixels each way per frame on a 1920-pixel canvas.
        drift = unit * ((float) Math.random() - 0.5f) * 0.6f;
    }

    /** Moves the bubble one frame up, or down when flip. */
    public void update(boolean flip) {
        if (popped) return;
        // Read every frame, so a change of flip reverses bubbles already in flight.
        falling = flip;
        if (!placed) {
            // The bubble starts just outside its start edge: one bubble height above the top when
            // falling, or at the bottom edge when rising.
            y = falling ? -bitmap.getHeight() : canvasHeight;
            placed = true;
        }
        y += falling ? speed : -speed;
        x += drift;
        float maxX = Math.max(0, canvasWidth - bitmap.getWidth());
        // Clamping and then reversing the drift makes the bubble bounce off the side edges.
        if (x < 0) {
            x = 0;
            drift = -drift;
        } else if (x > maxX) {
            x = maxX;
            drift = -drift;
        }
        if (isOffscreen()) finished = true;
    }

    /** True once the bubble has popped, or has wholly left the canvas past the edge it moves to. */
    public boolean isOffscreen() {
        if (popped) return true;
        // A bubble not yet placed is never off screen, so a new one is not finished before its
        // first frame.
        if (!placed) return false;
        return falling ? y > canvasHeight : y + bitmap.getHeight() < 0;
    }

    /**
     * Brings a bubble that left the canvas back from where it was: x stays inside the canvas, and
     * a bubble past its far edge comes in again from the edge it started at.
     */
    public void keepInside(float oldX, float oldY) {
        x = Math.min(Math.max(oldX, 0), Math.max(0, canvasWidth - bitmap.getWidth()));
        if (falling) {
            // On a 1920-pixel canvas a falling bubble at 1925 restarts one bubble height above the
            // top; one still on screen keeps its old y.
            y = oldY > canvasHeight ? -bitmap.getHeight() : oldY;
        } else {
            y = oldY + bitmap.getHeight() < 0 ? canvasHeight : oldY;
        }
        // Cleared so the bubble stays alive instead of being counted as ended.
        finished = false;
    }

    /**
     * Draws the bubble at getX(), getY(), with the user's photo in a circle inside it. A tapped
     * bubble pops instead when burst is on; without burst the tap is ignored.
     */
    public void draw(Canvas canvas, Paint paint, boolean burst) {
        // A tap lasts one frame: draw clears it whether or not it pops the bubble.
        if (selected) {
            selected = false;
            if (burst) {
                pop();
                return;
            }
        }
        if (popped) return;
        canvas.drawBitmap(bitmap, x, y, paint);
        Bitmap photo = LeafFallingService.profileImage;
        if (LeafFallingService.selectEnabled && photo != null) {
            float cx = x + offsetX;
            float cy = y + offsetY;
            // The photo circle is 80% of the smaller half-size; a 216 x 259 bubble gets a radius
            // of 86.4.
            float r = Math.min(offsetX, offsetY) * 0.8f;
            // The centre square of the photo is used; from 800 x 600 it takes the 600-pixel square
            // starting at x 100.
            int side = Math.min(photo.getWidth(), photo.getHeight());
            int left = (photo.getWidth() - side) / 2;
            int top = (photo.getHeight() - side) / 2;
            photoSrc.set(left, top, left + side, top + side);
            photoDst.set(cx - r, cy - r, cx + r, cy + r);
            photoClip.reset();
            photoClip.addCircle(cx, cy, r, Path.Direction.CW);
            // save and restore keep the circular clip to this one photo.
            canvas.save();
            canvas.clipPath(photoClip);
            canvas.drawBitmap(photo, photoSrc, photoDst, paint);
            canvas.restore();
        }
    }

    /** Pops the bubble where it is: it is finished and counts as off screen from now on. */
    private void pop() {
        popped = true;
        finished = true;
        if (LeafFallingService.soundEnabled) playPop();
    }

    /** A short tone on the music stream, so the media volume sets how loud it is. */
    private static void playPop() {
        try {
            if (toneGenerator == null) {
                // Built once on the first pop and kept for all later pops.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 80);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** The scaled bubble bitmap, whose size is the tap box. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Frees the scaled bitmap; the engine's bubble bitmap it was made from is left alone. */
    public void release() {
        // After release, bitmap is null, so the bubble must not be updated or drawn again.
        if (bitmap != null && bitmap != source) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
