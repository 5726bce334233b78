/*
 * Serves files to tests as content Uris, the way a file picker or the gallery returns them. add
 * writes the bytes into a new directory under the JVM temp directory, registers this provider
 * under AUTHORITY and returns a Uri whose path is that file's absolute path. Every provider method
 * maps a Uri back to its File through uri.getPath(). query answers only the display name, getType
 * chooses by extension, openFile opens the bytes read-only, and insert, update and delete change
 * nothing.
 */
package com.dalviren.eot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What a file picker or the gallery hands back: a content Uri with a display name, a type and the
 * bytes, served by this provider.
 */
public class PickedFiles extends ContentProvider {

    private static final String AUTHORITY = "com.dalviren.eot.test.files";

    public static Uri add(String name, byte[] content) throws IOException {
        // Registers this provider with Robolectric's content resolver under AUTHORITY before the
        // Uri is returned, so resolving it reaches this class.
        Robolectric.setupContentProvider(PickedFiles.class, AUTHORITY);
        // Each call gets its own directory, named by nanoTime, so two picked files with the same
        // name do not overwrite each other.
        File dir = new File(System.getProperty("java.io.tmpdir"), "picked-" + System.nanoTime());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(content);
        }
        // The name is encoded, so a name with a space like "Q1 Report.pdf" stays one path segment.
        // file() reads uri.getPath(), which decodes it again, giving back the exact file written
        // above.
        return Uri.parse("content://" + AUTHORITY + dir.getAbsolutePath() + "/" + Uri.encode(name));
    }

    private static File file(Uri uri) {
        return new File(uri.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{file(uri).getName()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only a path ending in .png is an image. Any other path, such as minutes.txt, is reported
        // as text/plain.
        return uri.getPath().endsWith(".png") ? "image/png" : "text/plain";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
