/*
 * Maps FileEntity objects, with their size, type, status and path, to rows of a five-column SQLite
 * table through greenDAO's AbstractDao. bindValues fills slots 1 to 5 in column order, and both
 * readEntity methods read the same columns back from offset. Properties ordinals, createTable,
 * bind slots and cursor offsets must therefore change together. An insert with a null id lets
 * SQLite choose the rowid, which updateKeyAfterInsert copies into the entity.
 */
package com.lorsavex.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lorsavex.android.model.FileEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_ENTITY", the backup files.
 */
public class FileEntityDao extends AbstractDao<FileEntity, Long> {

    public static final String TABLENAME = "FILE_ENTITY";

    public static class Properties {
        /**
         * Ordinals are the cursor offsets from the row's start and one below the bind slots; only
         * PATH may be NULL.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property size = new Property(1, long.class, "size", false, "SIZE");
        public static final Property type = new Property(2, int.class, "type", false, "TYPE");
        public static final Property status = new Property(3, int.class, "status", false, "STATUS");
        public static final Property path = new Property(4, String.class, "path", false, "PATH");
    }

    public FileEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FILE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"SIZE\" INTEGER NOT NULL ," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"STATUS\" INTEGER NOT NULL ," +
                "\"PATH\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_ENTITY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileEntity entity) {
        // Clearing first keeps a reused statement from carrying over the previous entity's id or
        // path when this entity's are null.
        stmt.clearBindings();
        Long id = entity.getEntityId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSize());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getStatus());
        // A null path leaves slot 5 unbound, so PATH is stored as NULL.
        if (entity.getPath() != null) {
            stmt.bindString(5, entity.getPath());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null, which hasKey reports as no key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public FileEntity readEntity(Cursor cursor, int offset) {
        return new FileEntity(readKey(cursor, offset),
                cursor.getLong(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, FileEntity entity, int offset) {
        // Overwrites every field of an existing entity from the row, reading the same offsets as
        // the constructor path.
        entity.setEntityId(readKey(cursor, offset));
        entity.setSize(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(FileEntity entity, long rowId) {
        // Stores the rowid SQLite assigned, which is also the _id value.
        entity.setEntityId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileEntity entity) {
        // Accepts a null entity, unlike hasKey, which dereferences it.
        return entity != null ? entity.getEntityId() : null;
    }

    @Override
    public boolean hasKey(FileEntity entity) {
        return entity.getEntityId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
