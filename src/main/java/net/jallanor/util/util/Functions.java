/*
 * Wraps file, content-resolver and intent calls around the one Context given at construction.
 * Reading from a Uri, a path or an asset all goes through readAll, which drains a stream with copy
 * into memory; copyTemp uses the same copy to write a content Uri into the cache folder, so
 * path-based code can read it. Every failure is caught and turned into a return value: null, false
 * or the caught exception. Each method opens and closes its own streams, so calls need no order.
 */
package net.jallanor.util.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and intent helpers. Reads return null and writes return false (or the exception) on
 * failure instead of throwing.
 */
public class Functions {
    /**
     * Used for every resolver query, stream, cache folder and startActivity call below;
     * readTextFileFromAssets alone uses the context it is passed.
     */
    private Context mContext;

    public Functions(Context context) {
        mContext = context;
    }

    /**
     * The path of a file Uri, or the media store's DATA column of a content Uri; null when the
     * Uri has no real file behind it.
     */
    public String convertFromUriToFilePath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is asked for; try-with-resources closes the cursor on every exit,
        // and the query may hand back no cursor, which leaves path null.
        try (Cursor cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider lacks the column, and path then stays
                // null.
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
        }
        // Any exception from the provider is swallowed, so callers cannot tell a failed query from
        // a Uri without a file.
        return path;
    }

    /**
     * Copies the content of the Uri into a temporary file in the cache folder so it can be read
     * by path. Returns that path, or null when the copy fails.
     */
    public String copyTemp(Uri uri) {
        try {
            // Each call makes a new, uniquely named file starting with "temp" and, with a null
            // suffix, ending in ".tmp"; nothing here deletes it.
            File file = File.createTempFile("temp", null, mContext.getCacheDir());
            // The inner try closes both streams before the path is returned, so the copied bytes
            // are all written to the file by then.
            try (InputStream in = mContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return file.getPath();
        } catch (Exception e) {
            // When the copy fails after createTempFile, the file stays in the cache folder.
            return null;
        }
    }

    /**
     * Opens a picker for content of the given type; the answer comes back to the activity's
     * onActivityResult with requestCode.
     */
    public void startGallery(Activity activity, int requestCode, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE keeps the picker to Uris that openInputStream can read, which
        // readDataFile(Uri) and copyTemp need.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The whole content is held in memory; any exception, including one during the read, gives
     * null.
     */
    public byte[] readDataFile(Uri uri) {
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            return readAll(in);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] readDataFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the content behind the Uri ("wt" truncates it first). Returns null on success,
     * else the exception that stopped the write.
     */
    public Exception writeTextFileToSDCard(Uri uri, byte[] data) {
        // A failure during write is returned too, after the stream has been closed by the try.
        try (OutputStream out = mContext.getContentResolver().openOutputStream(uri, "wt")) {
            out.write(data);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    /**
     * Replaces the file at path with data. The folder must already exist.
     */
    public boolean writeTextFile(String path, byte[] data) {
        // FileOutputStream creates the file or truncates an existing one before writing.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the text as UTF-8.
     */
    public boolean writeTextFile(String path, String text) {
        try {
            // getBytes(String) declares a checked exception, so it sits in its own try; a null
            // text also ends here, as false.
            return writeTextFile(path, text.getBytes("UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The whole asset read as UTF-8 text, or null when it cannot be read.
     */
    public String readTextFileFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(readAll(in), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the url in another app. Throws ActivityNotFoundException when none can show it.
     */
    public void startUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
    }

    /**
     * The output buffer grows as needed, so the size of the stream need not be known first.
     */
    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Neither stream is closed here; the caller that opened them owns them.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        // read may fill less than the buffer, so only the first length bytes are written; -1 marks
        // the end of the stream.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
