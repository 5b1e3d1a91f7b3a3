/*
 * Callback interface that receives a File once it has been processed.
 */
package com.file.callback;

import java.io.File;

public interface FileProcessor {
    void onFileProcessed(File file);
}
