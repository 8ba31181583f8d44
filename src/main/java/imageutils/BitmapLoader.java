/*
 * Turns image sources into Bitmaps. decodeScaled reads a file in two passes, first for its size
 * and then with a sample size chosen from that size. loadBitmap streams a content URI through the
 * ContentResolver at full size.
 */
package imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images: a file sampled down to about a given size (the wallpaper's background), or
 * a content URI through the ContentResolver (the share screen).
 */
public class BitmapLoader {

    /**
     * Decodes the file at path with the largest power-of-two sample size that keeps its longer
     * side at least maxSide, so a 4000 px photo with maxSide 1920 decodes 2000 px long. Returns
     * null if the file cannot be decoded.
     */
    public static Bitmap decodeScaled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels; a file that
        // cannot be read leaves them at 0 or -1, hence the null return.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubling stops before the sampled side would fall under maxSide: for 2400 px and maxSide
        // 1000, 2400/2 = 1200 passes and 2400/4 = 600 does not, so sample is 2. A maxSide of 0 or
        // less keeps sample 1.
        while (maxSide > 0 && longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // A fresh Options object sets inJustDecodeBounds back to false, so this second pass
        // returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes the image behind uri at full size. */
    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        // try-with-resources closes the stream even when decoding fails; decodeStream returns null
        // for data it cannot decode.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
