/*
 * Crops one image file in place. onCreate reads the extras, decodes the file at reduced size and
 * cancels at once if that fails. It then shows the bitmap and adds one focused CropBox. Save cuts
 * the box's rectangle out of that decoded bitmap. The box works in decoded-bitmap pixels, so for a
 * sampled image the crop comes from the reduced copy. The crop is scaled if asked, written as JPEG
 * over the input file, and the screen finishes.
 */
package galsavio.bubbles_live_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen. Shows the image at the "image-path" extra with one crop box of the aspectX:aspectY
 * ratio centred on it. Save writes the crop (scaled to outputX x outputY when given and "scale"
 * is not false) back to image-path as JPEG and returns RESULT_OK with "image-path"; Cancel
 * returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

	/** The largest side the image is decoded at. */
	private static final int MAX_SIDE = 2048;

	/**
	 * Set while save() runs, so a second Save click during it is ignored.
	 */
	boolean busy;
	boolean waitingToPick;
	CropBox selectedBox;

	private CropImageView imageView;
	private Bitmap bitmap;
	private String imagePath;
	/**
	 * Zero, also what getInt gives for a missing extra, means the crop keeps its own size.
	 */
	private int outputX, outputY;
	private boolean scale = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		imageView = findViewById(R.id.crop_image);

		Bundle extras = getIntent().getExtras();
		// Zero parts, also the value for missing extras, give a free-form box.
		int aspectX = 0, aspectY = 0;
		if (extras != null) {
			imagePath = extras.getString("image-path");
			aspectX = extras.getInt("aspectX");
			aspectY = extras.getInt("aspectY");
			outputX = extras.getInt("outputX");
			outputY = extras.getInt("outputY");
			scale = extras.getBoolean("scale", true);
		}
		// A missing path or an undecodable file ends the screen as cancelled before any view is
		// filled.
		bitmap = imagePath == null ? null : decode(imagePath);
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The bitmap goes in first because the box copies the view's image matrix when it is
		// built.
		imageView.setImageBitmap(bitmap);
		addCropBox(aspectX, aspectY);

		findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/** Decodes the file, halving its size until no side exceeds MAX_SIDE. */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode reads the size without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For 5000 x 3000: 5000 > 2048 and 2500 > 2048, but 1250 is not, so sample is 4 and the
		// bitmap is about 1250 x 750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** One box, 4/5 of the image's shorter side, of the aspect ratio if both parts are given, centred. */
	private void addCropBox(int aspectX, int aspectY) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		Rect imageRect = new Rect(0, 0, width, height);
		// For 1250 x 750 the shorter side is 750, so the box is 600 square. At 16:9 its height
		// becomes 600 * 9 / 16 = 337.5, and it is placed at left 325, top 206.25.
		float cropWidth = Math.min(width, height) * 4 / 5f;
		float cropHeight = cropWidth;
		boolean keepAspect = aspectX != 0 && aspectY != 0;
		if (keepAspect) {
			if (aspectX > aspectY) cropHeight = cropWidth * aspectY / aspectX;
			else cropWidth = cropHeight * aspectX / aspectY;
		}
		float left = (width - cropWidth) / 2, top = (height - cropHeight) / 2;
		RectF cropRect = new RectF(left, top, left + cropWidth, top + cropHeight);
		CropBox box = new CropBox(imageView, imageView.getImageMatrix(), imageRect, cropRect, keepAspect);
		box.fitOnLayout = true;
		// Focus makes draw dim the image outside the box and show its handles.
		box.setFocus(true);
		imageView.addBox(box);
		selectedBox = box;
	}

	private void save() {
		if (busy || selectedBox == null) return;
		busy = true;
		Rect r = selectedBox.getCropRect();
		// Coordinates are in decoded-bitmap pixels; each size is raised to at least 1 because
		// createBitmap rejects a zero width or height.
		Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
		// Scaling needs both output sides and may change the crop's aspect ratio.
		if (scale && outputX != 0 && outputY != 0)
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		try {
			// The crop replaces the input file at JPEG quality 90; the same path is returned to
			// the caller.
			FileOutputStream out = new FileOutputStream(imagePath);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
		} catch (IOException e) {
			Log.e("CropImage", "cannot write the crop", e);
			// A failed write still finishes the screen, but as cancelled.
			setResult(RESULT_CANCELED);
		}
		busy = false;
		finish();
	}
}
