/*
 * Holds one greenDAO session over the app's notes.db SQLite database and exposes static helpers
 * that query, insert, update, delete and count entities. open must run once with a Context before
 * any helper is used, because each helper reaches daoSession through getInstance, and a null
 * session throws NullPointerException. The write helpers catch and log exceptions, so callers get
 * no failure signal. A per-folder cache of note counts is filled by refreshNoteCounts and read by
 * getNoteCount.
 */
package com.lorsavex.android.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorsavex.android.greendao.DaoMaster;
import com.lorsavex.android.greendao.DaoSession;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.model.BaseEntity;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.model.HistoryEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class DatabaseManager {

    /**
     * Created lazily in getInstance without locking; only open is synchronized.
     */
    private static DatabaseManager instance;

    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private SQLiteDatabase database;

    /**
     * Maps a folder's key to the number of notes whose folderId equals it. The values stay as they
     * are until refreshNoteCounts runs again.
     */
    private Map<Long, Long> noteCounts = new HashMap<>();

    public static final DatabaseManager getInstance() {
        if (null == instance) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * Only the first call opens the database; later calls see a non-null database and ignore their
     * Context.
     */
    public synchronized void open(Context context) {

        if (null == this.database) {
            this.database = new DatabaseHelper(context, "notes.db", null).getWritableDatabase();
            this.daoMaster = new DaoMaster(database);
            this.daoSession = daoMaster.newSession();
        }
    }

    /**
     * Runs one list query for folders and then one count query per folder, so 5 folders cost 6
     * queries. Entries for folders that no longer exist are not removed from the map.
     */
    public static void refreshNoteCounts() {
        QueryBuilder queryBuilder;
        List<FolderEntity> folders = DatabaseManager.query(FolderEntity.class).list();
        for (FolderEntity entity : folders) {
            queryBuilder = DatabaseManager.query(DocumentEntity.class).where(DocumentEntityDao
                    .Properties.folderId.eq(entity.getEntityId()));
            long entryCount = queryBuilder.buildCount().count();
            DatabaseManager.getInstance().noteCounts.put(entity.getEntityId(), entryCount);
        }
    }

    /**
     * Returns 0 when the folder has no cached entry, for example a folder created after the last
     * refresh.
     */
    public static Long getNoteCount(FolderEntity folderEntity) {
        Long cnt = DatabaseManager.getInstance().noteCounts
                .get(folderEntity.getEntityId());
        return null == cnt ? 0 : cnt;
    }

    /**
     * Returns a fresh builder with no conditions; callers add where clauses, ordering and count or
     * list calls.
     */
    public static QueryBuilder query(Class tClass) {
        return DatabaseManager.getInstance().daoSession.queryBuilder(tClass);
    }

    /**
     * Each entity gets its own try, so a failure on one is logged and the remaining entities are
     * still written. A row with the same key is replaced.
     */
    public static void insertOrReplaceEntities(BaseEntity... entities) {
        for (BaseEntity entity : entities) {
            try {
                DatabaseManager.getInstance().daoSession.insertOrReplace(entity);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * deleteInTx runs in a single transaction, so a failure leaves none of the listed rows
     * deleted.
     */
    public static void deleteHistories(List<HistoryEntity> entities) {
        try {
            DatabaseManager.getInstance().daoSession.getHistoryEntityDao().deleteInTx(entities);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void deleteNotes(List<DocumentEntity> entities) {
        try {
            DatabaseManager.getInstance().daoSession.getDocumentEntityDao().deleteInTx(entities);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Updates each row by its key, one at a time; an entity whose update throws is logged and
     * skipped.
     */
    public static void updateEntities(BaseEntity... entities) {
        for (BaseEntity entity : entities) {
            try {
                DatabaseManager.getInstance().daoSession.update(entity);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    public static void updateNotes(List<DocumentEntity> entities) {
        try {
            DatabaseManager.getInstance().daoSession.getDocumentEntityDao().updateInTx(entities);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void deleteEntities(BaseEntity... entities) {
        for (BaseEntity entity : entities) {
            try {
                DatabaseManager.getInstance().daoSession.delete(entity);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Counts every note across all folders with a fresh query and does not use the noteCounts
     * cache.
     */
    public static long countNotes() {
        return DatabaseManager.query(DocumentEntity.class).buildCount().count();
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private DatabaseManager() {

    }

    /**
     * Opens notes.db through greenDAO's open helper, which calls onUpgrade when the stored schema
     * version is older.
     */
    class DatabaseHelper extends DaoMaster.OpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion,
                              int newVersion) {
            try {
                // Carries the existing note rows over to the new schema
                MigrationHelper.getInstance().migrate(db, DocumentEntityDao.class);
            } catch (Exception e) {
                // A failed migration is logged and the upgrade still returns, so opening the
                // database continues.
                Logger.logError(e);
            }
        }
    }
}
