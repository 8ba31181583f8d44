/*
 * Keeps a crop rectangle in image pixels and its cached screen position. The constructor copies
 * the matrix and rectangles, fixes the aspect ratio and computes screenRect. getHit turns a touch
 * into a hit code. handleMotion converts a screen drag into image pixels, then moves the box or
 * grows it about its centre. It then recomputes screenRect and redraws the view. draw reads only
 * the cached screenRect, so invalidate() must follow any change to matrix or cropRect.
 */
package galsavio.bubbles_live_wallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle of the crop screen. cropRect is in image coordinates and screenRect is its
 * place on screen through matrix (the image's matrix). Drags move it, or grow it about its centre,
 * keeping the aspect ratio if asked and staying inside the image.
 */
public class CropBox {

	/** What a drag currently does to the box. */
	public enum ModifyMode { None, Move, Grow }

	/**
	 * Hit codes are bit flags so edges combine; a touch near the top-left corner gives
	 * GROW_LEFT_EDGE | GROW_TOP_EDGE = 10, while GROW_NONE and MOVE are never combined with edges.
	 */
	static final int GROW_NONE = 1;
	static final int GROW_LEFT_EDGE = 2;
	static final int GROW_RIGHT_EDGE = 4;
	static final int GROW_TOP_EDGE = 8;
	static final int GROW_BOTTOM_EDGE = 16;
	static final int MOVE = 32;

	/** How near an edge (in screen pixels) a touch counts as on it. */
	private static final float HYSTERESIS = 20f;
	/** The smallest side of the box, in image pixels. */
	private static final float MIN_SIZE = 25f;

	/**
	 * A copy, so later changes to the view's image matrix reach the box only when this matrix is
	 * set again and invalidate() is called.
	 */
	final Matrix matrix;
	final RectF cropRect;
	Rect screenRect;
	boolean fitOnLayout;

	private final View view;
	private final RectF imageRect;
	private final boolean maintainAspectRatio;
	private final float aspectRatio;
	private ModifyMode mode = ModifyMode.None;
	private boolean focused;
	private boolean hidden;

	private final Paint outlinePaint = new Paint();
	private final Paint dimPaint = new Paint();

	/**
	 * @param view the view the box is drawn on
	 * @param imageMatrix image-to-screen matrix (copied)
	 * @param imageRect the image's rectangle in image coordinates
	 * @param cropRect the starting crop rectangle in image coordinates
	 * @param maintainAspectRatio keep cropRect's width/height ratio while growing
	 */
	public CropBox(View view, Matrix imageMatrix, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
		this.view = view;
		this.matrix = new Matrix(imageMatrix);
		this.imageRect = new RectF(imageRect);
		this.cropRect = new RectF(cropRect);
		this.maintainAspectRatio = maintainAspectRatio;
		// Fixed for the box's life from the starting crop; a 400 x 300 start gives 1.333.
		this.aspectRatio = cropRect.width() / cropRect.height();
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3f);
		outlinePaint.setAntiAlias(true);
		// Black at alpha 128 of 255, about half transparent.
		dimPaint.setColor(Color.argb(128, 0, 0, 0));
		screenRect = computeLayout();
	}

	/** The crop rectangle in image pixels. */
	public Rect getCropRect() {
		// Each side is truncated, so a crop from 10.7 to 110.9 becomes 10 to 110.
		return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
	}

	public void setFocus(boolean focus) {
		focused = focus;
	}

	public boolean hasFocus() {
		return focused;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setMode(ModifyMode mode) {
		// The view is redrawn only on a real change, since draw shows the handles in every mode
		// except Move.
		if (mode != this.mode) {
			this.mode = mode;
			view.invalidate();
		}
	}

	/** Recomputes screenRect from cropRect and matrix (call after either changes). */
	public void invalidate() {
		screenRect = computeLayout();
	}

	private Rect computeLayout() {
		RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	/**
	 * What a touch at (x, y) would do: GROW_NONE (1) outside the box, MOVE (32) inside it, or the
	 * OR of the GROW_*_EDGE flags of the edges it is near.
	 */
	public int getHit(float x, float y) {
		// Recomputed from cropRect and matrix rather than read from screenRect, so the hit stays
		// right even if invalidate() was not called. With a box from 100 to 300 on both axes:
		// (110, 200) gives GROW_LEFT_EDGE (2), (200, 200) gives MOVE and (400, 200) gives
		// GROW_NONE.
		Rect r = computeLayout();
		boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
		boolean horizCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
		int edges = 0;
		if (Math.abs(r.left - x) < HYSTERESIS && verticalCheck) edges |= GROW_LEFT_EDGE;
		if (Math.abs(r.right - x) < HYSTERESIS && verticalCheck) edges |= GROW_RIGHT_EDGE;
		if (Math.abs(r.top - y) < HYSTERESIS && horizCheck) edges |= GROW_TOP_EDGE;
		if (Math.abs(r.bottom - y) < HYSTERESIS && horizCheck) edges |= GROW_BOTTOM_EDGE;
		// Edges win over MOVE, so a touch just inside an edge grows the box instead of moving it.
		if (edges != 0) return edges;
		return r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
	}

	/** Applies a drag of (dx, dy) screen pixels for the hit value edge from getHit. */
	public void handleMotion(int edge, float dx, float dy) {
		Rect r = computeLayout();
		// A zero-size screen rectangle would divide by zero in the scale below, so the drag is
		// dropped.
		if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) return;
		// Screen pixels become image pixels by the ratio of the two widths; a crop 400 image
		// pixels wide shown 200 pixels wide turns a 10-pixel drag into 20.
		float xDelta = dx * (cropRect.width() / r.width());
		float yDelta = dy * (cropRect.height() / r.height());
		if (edge == MOVE) {
			moveBy(xDelta, yDelta);
		} else {
			// The axis that was not grabbed is ignored, so dragging the top edge sideways leaves
			// the width alone.
			if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) xDelta = 0;
			if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) yDelta = 0;
			// Dragging the left or top edge outward is a negative delta, so it is negated. A
			// left-edge drag of -10 becomes growBy(10, ...), and since growBy moves both sides,
			// the width grows by 20.
			growBy(((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * xDelta,
					((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * yDelta);
		}
		invalidate();
		view.invalidate();
	}

	private void moveBy(float dx, float dy) {
		cropRect.offset(dx, dy);
		// Pushes the box back inside the image: first right or down if it is past the left or top,
		// then left or up if it is past the right or bottom.
		cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
		cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
	}

	/** Grows each side by dx (left and right) and dy (top and bottom). */
	private void growBy(float dx, float dy) {
		// With a kept ratio the x delta leads; at ratio 1.5 a dx of 15 gives a dy of 10.
		if (maintainAspectRatio) {
			if (dx != 0) dy = dx / aspectRatio;
			else if (dy != 0) dx = dy * aspectRatio;
		}
		// Never wider or taller than the image.
		if (cropRect.width() + 2 * dx > imageRect.width()) {
			dx = (imageRect.width() - cropRect.width()) / 2;
			if (maintainAspectRatio) dy = dx / aspectRatio;
		}
		if (cropRect.height() + 2 * dy > imageRect.height()) {
			dy = (imageRect.height() - cropRect.height()) / 2;
			if (maintainAspectRatio) dx = dy * aspectRatio;
		}
		RectF r = new RectF(cropRect);
		// A negative inset grows the rectangle by dx on the left and right and by dy on the top
		// and bottom.
		r.inset(-dx, -dy);
		// Never smaller than MIN_SIZE.
		if (r.width() < MIN_SIZE) r.inset(-(MIN_SIZE - r.width()) / 2, 0);
		// With a kept ratio the smallest height follows it: at ratio 2.5 it is 25 / 2.5 = 10.
		float minHeight = maintainAspectRatio ? MIN_SIZE / aspectRatio : MIN_SIZE;
		if (r.height() < minHeight) r.inset(0, -(minHeight - r.height()) / 2);
		// Back inside the image.
		if (r.left < imageRect.left) r.offset(imageRect.left - r.left, 0);
		else if (r.right > imageRect.right) r.offset(-(r.right - imageRect.right), 0);
		if (r.top < imageRect.top) r.offset(0, imageRect.top - r.top);
		else if (r.bottom > imageRect.bottom) r.offset(0, -(r.bottom - imageRect.bottom));
		cropRect.set(r);
	}

	/** Draws the box outline; a focused box also dims the image outside it and shows its handles. */
	public void draw(Canvas canvas) {
		if (hidden) return;
		Rect r = screenRect;
		if (focused) {
			int w = view.getWidth(), h = view.getHeight();
			// Four bands that do not overlap (full-width strips above and below, and side strips
			// level with the box) so the dimming is even everywhere outside it.
			canvas.drawRect(0, 0, w, r.top, dimPaint);
			canvas.drawRect(0, r.bottom, w, h, dimPaint);
			canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
			canvas.drawRect(r.right, r.top, w, r.bottom, dimPaint);
		}
		outlinePaint.setColor(focused ? Color.WHITE : Color.GRAY);
		canvas.drawRect(r, outlinePaint);
		// The handles are 16-pixel squares centred on each edge's midpoint; they are hidden while
		// the box is being moved.
		if (focused && mode != ModifyMode.Move) {
			float s = 8f;
			canvas.drawRect(r.left - s, r.centerY() - s, r.left + s, r.centerY() + s, outlinePaint);
			canvas.drawRect(r.right - s, r.centerY() - s, r.right + s, r.centerY() + s, outlinePaint);
			canvas.drawRect(r.centerX() - s, r.top - s, r.centerX() + s, r.top + s, outlinePaint);
			canvas.drawRect(r.centerX() - s, r.bottom - s, r.centerX() + s, r.bottom + s, outlinePaint);
		}
	}
}
