/*
 * Writes bitmaps into the shared Pictures collection and decides how a saved picture may be
 * removed. saveBitmap first inserts a MediaStore row and then streams the JPEG into the Uri it got
 * back, undoing the row if either step throws. createDeleteRequest looks up the row's owner
 * package to decide whether the system has to ask the user.
 */
package imageutils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;
import java.util.Collections;

import media.MediaObject;

/**
 * Saves pictures into the app's album through MediaStore, and asks the system before deleting a
 * picture that another app owns.
 */
public class ImageSaver {

    /**
     * The album that CreationCheckTask and CreationDisplay list.
     */
    public static final String ALBUM = "Photo Bubbles Live Wallpaper";

    /**
     * Stores the bitmap as the JPEG "&lt;time&gt;&lt;suffix&gt;.jpg" in the album, taken at time. Returns
     * its Uri, or null when saving fails.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, long time, String suffix) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The name joins the time, the suffix and ".jpg", so time 1700 with suffix "frames" gives
        // "1700frames.jpg"; RELATIVE_PATH files the picture under Pictures/ALBUM.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, time + suffix + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM);
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // Quality 100 is the highest JPEG setting; the stream is closed before the Uri is
                // returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the row that was inserted before the write failed, so no empty entry stays
            // in the album.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }

    /**
     * Null when the app may delete the picture itself, because it saved it, or when it is gone
     * already (the system deletes it once the user agrees); otherwise the system's
     * delete-consent request for it.
     */
    public static IntentSender createDeleteRequest(Context context, MediaObject mediaObject) {
        // MediaStore.createDeleteRequest exists only from Android R, so older versions always get
        // null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return null;
        }
        Uri uri = Uri.parse(mediaObject.getUri());
        ContentResolver resolver = context.getContentResolver();
        String owner = null;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.OWNER_PACKAGE_NAME}, null, null, null)) {
            // No row for the Uri means the picture is already gone, and null tells the caller
            // there is nothing to ask.
            if (cursor != null && cursor.moveToFirst()) {
                owner = cursor.getString(0);
            } else {
                return null;
            }
        }
        // Calling equals on our own package name keeps a null owner from the cursor on the
        // non-matching side, so a picture with no recorded owner goes on to the consent request.
        if (context.getPackageName().equals(owner)) {
            return null;
        }
        return MediaStore.createDeleteRequest(resolver, Collections.singletonList(uri)).getIntentSender();
    }
}
