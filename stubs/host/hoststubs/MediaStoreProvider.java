// Stand-in for Android's media provider (authority "media", behind MediaStore), which Robolectric
// does not have in a working form. Registered by the start and the tests; never part of the app.
package hoststubs;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Keeps images as rows of an in-memory table and as real files: insert files a row under its
 * album (the last folder of relative_path), openFile opens its _data file, delete removes row and
 * file, a query on the thumbnails table finds none, and call answers MediaStore's delete request
 * with a PendingIntent.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;
    private File root;

    @Override
    public boolean onCreate() {
        root = new File(getContext().getCacheDir(), "media-store");
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, mime_type TEXT, relative_path TEXT, bucket_display_name TEXT,"
                        + " datetaken INTEGER, date_added INTEGER, is_pending INTEGER DEFAULT 0,"
                        + " owner_package_name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * Adds "_id=?" for an item Uri (…/media/ID) to the given selection.
     */
    private String select(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 3) {
            String byId = "_id=" + ContentUris.parseId(uri);
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            // no ready thumbnail is kept for any image: the caller decodes the image itself
            return new MatrixCursor(projection);
        }
        return db.query("images", projection, select(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (relativePath == null) {
            relativePath = "Pictures/";
        }
        String[] folders = relativePath.split("/");
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folders[folders.length - 1]);
        if (!values.containsKey(MediaStore.MediaColumns.DATA)) {
            File dir = new File(root, relativePath);
            dir.mkdirs();
            row.put(MediaStore.MediaColumns.DATA,
                    new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        }
        if (!values.containsKey(MediaStore.MediaColumns.OWNER_PACKAGE_NAME)) {
            row.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, getContext().getPackageName());
        }
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = db.insert("images", null, row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, select(uri, selection), selectionArgs);
    }

    /**
     * Deletes any row whoever owns it; from Android 10 the platform's provider refuses another
     * app's item with a RecoverableSecurityException until the user consents.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("images", select(uri, selection), selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * MediaStore.createDeleteRequest: the system's consent screen, as a PendingIntent in "result".
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("create_delete_request".equals(method)) {
            Intent consent = new Intent("android.provider.action.DELETE_REQUEST");
            result.putParcelable("result",
                    PendingIntent.getActivity(getContext(), 0, consent, PendingIntent.FLAG_IMMUTABLE));
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports image/jpeg, even for the PNGs the tests write, whereas the platform's
        // provider answers with the item's own MIME type.
        return "image/jpeg";
    }
}
