package com.lorsavex.android.listener;

import com.lorsavex.android.model.FolderEntity;

/**
 * Receives the folder events of the folder list. Every method does nothing here, so a listener
 * overrides only the events it needs.
 */
public abstract class ItemEventAdapter {

    /**
     * A folder was created.
     */
    public void onCreated(FolderEntity folder) {
    }

    /**
     * A folder's name or pinned flag was changed.
     */
    public void onUpdated(FolderEntity folder) {
    }

    /**
     * A folder's notes were cleared.
     */
    public void onCleared(FolderEntity folder) {
    }

    /**
     * A folder's switch was turned off.
     */
    public void onUnpinned(FolderEntity folder) {
    }

    /**
     * A folder was deleted.
     */
    public void onDeleted(FolderEntity folder) {
    }

    /**
     * A folder's switch was turned on.
     */
    public void onPinned(FolderEntity folder) {
    }
}
