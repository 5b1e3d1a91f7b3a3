/*
 * Backs up notes to a text file holding one JSON-serialized DocumentEntity per line, and restores
 * such a file. exportNotes queries notes, either all of them or one folder's, newest lastModify
 * first. It appends each note through FileUtils.appendToFile to a file named by createBackupFile,
 * then records that file as a FileEntity. importNotes reads a file line by line into a new hidden
 * folder. Both methods do their work on a TaskRunner background thread and post listener callbacks
 * to the main thread, and both use the platform default charset, so reading decodes bytes the same
 * way writing encoded them.
 */
package com.lorsavex.android.storage;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.listener.FileTaskListener;
import com.lorsavex.android.listener.ResultListener;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FileEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.time.DateFormatter;
import com.lorsavex.android.util.IoUtils;
import com.lorsavex.android.util.LineSeparators;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Has no fields; each call builds its own Gson, query and file handles, so concurrent calls share
 * nothing here beyond the database.
 */
public class BackupManager {

    /**
     * Returns at once. On the main thread the listener gets onImportStarted, then either onSuccess
     * with the new folder or onError. A null listener lets the import run without notifications.
     * The file must hold one serialized DocumentEntity per line, which is the format exportNotes
     * writes.
     */
    public static void importNotes(final File file, final ResultListener listener) {
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Posted before the file is opened, so onImportStarted arrives even when opening
                // the file fails and onError follows.
                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onImportStarted(file);
                        }
                    }
                });

                FileInputStream fis = null;
                BufferedReader reader = null;
                Exception exception = null;

                Gson gson = new Gson();

                try {
                    // Imported notes go into a new hidden folder named after the backup file
                    FolderEntity folderEntity = new FolderEntity(System.currentTimeMillis());
                    // The full file name, extension included, becomes the folder's name.
                    folderEntity.setName(file.getName());
                    folderEntity.setHidden(true);

                    // The folder is stored before any note because greenDAO's insertOrReplace
                    // writes the generated key back into the entity, and every imported note takes
                    // that key as its folderId. If a later step throws, this folder and any notes
                    // already inserted stay in the database.
                    DatabaseManager.insertOrReplaceEntities(folderEntity);

                    DocumentEntity documentEntity;

                    fis = new FileInputStream(file);
                    reader = new BufferedReader(new InputStreamReader(fis, Charset.defaultCharset()));

                    String line;

                    // Each line is parsed on its own. A malformed line makes Gson throw, and a
                    // blank line parses to null, so setEntityId throws. Either way the loop stops
                    // and control goes to the catch, which reports onError.
                    while ((line = reader.readLine()) != null) {
                        documentEntity = gson.fromJson(line, DocumentEntity.class);
                        // Clearing the key lets the database assign a fresh one, so an imported
                        // note is added as a new row rather than replacing the row that carries
                        // the key it had when it was exported.
                        documentEntity.setEntityId(null);
                        documentEntity.setFolderId(folderEntity.getEntityId());
                        DatabaseManager.insertOrReplaceEntities(documentEntity);
                    }

                    // Errors from single inserts are logged inside insertOrReplaceEntities and do
                    // not stop the loop, so this is reached once every line has parsed.
                    TaskRunner.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(folderEntity);
                            }
                        }
                    });

                } catch (Exception e) {
                    exception = e;
                    Logger.logError(exception);
                } finally {
                    IoUtils.closeQuietly(fis);
                    IoUtils.closeQuietly(reader);
                }

                // The caught exception is copied into a final local because the anonymous Runnable
                // can only capture effectively final variables, and exception is assigned twice.
                final Exception ex = exception;

                if (ex != null) {
                    TaskRunner.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(ex);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Returns at once. Callbacks arrive on the main thread in this order: onStart, then
     * onItemReady with an empty FileEntity when there are no notes. Otherwise the order is
     * onFileReady, one onProgressChanged per note, and onItemReady with the stored FileEntity.
     */
    public static void exportNotes(final FolderEntity folderEntity, final FileTaskListener listener) {
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {

                if (listener != null) {
                    TaskRunner.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart();
                        }
                    });
                }

                QueryBuilder builder;
                // A folder key of 0 selects every note regardless of folder; any other key limits
                // the export to that folder's notes.
                if (0 == folderEntity.getEntityId()) {
                    builder = DatabaseManager.query(DocumentEntity.class);
                } else {
                    builder = DatabaseManager.query(DocumentEntity.class)
                            .where(DocumentEntityDao.Properties.folderId
                                    .eq(folderEntity.getEntityId()));
                }

                final QueryBuilder queryBuilder = builder.orderDesc(DocumentEntityDao
                        .Properties.lastModify);

                // The lazy, uncached list keeps a database cursor open and builds each entity when
                // it is read, so memory does not grow with the note count. The list is closed on
                // both the empty path and the normal path.
                final LazyList<DocumentEntity> list = queryBuilder.listLazyUncached();

                if (list.isEmpty()) {

                    list.close();

                    if (listener != null) {
                        TaskRunner.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // With no notes, no file is created, and the FileEntity passed on
                                // has no path and is not stored.
                                listener.onItemReady(new FileEntity(System.currentTimeMillis()));
                            }
                        });
                    }

                    return;
                }

                final File file = createBackupFile(folderEntity.getName());

                if (listener != null) {
                    TaskRunner.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFileReady(file);
                        }
                    });
                }

                final Gson gson = new Gson();

                // Each note is written and reported in turn. For example, with 3 notes the
                // listener gets onProgressChanged(3, 0), then (3, 1), then (3, 2), because the
                // index is zero-based.
                for (int i = 0; i < list.size(); i++) {

                    DocumentEntity documentEntity = list.get(i);

                    try {
                        // The trailing separator keeps one object per line, which importNotes
                        // relies on when it reads with readLine. appendToFile opens and closes the
                        // file for each note and handles its own I/O errors; this catch covers
                        // serialization failures, so one bad note does not stop the rest.
                        FileUtils.appendToFile(file, gson.toJson(documentEntity) +
                                LineSeparators.lineSeparator);

                        if (listener != null) {
                            // The loop counter is copied into a final local so the posted Runnable
                            // reports the index this note had.
                            final int index = i;
                            TaskRunner.postOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgressChanged(list.size(), index);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }

                list.close();

                // The file's path is recorded in the database even if some notes were skipped
                // above.
                final FileEntity fileEntity = new FileEntity(System.currentTimeMillis());
                fileEntity.setPath(file.getPath());
                DatabaseManager.insertOrReplaceEntities(fileEntity);

                if (listener != null) {
                    TaskRunner.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemReady(fileEntity);
                        }
                    });
                }

            }
        });
    }

    /**
     * Builds a name of the form tag, then "&", then the current time in the pattern
     * yyyy_MM_dd_HH_mm_ss, then ".db", inside the Documents storage directory. Returns null only
     * if an exception is thrown while building the file.
     */
    public static File createBackupFile(String tag) {

        StringBuilder fileName = new StringBuilder();
        // A null or empty tag leaves out both the tag and the "&" separator.
        if (!TextUtils.isEmpty(tag)) {
            fileName.append(tag).append("&");
        }
        fileName.append(DateFormatter.formatDateWithPattern(System.currentTimeMillis(),
                "yyyy_MM_dd_HH_mm_ss"));
        fileName.append(".db");
        File file = null;
        try {
            file = new File(FileUtils.getStorageDir(Environment.DIRECTORY_DOCUMENTS), fileName.toString());
            // A file of the same name, created within the same second, is deleted because
            // exportNotes only appends; without this step, new notes would follow the old
            // contents.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return file;
    }

}
