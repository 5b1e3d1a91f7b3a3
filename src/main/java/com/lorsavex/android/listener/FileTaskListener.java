/*
 * Lets export code report back to its caller: a start, per-note progress, the created backup file
 * and the final entity. With 10 notes, progress ends at total 10, index 9.
 */
package com.lorsavex.android.listener;

import com.lorsavex.android.model.FileEntity;

import java.io.File;

/**
 * Callbacks of an export, all on the main thread.
 */
public interface FileTaskListener {

    void onStart();

    /**
     * Called after each note is written, with the number of notes and the zero-based index of
     * that note.
     */
    void onProgressChanged(int total, int index);

    /**
     * The backup file has been created and is about to be written.
     */
    void onFileReady(File file);

    /**
     * The export has ended; the entity has no path when there was nothing to export.
     */
    void onItemReady(FileEntity entity);
}
