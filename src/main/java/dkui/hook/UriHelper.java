/*
 * Provides two static helpers. toUri turns a stored path into a file Uri, but only when the path
 * is an existing regular file. loadDrawable opens any Uri through the ContentResolver and decodes
 * it; any failure is logged through DkuiUtils and answered with null.
 */
package dkui.hook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Turns the stored settings values into something to show.
 */
public class UriHelper {

    /**
     * The file Uri of a stored file path, or null when no such file exists.
     */
    public static Uri toUri(Context context, String path) {
        File file = new File(path);
        // Directories and missing paths give null; the context argument is not used.
        return file.isFile() ? Uri.fromFile(file) : null;
    }

    /**
     * Reads an android.resource, file or content Uri through the ContentResolver. Null when it can't be read or
     * decoded.
     */
    public static Drawable loadDrawable(Context context, Uri uri) {
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return Drawable.createFromStream(in, uri.toString());
        } catch (Exception e) {
            DkuiUtils.log("loadDrawable failed for " + uri + ": " + e);
            return null;
        }
    }
}
