/*
 * Shows an image that can be zoomed and panned, with CropBox overlays drawn on top and moved or
 * resized by touch. Each change to the image matrix (postTranslate, zoomTo, onLayout) is copied
 * into every box's matrix so the boxes stay aligned with the picture. Touch handling has two
 * modes, chosen by the owning CropImage. While waitingToPick, a finger focuses the box under it
 * and lifting commits that box. Otherwise a press grabs a box, moves resize or drag it within the
 * bounds, and release zooms to fit it.
 */
package galsavio.bubbles_live_wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The context passed to the constructor must be a CropImage, because onTouchEvent casts it to read
 * busy and waitingToPick and to write selectedBox.
 */
public class CropImageView extends ZoomableImageView {

	ArrayList<CropBox> boxes = new ArrayList<>();
	CropBox activeBox = null;
	int dragHandle;
	float lastX, lastY;
	private Context cropActivity;

    public CropImageView(Context context, AttributeSet attrs){
		super(context,attrs);
		cropActivity = context;
	}

    /**
     * Zooms so the box fills at most 60% of the view, then pans it inside the bounds. Example: a
     * 1000x800 view and a 200x100 box at scale 1 give factors 3 and 4.8, so reqScale is 3. The
     * relative change is 0.67, above 0.1, so a 300 ms zoom runs around the crop rect's centre
     * mapped to screen. reqScale never drops below 1, and changes within 10% are skipped so small
     * adjustments don't animate.
     */
    private void fitBoxToScale(CropBox c) {
		Rect r = c.screenRect;
		float reqWidth = r.width(), reqHeight = r.height();  
		final float allowedPercentage = 0.6f;
		float displayWidth = getWidth(), displayHeight = getHeight();
		float reqScaleFactor = Math.min(displayWidth / reqWidth * allowedPercentage, displayHeight / reqHeight * allowedPercentage);
		float reqScale = Math.max(1.0f, getScale() * reqScaleFactor);
		double threshold = 0.1;
		if(Math.abs(reqScale - getScale())/ reqScale > threshold){
			float[] origin = { c.cropRect.centerX(), c.cropRect.centerY() }; 
			super.getImageMatrix().mapPoints(origin);
			float scaleDurationMsec = 300;
			animateZoomTo(reqScale, origin[0], origin[1], scaleDurationMsec);
		}

		clampBoxToBounds(c);
	}

	/**
	 * Pans by the amount the screen rect overflows the inherited bound fields. With boundLeft 0
	 * and r.left -30, panX is 30. The right edge is checked only when the left edge doesn't
	 * overflow, and the vertical axis works the same way.
	 */
	private void clampBoxToBounds(CropBox c) {
		Rect r = c.screenRect;
		
		int panX = Math.max(0, boundLeft - r.left);
		panX = (panX == 0) ? Math.min(0, boundRight - r.right) : panX;
		int panY = Math.max(0, boundTop - r.top);
		panY = (panY == 0) ? Math.min(0, boundBottom - r.bottom) : panY;
		if (panX != 0 || panY != 0)
			panBy(panX, panY);
	}
	/**
	 * Clears the focus of all crop boxes and focuses the first one hit by e.
	 * @param e event
	 */
	private void selectBoxAt(MotionEvent e) {

		for (int i = 0; i < boxes.size(); i++) {
			CropBox c = boxes.get(i); 
			c.setFocus(false);
			c.invalidate();
		}
		//Find one that got hit
		for (int i = 0; i < boxes.size(); i++) {
			CropBox c = boxes.get(i); 
			if (c.getHit(e.getX(), e.getY()) != CropBox.GROW_NONE) {
				if (!c.hasFocus()) {
					c.setFocus(true);
					c.invalidate();
				}
				break;
			}
		}
		invalidate();
	}

	/**
	 * Translations are applied to each box matrix as well, so a box keeps its place on the image
	 * while panning.
	 */
	@Override
	protected void postTranslate(float x, float y){
		super.postTranslate(x, y);
		for(int i=0; i<boxes.size(); i++) {
			CropBox c = boxes.get(i);
			c.matrix.postTranslate(x, y);
			c.invalidate();
		}
	}
	/**
	 * After a zoom the full image matrix is copied, not added, so each box matrix matches the
	 * image exactly.
	 */
	@Override
	protected void zoomTo(float origScale, float originX, float originY){
		super.zoomTo(origScale, originX, originY);
		for (CropBox c : boxes) {
			c.matrix.set(getImageMatrix());
			c.invalidate();
		}
	}

	public void addBox(CropBox box){
		boxes.add(box);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		for(int i=0; i<boxes.size(); i++) {
			CropBox c = boxes.get(i);
			c.draw(canvas);
		}
	}


	/**
	 * Boxes are realigned only once a bitmap is shown, and boxes flagged fitOnLayout are also
	 * zoomed and clamped.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		//Match the crop boxes to the image drawn
		if (bitmapDisplayed.getBitmap() == null)
			return;
		
		for (CropBox c : boxes) {
			c.matrix.set(getImageMatrix());
			c.invalidate();
			if(c.fitOnLayout) fitBoxToScale(c);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent (MotionEvent e) {
		// While the owner is busy, false is returned and no touch event is consumed.
		CropImage ca = ((CropImage)cropActivity);
		if(ca.busy) return false;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press on a box records which handle was hit and the start point. A hit inside the
			// box moves it and any other handle resizes it, and the first hit box wins.
			if (!ca.waitingToPick) {

			for (int i = 0; i < boxes.size(); i++) {
				CropBox c = boxes.get(i);
				int hitMode = c.getHit(e.getX(), e.getY());
				if(hitMode != CropBox.GROW_NONE){
					//we start moving or resizing the crop box
					dragHandle = hitMode;
					activeBox = c;
					lastX = e.getX();
					lastY = e.getY();
					// A hit inside the box moves it; a hit on an edge resizes it.
					if(hitMode == CropBox.MOVE){
						activeBox.setMode(CropBox.ModifyMode.Move);
					}
					else{
						activeBox.setMode(CropBox.ModifyMode.Grow);
					}
					break;
				}
			}
			}
			else selectBoxAt(e);
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger in pick mode commits the focused box as selectedBox, hides every
			// other box, fits the chosen one and leaves pick mode.
			if (ca.waitingToPick) {
				for (int i = 0; i < boxes.size(); i++) {
					CropBox c = boxes.get(i);
					if (c.hasFocus()) {
						ca.selectedBox = c;
						for (int j = 0; j < boxes.size(); j++) {
							if(j != i) {
								CropBox rest = boxes.get(j); 								
								rest.setHidden(true);
							}
						}
						fitBoxToScale(c);
						ca.waitingToPick = false;
						// This early return skips the recentering below and leaves activeBox as it
						// is.
						return true;
					}
				}

			}
			else if(activeBox != null){
				fitBoxToScale(activeBox);
				activeBox.setMode(CropBox.ModifyMode.None);
			}
			activeBox = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ca.waitingToPick) {
				selectBoxAt(e);
			}
			else {

			if(activeBox != null) {
				// Motion is passed as the change since the last event, so lastX and lastY must be
				// updated after each move.
				activeBox.handleMotion (dragHandle, e.getX() - lastX, e.getY() - lastY);
				lastX = e.getX();
				lastY = e.getY();
				clampBoxToBounds(activeBox);
				}
			}
		}
		// After any release the image is recentered. During moves it is recentered only at scale
		// 1, which keeps an unzoomed image from drifting while a zoomed one can still be panned.
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP: 
			center(true, true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (getScale() == 1) {
				center(true, true);
			}
			break;
		}

		return true;
	}

}
