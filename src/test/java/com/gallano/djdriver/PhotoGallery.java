/*
 * A content provider registered under MediaStore.AUTHORITY answers image queries from a static
 * list of file paths. takePhoto registers it, writes a 40×30 JPEG under DCIM/Camera on external
 * storage and makes that file the only entry. query returns one row per path, filling DATA with
 * the path and every other requested column with the album name taken from the parent folder.
 */
package com.gallano.djdriver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's photo gallery (the "media" provider) for the app's photo picker: the photos a test
 * takes, in the album "Camera", as MediaStore answers for images (bucket name and file path).
 */
public class PhotoGallery extends ContentProvider {

    /**
     * Shared by takePhoto and query and guarded by its own lock; it is static, so it is the same
     * list whichever instance the framework created.
     */
    private static final List<String> photos = new ArrayList<String>();

    /** A JPEG taken with the camera, put in the gallery (which is set up again for each test). */
    static File takePhoto(String name) throws IOException {
        synchronized (photos) {
            Robolectric.setupContentProvider(PhotoGallery.class, MediaStore.AUTHORITY);
            File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
            dir.mkdirs();
            File f = new File(dir, name + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            try {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            // Clearing first leaves only the newest photo, so each call replaces the previous one.
            photos.clear();
            photos.add(f.getPath());
            return f;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        synchronized (photos) {
            for (String path : photos) {
                String album = new File(path).getParentFile().getName();
                // A selection argument, when given, is taken as an album name and other albums are
                // skipped; with none, every photo is returned.
                if (args != null && args.length > 0 && !args[0].equals(album)) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // DATA gets the full path and every other requested column gets the album
                    // name, so a query for the bucket name reads Camera.
                    row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? path : album;
                }
                c.addRow(row);
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
