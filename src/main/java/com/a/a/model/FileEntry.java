/*
 * The item type for the file list; it adds only a path constructor, so its behaviour is
 * java.io.File's.
 */
package com.a.a.model;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.io.File;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FileEntry extends File {

    public FileEntry(@NonNull String pathname) {
        super(pathname);
    }

}
