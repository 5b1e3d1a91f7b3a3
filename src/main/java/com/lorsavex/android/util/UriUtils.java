/*
 * Turns a Uri into a java.io.File according to its scheme, and returns null instead of throwing
 * when anything fails.
 */
package com.lorsavex.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorsavex.android.log.Logger;

import java.io.File;
import java.net.URI;

public class UriUtils {

    public static File getFileFromUri(Context context, Uri uri) {
        File file = null;
        try {
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = null;
                try {
                    // A content URI is resolved by asking the provider for the MediaStore DATA
                    // column and taking the first row's path. A null cursor or a missing column
                    // throws into the catch and leaves file null.
                    cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        file = new File(path);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }
            } else if ("file".equals(uri.getScheme())) {
                // File(URI) accepts only absolute hierarchical file URIs; any other URI throws,
                // and the outer catch returns null.
                file = new File(new URI(uri.toString()));
            } else {
                // Any other scheme, or no scheme at all, treats the whole Uri string as a path.
                file = new File(uri.toString());
            }
        } catch (Exception e) {
            Logger.logError(e);
            file = null;
        }
        return file;
    }
}
