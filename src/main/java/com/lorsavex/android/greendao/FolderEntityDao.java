/*
 * Maps FolderEntity objects to rows of a seven-column SQLite table through greenDAO's AbstractDao.
 * bindValues writes the entity in column order, storing the two flags as 1 or 0, and both
 * readEntity methods read the row back from offset. Properties ordinals, createTable, bind slots
 * and cursor offsets must therefore change together. The DAO's own key is the row id, kept apart
 * from the getKey value written to ORDER.
 */
package com.lorsavex.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lorsavex.android.model.FolderEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FOLDER_ENTITY". Stores the fields of the full constructor; priority is not
 * stored.
 */
public class FolderEntityDao extends AbstractDao<FolderEntity, Long> {

    public static final String TABLENAME = "FOLDER_ENTITY";

    /**
     * order is the folder's key; deletable is its hidden flag, set on folders the user or an
     * import creates.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * ORDER is an SQL keyword, which is why the column name is double-quoted in createTable
         * and in MigrationHelper's copy statements.
         */
        public static final Property order = new Property(1, long.class, "order", false, "ORDER");
        public static final Property count = new Property(2, int.class, "count", false, "COUNT");
        public static final Property name = new Property(3, String.class, "name", false, "NAME");
        public static final Property description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public static final Property pinned = new Property(5, boolean.class, "pinned", false, "PINNED");
        public static final Property deletable = new Property(6, boolean.class, "deletable", false, "DELETABLE");
    }

    public FolderEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // NAME and DESCRIPTION are the only nullable columns; the booleans live in NOT NULL
        // INTEGER columns.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FOLDER_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"ORDER\" INTEGER NOT NULL ," +
                "\"COUNT\" INTEGER NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"DESCRIPTION\" TEXT," +
                "\"PINNED\" INTEGER NOT NULL ," +
                "\"DELETABLE\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLDER_ENTITY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FolderEntity entity) {
        // Clearing first stops a reused statement from keeping the previous entity's id, name or
        // description when this entity's are null.
        stmt.clearBindings();
        Long id = entity.getEntityId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getKey());
        stmt.bindLong(3, entity.getCount());
        if (entity.getName() != null) {
            stmt.bindString(4, entity.getName());
        }
        if (entity.getDescription() != null) {
            stmt.bindString(5, entity.getDescription());
        }
        stmt.bindLong(6, entity.isPinned() ? 1L : 0L);
        // SQLite has no boolean type, so the flags bind as 1L or 0L; reading treats any nonzero
        // value as true.
        stmt.bindLong(7, entity.isHidden() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FolderEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than a number.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public FolderEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the full constructor in column order; getShort(...) != 0 turns the
        // stored flags back into booleans.
        return new FolderEntity(readKey(cursor, offset),
                cursor.getLong(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getShort(offset + 5) != 0,
                cursor.getShort(offset + 6) != 0);
    }

    /**
     * setEntityId also sets key, so the key is set after it.
     */
    @Override
    public void readEntity(Cursor cursor, FolderEntity entity, int offset) {
        entity.setEntityId(readKey(cursor, offset));
        entity.setKey(cursor.getLong(offset + 1));
        entity.setCount(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPinned(cursor.getShort(offset + 5) != 0);
        entity.setHidden(cursor.getShort(offset + 6) != 0);
    }

    /**
     * Keeps the key that was stored, which setEntityId would overwrite.
     */
    @Override
    protected final Long updateKeyAfterInsert(FolderEntity entity, long rowId) {
        long key = entity.getKey();
        // Example: an entity inserted with key 7 gets row id 12. The key is saved, the id is set,
        // then setKey(7) makes the object match the ORDER value just written.
        entity.setEntityId(rowId);
        entity.setKey(key);
        return rowId;
    }

    @Override
    public Long getKey(FolderEntity entity) {
        // Returns the row id, not FolderEntity's own getKey value that goes to ORDER.
        return entity != null ? entity.getEntityId() : null;
    }

    @Override
    public boolean hasKey(FolderEntity entity) {
        // A null row id means no key, whatever the ORDER value is.
        return entity.getEntityId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
