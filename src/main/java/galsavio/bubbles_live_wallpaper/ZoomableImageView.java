/*
 * Shows its bitmap through displayMatrix, the base matrix followed by the supplementary one. A new
 * bitmap, or a new layout, refits the base matrix. Zoom and pan change only the supplementary
 * matrix. Every change goes through applyMatrix, which sets the image matrix and recomputes the
 * bound fields. zoomTo recentres after scaling, and animateZoomTo repeats zoomTo on the handler
 * until its time is up.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that fits its bitmap into the view (base matrix) and zooms and pans on top of that
 * (supplementary matrix). The bound fields hold the screen rectangle where the image is visible.
 */
public class ZoomableImageView extends ImageView {

	/** The bitmap shown, if any. */
	static class BitmapHolder {
		private Bitmap bitmap;

		Bitmap getBitmap() {
			return bitmap;
		}
	}

	protected final BitmapHolder bitmapDisplayed = new BitmapHolder();
	/**
	 * Set by applyMatrix and clamped to the view, so they cover only the part of the image on
	 * screen.
	 */
	int boundLeft, boundTop, boundRight, boundBottom;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	/**
	 * Bound to the looper of the thread that builds the view, where the zoom steps then run.
	 */
	private final Handler handler = new Handler();
	/** Time between two steps of an animated zoom. */
	private static final long FRAME_MS = 16;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		bitmapDisplayed.bitmap = bitmap;
		// A new bitmap starts at the fitted size with no pan.
		suppMatrix.reset();
		fitBitmap();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refitted on each layout because before it the size is zero and fitBitmap returns early.
		fitBitmap();
	}

	/** Base matrix: the whole bitmap scaled into the view and centred. */
	private void fitBitmap() {
		Bitmap bitmap = bitmapDisplayed.bitmap;
		if (bitmap == null || getWidth() <= 0 || getHeight() <= 0)
			return;
		// In a 1080 x 1920 view a 2000 x 1000 bitmap gets min(0.54, 1.92) = 0.54, shows 1080 x 540
		// and is moved down (1920 - 540) / 2 = 690.
		float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		baseMatrix.reset();
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
				(getHeight() - bitmap.getHeight() * scale) / 2);
		applyMatrix();
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		// The supplementary matrix acts after the base one, so zoom and pan are in screen pixels
		// on top of the fitted image.
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
		RectF r = displayedRect();
		if (r == null)
			return;
		boundLeft = (int) Math.max(0, r.left);
		boundTop = (int) Math.max(0, r.top);
		boundRight = (int) Math.min(getWidth(), r.right);
		boundBottom = (int) Math.min(getHeight(), r.bottom);
	}

	/** The bitmap's rectangle on screen, or null without a bitmap. */
	private RectF displayedRect() {
		Bitmap bitmap = bitmapDisplayed.bitmap;
		if (bitmap == null)
			return null;
		RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		displayMatrix.mapRect(r);
		return r;
	}

	/** The zoom on top of the fitted image; 1 is the fitted size. */
	protected float getScale() {
		suppMatrix.getValues(matrixValues);
		// Only the x scale is read, which is enough while every scale applied here is uniform.
		return matrixValues[Matrix.MSCALE_X];
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// The ratio to the current zoom; going from 2 to 3 scales by 1.5 about the centre point.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		applyMatrix();
		center(true, true);
	}

	/** Zooms to scale around (cx, cy) in steps, one per frame, over durationMs. */
	protected void animateZoomTo(final float scale, final float cx, final float cy, final float durationMs) {
		final float startScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// t is capped at the duration, so the last step lands exactly on scale. From 1 to
				// 2 over 300 ms, the step at 150 ms zooms to 1.5.
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(startScale + (scale - startScale) * t / durationMs, cx, cy);
				if (t < durationMs)
					handler.postDelayed(this, FRAME_MS);
			}
		});
	}

	protected void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	/**
	 * Unlike zoomTo, a pan does not recentre, so gaps may show until center is called.
	 */
	protected void panBy(float dx, float dy) {
		postTranslate(dx, dy);
	}

	/**
	 * Centres the image on each asked axis where it is smaller than the view; where it is larger,
	 * moves it so no gap shows at an edge.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		RectF r = displayedRect();
		if (r == null)
			return;
		float dx = 0, dy = 0;
		if (vertical) {
			int height = getHeight();
			// A 540-pixel-tall image at top 0 in a 1920-pixel view moves down by 690; a taller one
			// is pulled up or down only as far as closes a gap at the top or bottom.
			if (r.height() < height) dy = (height - r.height()) / 2 - r.top;
			else if (r.top > 0) dy = -r.top;
			else if (r.bottom < height) dy = height - r.bottom;
		}
		if (horizontal) {
			int width = getWidth();
			if (r.width() < width) dx = (width - r.width()) / 2 - r.left;
			else if (r.left > 0) dx = -r.left;
			else if (r.right < width) dx = width - r.right;
		}
		if (dx != 0 || dy != 0)
			postTranslate(dx, dy);
	}
}
