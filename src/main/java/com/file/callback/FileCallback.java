/*
 * Callback interface that hands a selected File to its implementer.
 */
package com.file.callback;

import java.io.File;

public interface FileCallback {
    void onFileSelected(File file);
}
