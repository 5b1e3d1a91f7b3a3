/*
 * Exercises DatabaseManager through the same query builders the screens use: seeding the built-in
 * data, paging and counting a folder's notes, reading a note's history, and upgrading an old notes
 * table. Rows go in through insertOrReplaceEntities and come back through greenDAO queries ordered
 * by lastModify, which the tests fill through setUpdatedAt. Because the database outlasts each
 * test, every test uses its own folder and note ids, and the first test empties the tables before
 * it seeds them. The upgrade test works on a separate in-memory SQLite database.
 */
package com.lorsavex.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorsavex.android.R;
import com.lorsavex.android.application.DefaultData;
import com.lorsavex.android.application.ListSettings;
import com.lorsavex.android.greendao.DaoMaster;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.greendao.FolderEntityDao;
import com.lorsavex.android.greendao.HistoryEntityDao;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.model.HistoryEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The database as the app uses it: the built-in data, a folder's note list and a note's history,
 * read with the queries that NoteFragment and HistoryFragment run, and the schema upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * The Robolectric application supplies the resource strings, the context for populate and the
     * context for the database helper.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** The page size of the lists' settings. */
    private final int size = new ListSettings().getPageSize();

    /**
     * Returns the stored entity so that a test can change it and update that same row later.
     */
    private static DocumentEntity note(long folderId, String content, long updatedAt) {
        DocumentEntity entity = new DocumentEntity();
        entity.setContent(content);
        entity.setFolderId(folderId);
        entity.setUpdatedAt(updatedAt);
        DatabaseManager.insertOrReplaceEntities(entity);
        return entity;
    }

    /** NoteFragment.loadPage's query. */
    private List<String> page(long folderId, int page) {
        // Offset is page times size and limit is size, so page 1 starts at row 10 of the folder's
        // sorted notes; the query sorts before it skips.
        List<DocumentEntity> list = DatabaseManager.query(DocumentEntity.class)
                .where(DocumentEntityDao.Properties.folderId.eq(folderId))
                .offset(page * size)
                .limit(size)
                .orderDesc(DocumentEntityDao.Properties.lastModify)
                .list();
        List<String> contents = new ArrayList<>();
        for (DocumentEntity entity : list) {
            contents.add(entity.getContent());
        }
        return contents;
    }

    /** NoteFragment.loadCount's query. */
    private static long count(long folderId) {
        // Counts with a SQL count query instead of loading the rows.
        return DatabaseManager.query(DocumentEntity.class)
                .where(DocumentEntityDao.Properties.folderId.eq(folderId))
                .buildCount().count();
    }

    /**
     * Serializes every folder and every note in id order into one string, so comparing two calls
     * compares the full content of both tables.
     */
    private static String dump() {
        Gson gson = new Gson();
        return gson.toJson(DatabaseManager.query(FolderEntity.class)
                .orderAsc(FolderEntityDao.Properties.id).list())
                + gson.toJson(DatabaseManager.query(DocumentEntity.class)
                .orderAsc(DocumentEntityDao.Properties.id).list());
    }

    @Test
    public void firstStartMakesBuiltInFoldersAndGuideOnceAndSecondRunKeepsRows() {
        // An empty database, as at a first start: the database outlives each test's application.
        DatabaseManager.deleteNotes(DatabaseManager.query(DocumentEntity.class).list());
        // The built-in folders are deleted too, so populate has to recreate all of them.
        List<FolderEntity> all = DatabaseManager.query(FolderEntity.class).list();
        DatabaseManager.deleteEntities(all.toArray(new FolderEntity[0]));

        DefaultData.populate(context);
        String[] names = {context.getString(R.string.notes), context.getString(R.string.trash),
                context.getString(R.string.favorites), context.getString(R.string.clipboard),
                context.getString(R.string.conversation_note)};
        assertEquals(names.length, DatabaseManager.query(FolderEntity.class).list().size());
        for (int i = 0; i < names.length; i++) {
            // Built-in ids count down from Long.MAX_VALUE in the order of names: Notes is
            // MAX_VALUE, Trash is MAX_VALUE - 1, and so on. Only Notes is pinned, and none of them
            // is hidden.
            FolderEntity folder = (FolderEntity) DatabaseManager.query(FolderEntity.class)
                    .where(FolderEntityDao.Properties.id.eq(Long.MAX_VALUE - i)).unique();
            assertEquals(names[i], folder.getName());
            assertEquals(i == 0, folder.isPinned());
            assertFalse(folder.isHidden());
        }
        List<DocumentEntity> notes = DatabaseManager.query(DocumentEntity.class).list();
        assertEquals(1, notes.size());
        assertEquals(context.getString(R.string.guide_language), notes.get(0).getContent());
        // The guide note sits in the Notes folder, id Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, notes.get(0).getFolderId());

        String before = dump();
        // A second populate on seeded data must change no row, so it neither duplicates nor
        // rewrites the built-in data.
        DefaultData.populate(context);
        assertEquals(before, dump());
    }

    @Test
    public void folderListsItsNotesNewestFirstTenToAPageWithCount() {
        // Folder ids 3001 and 3002 keep this test's rows apart from those of other tests.
        long folderId = 3001L;
        List<DocumentEntity> notes = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            notes.add(note(folderId, "n" + i, 5000L + i));
        }
        // A note in another folder with the newest time of all checks that the folder filter
        // holds.
        note(3002L, "elsewhere", 9000L);

        // The times run from 5000 to 5011, so with ten notes to a page, page 0 holds n11 down to
        // n2 and page 1 holds n1 and n0.
        assertEquals(List.of("n11", "n10", "n9", "n8", "n7", "n6", "n5", "n4", "n3", "n2"),
                page(folderId, 0));
        assertEquals(List.of("n1", "n0"), page(folderId, 1));
        assertEquals(12, count(folderId));

        // Moved as NoteFragment.moveDocuments does, and trashed as deleteDocument does.
        DocumentEntity moved = notes.get(11);
        moved.setFolderId(3002L);
        moved.setUpdatedAt(9500L);
        DocumentEntity trashed = notes.get(5);
        // Long.MAX_VALUE - 1 is the Trash folder's id, as the first test shows.
        trashed.setFolderId(Long.MAX_VALUE - 1);
        trashed.setUpdatedAt(9600L);
        // One call updates both rows; the new times do not matter to folder 3001 because both
        // notes leave it.
        DatabaseManager.updateEntities(moved, trashed);

        // With n11 and n5 gone, ten notes remain and fill page 0 exactly, so page 1 is empty.
        assertEquals(List.of("n10", "n9", "n8", "n7", "n6", "n4", "n3", "n2", "n1", "n0"),
                page(folderId, 0));
        assertTrue(page(folderId, 1).isEmpty());
        assertEquals(10, count(folderId));
        // In folder 3002, n11 at time 9500 is newer than "elsewhere" at 9000.
        assertEquals(List.of("n11", "elsewhere"), page(3002L, 0));
    }

    @Test
    public void historyEntriesComeBackForTheirOwnNoteNewestFirst() {
        // Each pair is a note id and a time. Note 3008's entry has the newest time of all, so it
        // would come first if the documentId filter failed.
        long[][] entries = {{3007L, 100L}, {3008L, 300L}, {3007L, 200L}};
        for (long[] e : entries) {
            // As EditActivity stores an entry.
            HistoryEntity history = new HistoryEntity();
            history.setDocumentId(e[0]);
            history.setContent(e[0] + "@" + e[1]);
            history.setUpdatedAt(e[1]);
            DatabaseManager.insertOrReplaceEntities(history);
        }

        // HistoryFragment.loadPage's and loadCount's queries.
        List<HistoryEntity> list = DatabaseManager.query(HistoryEntity.class)
                .where(HistoryEntityDao.Properties.documentId.eq(3007L))
                .offset(0)
                .limit(size)
                .orderDesc(HistoryEntityDao.Properties.lastModify)
                .list();
        // Only the two entries of note 3007 come back, with time 200 before 100.
        assertEquals(2, list.size());
        assertEquals("3007@200", list.get(0).getContent());
        assertEquals(200L, list.get(0).getUpdatedAt());
        assertEquals("3007@100", list.get(1).getContent());
        assertEquals(2, DatabaseManager.query(HistoryEntity.class)
                .where(HistoryEntityDao.Properties.documentId.eq(3007L)).buildCount().count());
    }

    @Test
    public void upgradeKeepsNoteRows() {
        // A notes table of an older form: fewer columns, and one the new schema drops.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The table has no length or remark column and has an extra OLD column, so the upgrade
        // must carry its rows across changed columns.
        db.execSQL("CREATE TABLE \"DOCUMENT_ENTITY\" (\"_id\" INTEGER PRIMARY KEY,"
                + " \"FOLDER_ID\" INTEGER NOT NULL, \"LAST_MODIFY\" INTEGER NOT NULL,"
                + " \"CONTENT\" TEXT, \"OLD\" TEXT)");
        db.execSQL("INSERT INTO DOCUMENT_ENTITY (_id, FOLDER_ID, LAST_MODIFY, CONTENT, OLD)"
                + " VALUES (?, ?, ?, ?, ?)", new Object[]{7L, 5L, 99L, "kept", "x"});

        // DatabaseHelper is an inner class, so it is built through the instance that getInstance
        // returns. onUpgrade is then called from version 0 to 1 on this database only.
        DatabaseManager.getInstance().new DatabaseHelper(context, null, null).onUpgrade(db, 0, 1);

        // A DaoMaster over the same database reads the upgraded table through the current DAO.
        List<DocumentEntity> notes = new DaoMaster(db).newSession().getDocumentEntityDao().loadAll();
        db.close();
        assertEquals(1, notes.size());
        DocumentEntity note = notes.get(0);
        assertEquals(Long.valueOf(7L), note.getEntityId());
        assertEquals(5L, note.getFolderId());
        assertEquals(99L, note.getUpdatedAt());
        assertEquals("kept", note.getContent());
        // The columns the old table lacked come back as 0 and null, while id, folder, time and
        // content keep their values.
        assertEquals(0, note.getLength());
        assertNull(note.getRemark());
    }
}
