/*
 * Reports an import's start, the folder that received its notes, or the exception that stopped it.
 */
package com.lorsavex.android.listener;

import com.lorsavex.android.model.FolderEntity;

import java.io.File;

/**
 * Callbacks of an import, all on the main thread.
 */
public interface ResultListener {

    /**
     * The import of the file has started.
     */
    void onImportStarted(File file);

    /**
     * All notes have been read into the given folder.
     */
    void onSuccess(FolderEntity folderEntity);

    void onError(Exception e);
}
