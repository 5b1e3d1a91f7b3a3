/*
 * Writes the five system folders and, when no notes exist, one guide note. Each folder gets a
 * fixed id counting down from Long.MAX_VALUE, so every call addresses the same rows, with names
 * read afresh from string resources; BaseApplication calls it at startup and after a locale
 * change.
 */
package com.lorsavex.android.application;

import android.content.Context;

import com.lorsavex.android.R;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.util.PrefsHelper;

public class DefaultData {

    public static void populate(Context context) {
        try {
            // system notes
            FolderEntity folder = new FolderEntity(Long.MAX_VALUE);
            folder.setPinned(true);
            folder.setName(context.getString(R.string.notes));
            DatabaseManager.insertOrReplaceEntities(folder);

            // trash
            FolderEntity trash = new FolderEntity(Long.MAX_VALUE - 1);
            trash.setName(context.getString(R.string.trash));
            DatabaseManager.insertOrReplaceEntities(trash);

            // favorites
            FolderEntity favorites = new FolderEntity(Long.MAX_VALUE - 2);
            favorites.setPinned(PrefsHelper.getBoolean("key_favorites", false));
            favorites.setName(context.getString(R.string.favorites));
            DatabaseManager.insertOrReplaceEntities(favorites);

            // clipboard
            FolderEntity clipboard = new FolderEntity(Long.MAX_VALUE - 3);
            clipboard.setPinned(PrefsHelper.getBoolean("key_clipboard", false));
            clipboard.setName(context.getString(R.string.clipboard));
            DatabaseManager.insertOrReplaceEntities(clipboard);

            // conversation
            FolderEntity conversation = new FolderEntity(Long.MAX_VALUE - 4);
            conversation.setPinned(PrefsHelper.getBoolean("key_conversation", false));
            conversation.setName(context.getString(R.string.conversation_note));
            DatabaseManager.insertOrReplaceEntities(conversation);

        } catch (Exception e) {
            // Any exception skips the remaining folders, but the guide-note check below still
            // runs.
            Logger.log(e);
        }
        if (DatabaseManager.countNotes() == 0L){
            DocumentEntity entity = new DocumentEntity();
            entity.setContent(context.getString(R.string.guide_language));
            DatabaseManager.insertOrReplaceEntities(entity);
        }
    }
}
