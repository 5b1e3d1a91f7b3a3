/*
 * Carries rows across schema changes for greenDAO tables, using each DAO's public static
 * createTable and dropTable through reflection. It runs plain SQL on the given Database and opens
 * no transaction, so a caller wanting all-or-nothing must wrap the call in one.
 */
package com.lorsavex.android.storage;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Carries the rows of tables over a change of the schema version.
 */
public class MigrationHelper {

    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (null == instance) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    /**
     * For each DAO the rows are copied to a temporary table, the table is dropped and created in
     * its new form, and the columns that still exist are copied back. New columns that cannot be
     * null get 0; a table that did not exist yet is only created.
     */
    public void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Tables are handled in argument order; a failure part-way leaves earlier tables already
        // migrated.
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = "\"" + config.tablename + "\"";
            String temp = "\"" + config.tablename + "_TEMP\"";

            if (!tableExists(db, config.tablename)) {
                callTableMethod(daoClass, "createTable", db, false);
                continue;
            }
            // Removes a _TEMP table left by a run that failed before its final DROP, so the CREATE
            // below does not fail.
            db.execSQL("DROP TABLE IF EXISTS " + temp);
            db.execSQL("CREATE TABLE " + temp + " AS SELECT * FROM " + table);

            List<String> oldColumns;
            // LIMIT 0 returns no rows but still reports the old table's column names.
            Cursor cursor = db.rawQuery("SELECT * FROM " + temp + " LIMIT 0", null);
            try {
                oldColumns = Arrays.asList(cursor.getColumnNames());
            } finally {
                cursor.close();
            }

            callTableMethod(daoClass, "dropTable", db, true);
            callTableMethod(daoClass, "createTable", db, false);

            List<String> columns = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // Example: old columns _id and NAME, with new properties _id, NAME, COUNT (int) and
            // DESCRIPTION (String), give columns _id, NAME, COUNT with values _id, NAME, 0.
            // DESCRIPTION becomes NULL, and columns only in the old table are dropped.
            for (Property property : config.properties) {
                if (oldColumns.contains(property.columnName)) {
                    columns.add("\"" + property.columnName + "\"");
                    values.add("\"" + property.columnName + "\"");
                } else if (property.type.isPrimitive()) {
                    columns.add("\"" + property.columnName + "\"");
                    values.add("0");
                }
            }
            db.execSQL("INSERT INTO " + table + " (" + TextUtils.join(", ", columns) + ")"
                    + " SELECT " + TextUtils.join(", ", values) + " FROM " + temp);
            db.execSQL("DROP TABLE " + temp);
        }
    }

    private static boolean tableExists(Database db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Calls the DAO's static createTable or dropTable.
     */
    private static void callTableMethod(Class<?> daoClass, String name, Database db, boolean flag) {
        try {
            // getMethod finds only public methods, and invoke with a null target works only for
            // static ones.
            daoClass.getMethod(name, Database.class, boolean.class).invoke(null, db, flag);
        } catch (Exception e) {
            // Any failure, including an SQL error raised inside the invoked method, becomes a
            // DaoException with the cause kept.
            throw new DaoException("Cannot call " + name + " of " + daoClass.getName(), e);
        }
    }
}
