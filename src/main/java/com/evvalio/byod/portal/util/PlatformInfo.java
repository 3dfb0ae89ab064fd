/*
 * Holds broadcast action strings and request codes, plus a lazily created singleton that wraps the
 * UserInfos DAO and stores the last RongIM location callback. The private constructor takes the
 * DAO from DBManager using AwsClient's context, so AwsClient must have a context before the first
 * getInstance call.
 */
package com.evvalio.byod.portal.util;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.DBManager;
import com.evvalio.byod.portal.modellib.db.UserInfos;
import com.evvalio.byod.portal.modellib.db.UserInfosDao;

import io.rong.imkit.RongIM;

public class PlatformInfo {
    public static final String WORK_ACTION ="com.evvalio.byod.portal.workbench.remove";
    public static final String SERVICE_FOLLOW_ACTION ="com.evvalio.byod.portal.service.follow";
    public static final String SERVICE_UNFOLLOW_ACTION ="com.evvalio.byod.portal.service.unfollow";
    public static final String COUNT_ACTION ="com.evvalio.byod.portal.other.count";
    public static final String GROUP_TOP_ACTION ="com.evvalio.byod.portal.group.top";
    public static final String GROUP_ACTION ="com.evvalio.byod.portal.group.remove";
    private static PlatformInfo instance;
    private UserInfosDao mUserInfoDao;
    /**
     * These request codes tell install, uninstall, update and password results apart.
     */
    public static final int REQUEST_INSTALL = 1;
    public static final int REQUEST_UNINSTALL = 2;
    public static final int REQUEST_UPDATE = 3;
    public static final int REQUEST_PASSWORD = 4;

    /**
     * It holds one callback at a time. Setting a new one replaces the old, and it stays until
     * replaced.
     */
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    public static PlatformInfo getInstance() {
        if (instance == null) {
            instance = new PlatformInfo();
        }
        return instance;
    }

    private PlatformInfo() {
        mUserInfoDao = DBManager.getInstance(AwsClient.getInstance().getmContext()).getDaoSession().getUserInfosDao();
    }

    public UserInfos getUserInfosById(String userId) {
        // A null id returns null without querying. Otherwise the query builder's unique() gives
        // the single row whose Userid matches, or null when there is none.
        if (userId == null) {
            return null;
        } else {
            UserInfos userInfos = mUserInfoDao.queryBuilder()
                    .where(UserInfosDao.Properties.Userid.eq(userId)).unique();
            return userInfos;

        }
    }

    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback mLastLocationCallback) {
        this.mLastLocationCallback = mLastLocationCallback;
    }
}
