/*
 * Serves as the greenDAO master for a schema with the single entity UserInfos. It creates or drops
 * that entity's table and provides an open helper that builds the schema when the file is created.
 * It also produces DaoSession objects, each built from the DAO configuration registered here. It
 * works on the platform android.database SQLite, not on the encrypted database managed by
 * DBHelper.
 */
package com.evvalio.byod.portal.modellib.db;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DaoMaster extends AbstractDaoMaster {
    /** Schema 版本. */
    public static final int SCHEMA_VERSION = 3;

    /** 创建全部的表 */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserInfosDao.createTable(db, ifNotExists);
    }

    /** 全部删除 */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserInfosDao.dropTable(db, ifExists);
    }


    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passing SCHEMA_VERSION makes the platform helper call onUpgrade when it opens a file
            // with a lower stored version.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: 升级会默认删除表. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion +
                    " by dropping all tables");
            // An upgrade from any older version discards all UserInfos rows: the table is dropped
            // and then rebuilt through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registering builds the DaoConfig that each DaoSession later copies for itself.
        registerDaoClass(UserInfosDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Uses the default identity scope IdentityScopeType.Session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType identityScope) {
        return new DaoSession(db, identityScope, daoConfigMap);
    }

}
