/*
 * Maps HistoryEntity objects to rows of a four-column SQLite table through greenDAO's AbstractDao:
 * the row id, a note id, a timestamp and text. bindValues writes them into slots 1 to 4 in column
 * order, and both readEntity methods read them back from offset. Properties ordinals, createTable,
 * bind slots and cursor offsets must therefore change together. An insert with a null id lets
 * SQLite choose the rowid, which updateKeyAfterInsert copies into the entity.
 */
package com.lorsavex.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lorsavex.android.model.HistoryEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY_ENTITY". Stores the fields of HistoryEntity's own full constructor, none
 * of the DocumentEntity ones.
 */
public class HistoryEntityDao extends AbstractDao<HistoryEntity, Long> {

    public static final String TABLENAME = "HISTORY_ENTITY";

    /**
     * documentId is the id of the note the entry belongs to; lastModify is
     * visitedAt.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property documentId = new Property(1, long.class, "documentId", false, "DOCUMENT_ID");
        public static final Property lastModify = new Property(2, long.class, "lastModify", false, "LAST_MODIFY");
        public static final Property content = new Property(3, String.class, "content", false, "CONTENT");
    }

    public HistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // DOCUMENT_ID is a plain INTEGER with no foreign-key constraint, so the database itself
        // does not tie a history row to an existing note. CONTENT is the only nullable column.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"HISTORY_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"DOCUMENT_ID\" INTEGER NOT NULL ," +
                "\"LAST_MODIFY\" INTEGER NOT NULL ," +
                "\"CONTENT\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_ENTITY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryEntity entity) {
        // Clearing first stops a reused statement from keeping the previous entity's id or content
        // when this entity's are null.
        stmt.clearBindings();
        Long id = entity.getEntityId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDocumentId());
        // LAST_MODIFY is written from getUpdatedAt and read back with setUpdatedAt.
        stmt.bindLong(3, entity.getUpdatedAt());
        if (entity.getContent() != null) {
            stmt.bindString(4, entity.getContent());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null, which hasKey reports as no key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public HistoryEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the full constructor in column order.
        return new HistoryEntity(readKey(cursor, offset),
                cursor.getLong(offset + 1),
                cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, HistoryEntity entity, int offset) {
        entity.setEntityId(readKey(cursor, offset));
        entity.setDocumentId(cursor.getLong(offset + 1));
        entity.setUpdatedAt(cursor.getLong(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(HistoryEntity entity, long rowId) {
        // Stores the rowid SQLite assigned, which is also the _id value.
        entity.setEntityId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HistoryEntity entity) {
        // Accepts a null entity, unlike hasKey, which dereferences it.
        return entity != null ? entity.getEntityId() : null;
    }

    @Override
    public boolean hasKey(HistoryEntity entity) {
        return entity.getEntityId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
