/*
 * Maps DocumentEntity objects to rows of an eleven-column SQLite table through greenDAO's
 * AbstractDao. bindValues writes an entity into statement slots 1 to 11 in column order, and both
 * readEntity methods read the same columns back from a cursor starting at offset. The Properties
 * ordinals, the CREATE TABLE column order, the bind slots and the cursor offsets must therefore
 * change together. createTable and dropTable are static, so MigrationHelper can call them by
 * reflection without a DAO instance. After an insert, updateKeyAfterInsert writes the new row id
 * back into the entity.
 */
package com.lorsavex.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lorsavex.android.model.DocumentEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOCUMENT_ENTITY". Stores the fields of the full constructor; folder, priority
 * and starred are not stored.
 */
public class DocumentEntityDao extends AbstractDao<DocumentEntity, Long> {

    public static final String TABLENAME = "DOCUMENT_ENTITY";

    /**
     * folderId is the folder the note belongs to; lastModify is its updatedAt.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal. It is the cursor offset added in readEntity
         * and one less than the bind slot in bindValues.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property folderId = new Property(1, long.class, "folderId", false, "FOLDER_ID");
        public static final Property createdAt = new Property(2, long.class, "createdAt", false, "CREATED_AT");
        public static final Property lastModify = new Property(3, long.class, "lastModify", false, "LAST_MODIFY");
        public static final Property type = new Property(4, int.class, "type", false, "TYPE");
        public static final Property status = new Property(5, int.class, "status", false, "STATUS");
        public static final Property version = new Property(6, int.class, "version", false, "VERSION");
        public static final Property length = new Property(7, int.class, "length", false, "LENGTH");
        public static final Property title = new Property(8, String.class, "title", false, "TITLE");
        public static final Property content = new Property(9, String.class, "content", false, "CONTENT");
        public static final Property remark = new Property(10, String.class, "remark", false, "REMARK");
    }

    public DocumentEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns one when it is
     * inserted as NULL. MigrationHelper calls this with ifNotExists false right after dropping the
     * table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"DOCUMENT_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"FOLDER_ID\" INTEGER NOT NULL ," +
                "\"CREATED_AT\" INTEGER NOT NULL ," +
                "\"LAST_MODIFY\" INTEGER NOT NULL ," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"STATUS\" INTEGER NOT NULL ," +
                "\"VERSION\" INTEGER NOT NULL ," +
                "\"LENGTH\" INTEGER NOT NULL ," +
                "\"TITLE\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"REMARK\" TEXT);");
    }

    /**
     * With ifExists false, dropping a missing table makes execSQL fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOCUMENT_ENTITY\"");
    }

    /**
     * A null id is left unbound, so an insert gets a new row id.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DocumentEntity entity) {
        // The statement is reused, so without clearing, a slot left unbound below (a null id or
        // null text) would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getEntityId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFolderId());
        stmt.bindLong(3, entity.getCreatedAt());
        // LAST_MODIFY is filled from getUpdatedAt; each slot is the Property ordinal plus one.
        stmt.bindLong(4, entity.getUpdatedAt());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getVersion());
        stmt.bindLong(8, entity.getLength());
        // A null title leaves slot 9 cleared, so TITLE is stored as NULL; content and remark work
        // the same way.
        if (entity.getTitle() != null) {
            stmt.bindString(9, entity.getTitle());
        }
        if (entity.getContent() != null) {
            stmt.bindString(10, entity.getContent());
        }
        if (entity.getRemark() != null) {
            stmt.bindString(11, entity.getRemark());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DocumentEntity entity) {
        // Wraps the platform statement so both overloads share one binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than a number, matching the null test in hasKey.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public DocumentEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the full constructor, which takes them in column order. Text columns
        // are checked with isNull so a NULL comes back as null.
        return new DocumentEntity(readKey(cursor, offset),
                cursor.getLong(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /**
     * setContent also sets length and updatedAt, so both are read after it.
     */
    @Override
    public void readEntity(Cursor cursor, DocumentEntity entity, int offset) {
        entity.setEntityId(readKey(cursor, offset));
        entity.setFolderId(cursor.getLong(offset + 1));
        entity.setCreatedAt(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setVersion(cursor.getInt(offset + 6));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRemark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Moving setLength or setUpdatedAt above setContent would let setContent replace the
        // stored values with its own.
        entity.setLength(cursor.getInt(offset + 7));
        entity.setUpdatedAt(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(DocumentEntity entity, long rowId) {
        // rowId is SQLite's new rowid, the same value as _id because that column is INTEGER
        // PRIMARY KEY; afterwards hasKey is true.
        entity.setEntityId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DocumentEntity entity) {
        // Accepts a null entity, unlike hasKey, which dereferences it.
        return entity != null ? entity.getEntityId() : null;
    }

    @Override
    public boolean hasKey(DocumentEntity entity) {
        return entity.getEntityId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
