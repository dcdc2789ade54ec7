/*
 * Turns a Uri from a document picker or content provider into a file-system path string. Document
 * URIs are handled by provider authority: external-storage ids map onto the storage directory,
 * download ids become rows of the public downloads table, and media ids are looked up by _ID in
 * the matching MediaStore collection. Other content URIs are queried for their _data column, file
 * URIs give their own path, and every remaining case gives null.
 */
package dkui.hook;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

// description : Uri 转换为文件路径
public class UriPathResolver {


    /**
     * Returns the _data value of the first row, or null for a null cursor, no rows or no _data
     * column. The cursor is always closed.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the _data column is requested, since it is the one read back.
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // moveToFirst is false on an empty result, which falls through to the null return.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getPath(Context context, Uri uri) {
        // 检查 URI 是否为文档 URI
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // An authority not listed below leaves the switch and reaches the final null return.
            switch (uri.getAuthority().toLowerCase()) {
                case "com.android.externalstorage.documents": {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // For example, "primary:Pictures/bg.png" splits into "primary" and
                    // "Pictures/bg.png", giving the storage directory followed by
                    // /Pictures/bg.png.
                    String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    // Volumes other than primary break out and end in null.
                    break;
                }
                case "com.android.providers.downloads.documents": {
                    String id = DocumentsContract.getDocumentId(uri);
                    // A numeric document id becomes the row id under public_downloads. Other ids,
                    // such as "msf:12", give null.
                    Uri downloadsUri;
                    try {
                        downloadsUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    return queryDataColumn(context, downloadsUri, null, null);
                }
                case "com.android.providers.media.documents": {
                    // Ids look like "image:42": the type picks the collection and 42 is matched
                    // against _ID. An unlisted type gives null.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    final String type = split[0];
                    Uri contentUri = null;
                    switch (type) {
                        case "image":
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                        default:
                            return null;
                    }
                    String selection = MediaStore.Files.FileColumns._ID + "=?";
                    // For "image:42" the single selection argument is "42", matched against _ID.
                    String[] selectionArgs = new String[]{split[1]};
                    return queryDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For this authority the last path segment is returned as-is and no query is made.
            if (uri.getAuthority().equalsIgnoreCase("com.google.android.apps.photos.content")) {
                return uri.getLastPathSegment();
            } else {
                return queryDataColumn(context, uri, null, null);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // 返回 null 如果无法获取文件路径
        return null;
    }
}
