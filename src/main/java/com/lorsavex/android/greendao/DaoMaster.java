package com.lorsavex.android.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates their sessions.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates the tables of all four DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DocumentEntityDao.createTable(db, ifNotExists);
        FolderEntityDao.createTable(db, ifNotExists);
        HistoryEntityDao.createTable(db, ifNotExists);
        FileEntityDao.createTable(db, ifNotExists);
    }

    /**
     * Drops the tables of all four DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        DocumentEntityDao.dropTable(db, ifExists);
        FolderEntityDao.dropTable(db, ifExists);
        HistoryEntityDao.dropTable(db, ifExists);
        FileEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DocumentEntityDao.class);
        registerDaoClass(FolderEntityDao.class);
        registerDaoClass(HistoryEntityDao.class);
        registerDaoClass(FileEntityDao.class);
    }

    /**
     * Entities read within the session are cached by id.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database is first made; subclasses handle upgrades.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
