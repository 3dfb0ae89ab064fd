package com.evvalio.byod.portal.modellib.db;

import a.a.a.b.d;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends c_2 {

    private final a_2 userInfosDaoConfig;

    private final UserInfosDao userInfosDao;

    public DaoSession(SQLiteDatabase db, d identityScope,
                      Map<Class<? extends a.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // Copies the shared config so each session gets its own identity scope.
        userInfosDaoConfig = daoConfigMap.get(UserInfosDao.class).a();
        userInfosDaoConfig.a(identityScope);

        userInfosDao = new UserInfosDao(userInfosDaoConfig, this);

        registerDao(UserInfos.class, userInfosDao);
    }
    
    /**
     * Clears the cached entities for this session only; rows in the database are unchanged.
     */
    public void clear() {
        userInfosDaoConfig.b().a();
    }

    public UserInfosDao getUserInfosDao() {
        return userInfosDao;
    }

}
