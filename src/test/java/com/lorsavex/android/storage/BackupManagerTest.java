/*
 * Checks a backup's round trip. exportNotes writes a folder's notes to a file in the Documents
 * directory, one JSON note per line and newest first, and records that file as a FileEntity row.
 * importNotes reads such a file back into a new hidden folder named after the file. Both calls
 * return before their work ends, so each test polls with until on a Recorder field that a callback
 * sets. A second test checks that a line which is not a JSON note ends the import in onError and
 * reports no folder.
 */
package com.lorsavex.android.storage;

import static com.lorsavex.android.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.Gson;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.greendao.FileEntityDao;
import com.lorsavex.android.greendao.FolderEntityDao;
import com.lorsavex.android.listener.FileTaskListener;
import com.lorsavex.android.listener.ResultListener;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FileEntity;
import com.lorsavex.android.model.FolderEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Export of a folder to a backup file and import of such a file, as SettingsDataActivity starts
 * them, waiting for the callbacks that the background work posts to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    /** Records the callbacks that end an export or an import. */
    private static class Recorder implements FileTaskListener, ResultListener {
        /**
         * Each field stays null until its callback runs, and the tests poll these fields to learn
         * when an export or import has ended.
         */
        FileEntity item;
        FolderEntity folder;
        Exception error;

        public void onStart() {
        }

        public void onProgressChanged(int total, int index) {
        }

        public void onFileReady(File file) {
        }

        /**
         * An export ends here, and the entity's path names the written file.
         */
        public void onItemReady(FileEntity entity) {
            item = entity;
        }

        public void onImportStarted(File file) {
        }

        /**
         * An import ends here with the new folder.
         */
        public void onSuccess(FolderEntity folderEntity) {
            folder = folderEntity;
        }

        /**
         * Set when an import fails; the second test waits on this field instead of folder.
         */
        public void onError(Exception e) {
            error = e;
        }
    }

    /**
     * Returns one folder's notes, newest lastModify first, which is the order that both the
     * export's lines and the imported rows are checked against.
     */
    private static List<DocumentEntity> notesOf(long folderId) {
        return DatabaseManager.query(DocumentEntity.class)
                .where(DocumentEntityDao.Properties.folderId.eq(folderId))
                .orderDesc(DocumentEntityDao.Properties.lastModify)
                .list();
    }

    @Test
    public void exportWritesOneNoteALineAndImportReadsItIntoNewHiddenFolder() throws Exception {
        // The folder is built in memory and never inserted; only its notes are stored, under id
        // 4001.
        FolderEntity work = new FolderEntity(4001L);
        work.setName("Work");
        for (int i = 0; i < 2; i++) {
            DocumentEntity entity = new DocumentEntity();
            entity.setContent("line " + i);
            entity.setFolderId(4001L);
            entity.setUpdatedAt(1000L + i);
            DatabaseManager.insertOrReplaceEntities(entity);
        }

        Recorder export = new Recorder();
        BackupManager.exportNotes(work, export);
        // The file is read only after onItemReady has handed over its entity.
        until(() -> export.item != null);

        File file = new File(export.item.getPath());
        assertEquals(Environment.DIRECTORY_DOCUMENTS, file.getParentFile().getName());
        // The name must start with the folder's name and '&'; the rest of the name is not checked.
        assertTrue(file.getName().startsWith("Work&"));
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        // Each line parses on its own as a DocumentEntity, so the file holds one JSON object per
        // line, newest first.
        assertEquals("line 1", new Gson().fromJson(lines.get(0), DocumentEntity.class).getContent());
        assertEquals("line 0", new Gson().fromJson(lines.get(1), DocumentEntity.class).getContent());
        // The export also records the file in the FileEntity table under its exact path.
        assertNotNull(DatabaseManager.query(FileEntity.class)
                .where(FileEntityDao.Properties.path.eq(file.getPath())).unique());

        Recorder recovery = new Recorder();
        // A fresh Recorder is used, so the export's fields cannot end this wait early.
        BackupManager.importNotes(file, recovery);
        until(() -> recovery.folder != null);

        assertNull(recovery.error);
        FolderEntity stored = (FolderEntity) DatabaseManager.query(FolderEntity.class)
                .where(FolderEntityDao.Properties.id.eq(recovery.folder.getEntityId())).unique();
        // The new folder takes the whole file name, '&' part included, and starts hidden.
        assertEquals(file.getName(), stored.getName());
        assertTrue(stored.isHidden());
        List<DocumentEntity> imported = notesOf(stored.getEntityId());
        assertEquals(2, imported.size());
        assertEquals("line 1", imported.get(0).getContent());
        // The imported notes are new rows: the exported ones stay in their folder.
        List<DocumentEntity> originals = notesOf(4001L);
        assertEquals(2, originals.size());
        // The ids differ, so the import inserted new rows and did not overwrite the originals.
        assertNotEquals(originals.get(0).getEntityId(), imported.get(0).getEntityId());
    }

    @Test
    public void importOfLineThatIsNoNoteEndsInError() throws Exception {
        // The first line is a valid note and the second is plain text, so the failure comes from a
        // later line and not from an empty or unreadable file.
        File file = File.createTempFile("broken", ".db");
        Files.write(file.toPath(), List.of("{\"content\":\"fine\"}", "no note"));

        Recorder recovery = new Recorder();
        BackupManager.importNotes(file, recovery);
        until(() -> recovery.error != null);

        // No folder is reported once any line fails, even though the first line could be read.
        assertNull(recovery.folder);
    }
}
