/*
 * Serializable holder of list display options: the folder shown, selection flags, page size,
 * layout and sort order.
 */
package com.lorsavex.android.application;

import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.util.PrefsHelper;

import java.io.Serializable;

public class ListSettings implements Serializable {
    private FolderEntity folder;
    private boolean multiSelect;
    private boolean checkable;
    private int pageSize = 10;
    private int layout = 0;
    private int sortOrder;


    public ListSettings() {
        // Replaces the field initializer's 0 with the stored layout, since field initializers run
        // before this body.
        this.layout = PrefsHelper.getInt("key_layout");
    }

    public ListSettings(FolderEntity folder) {
        // Chains to the no-argument constructor so the stored layout is read here too.
        this();
        this.folder = folder;
    }

    public void setFolder(FolderEntity folder) {
        this.folder = folder;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * checkable has no setter, so it stays false.
     */
    public boolean isCheckable() {
        return checkable;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public FolderEntity getFolder() {
        return folder;
    }

    public int getLayout() {
        return layout;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getPageSize() {
        return pageSize;
    }
}
