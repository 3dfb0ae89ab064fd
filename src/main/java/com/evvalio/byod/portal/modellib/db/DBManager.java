/*
 * Lazily opens one writable greenDAO database per process and shares a single DaoSession made from
 * it. getInstance is synchronized, so two threads cannot both open the database.
 */
package com.evvalio.byod.portal.modellib.db;

import android.content.Context;

/**
 * Opens the plain greenDAO database (the USER_INFOS table) once per process and hands out its
 * session.
 */
public class DBManager {
    private static final String DB_NAME = "user_infos.db";
    private static DBManager instance;
    private final DaoSession daoSession;

    private DBManager(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the caller's
            // activity.
            instance = new DBManager(context.getApplicationContext());
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
