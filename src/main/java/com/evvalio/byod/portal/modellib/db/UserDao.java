/*
 * Stores contact records in the USERTABLE of a SQLCipher database. Each row is keyed by user id
 * and the current domain from PreferenceHelper, and most queries also match the signed-in user's
 * uid from PortalEnv. The whole contact is kept as a fastjson string in userJson, with userName
 * copied alongside, and is read back by parsing that column. The insert methods first count
 * matching rows and then update or insert, and afterwards push the name and photo to RongIM's user
 * cache. Every method opens the database with a key that StringUtil.generateDBKey derives from one
 * fixed seed.
 */
package com.evvalio.byod.portal.modellib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSON;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A single instance serves the process; getInstance creates it lazily and it holds its DBHelper
 * for its whole life.
 */
public class UserDao {
    private DBHelper userDB;

    private static UserDao instance;
    private static final int NULL_VALUE = -1;

    public static UserDao getInstance(Context context) {
        if(instance == null) {
            // Uses the application context, so the cached instance does not hold the caller's
            // context; later calls ignore their context argument.
            instance = new UserDao(DBHelper.getInstance(context.getApplicationContext()));
        }
        return instance;
    }

    private UserDao(DBHelper userDB) {
        this.userDB = userDB;
    }

    /**
     * Upsert scoped to userId, domain and current uid: the count decides between updateContact and
     * a fresh insert. Example: a count of 1 rewrites that row's userJson and userName, while a
     * count of 0 adds a new row with all five columns.
     */
    public void insertUser(ContactBean bean) {
        SQLiteDatabase db = userDB.getWritableDatabase(StringUtil.generateDBKey("evvalio8956325"));
        Cursor countC = db.rawQuery(
                "select count(*) from " +
                        "USERTABLE" +
                        " where " +
                        "userId" +
                        "=? and " + "server" + "=? and " + "user_uid" + "=?",
                new String[]{String.valueOf(bean.getUserId()), String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())), String.valueOf(PortalEnv.getInstance().getUser().getUid())});
        // count(*) always yields exactly one row, so reading column 0 after moveToFirst is valid
        // even when no contact matches.
        countC.moveToFirst();
        long count = countC.getLong(0);
        countC.close();
        if(count > 0) {
            updateContact(bean);
        }else{
            ContentValues values = new ContentValues();
            values.put("userId", bean.getUserId());
            values.put("userName", bean.getUserName());
            values.put("userJson", JSON.toJSONString(bean));
            values.put("server", PreferenceHelper.getDomain(AwsClient.getInstance().getmContext()));
            values.put("user_uid", PortalEnv.getInstance().getUser().getUid());
            db.insert("USERTABLE", null, values);
        }
        // 数据同步至RongCloud
        try{
            // Runs after the database write. A failure here, such as in building the photo Uri, is
            // caught and printed, and the stored row is kept.
            UserInfo u = new UserInfo(bean.getUserId(),bean.getUserName(),Uri.parse(StringUtil.imageUrlFormat(bean.getUserPhoto())));
            RongIM.getInstance().refreshUserInfoCache(u);
         }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Matches on userId and domain only, without user_uid, so an update rewrites every uid's row
     * for that contact on the domain. A new row stores bean.getServer() instead of the domain and
     * leaves user_uid unset.
     */
    public void insertUserWithServer(ContactBean bean) {
        SQLiteDatabase db = userDB.getWritableDatabase(StringUtil.generateDBKey("evvalio8956325"));
        Cursor countC = db.rawQuery(
                "select count(*) from " +
                        "USERTABLE" +
                        " where " +
                        "userId" +
                        "=? and " + "server" + "=?",
                new String[]{String.valueOf(bean.getUserId()), String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext()))});
        countC.moveToFirst();
        long count = countC.getLong(0);
        countC.close();
        if(count > 0) {
            ContentValues updValues = new ContentValues();
            updValues.put("userJson", JSON.toJSONString(bean));
            updValues.put("userName", bean.getUserName());
            db.update("USERTABLE", updValues, "userId" + "=? and " + "server" + "=?",
                    new String[]{String.valueOf(bean.getUserId()), String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext()))});
        }else{
            ContentValues values = new ContentValues();
            values.put("userId", bean.getUserId());
            values.put("userName", bean.getUserName());
            values.put("server", bean.getServer());
            values.put("userJson", JSON.toJSONString(bean));
            db.insert("USERTABLE", null, values);
        }
        try{
            UserInfo u = new UserInfo(bean.getUserId(),bean.getUserName(),Uri.parse(StringUtil.imageUrlFormat(bean.getUserPhoto())));
            RongIM.getInstance().refreshUserInfoCache(u);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same upsert as insertUser(ContactBean) for the choose-person module's bean type. Its update
     * path goes to the overload that Uri-decodes the id before matching.
     */
    public void insertUser(com.evvalio.modules.choosepersonmodule.model.ContactBean bean){
        SQLiteDatabase db = userDB.getWritableDatabase(StringUtil.generateDBKey("evvalio8956325"));
        Cursor countC = db.rawQuery(
                "select count(*) from " +
                        "USERTABLE" +
                        " where " +
                        "userId" +
                        "=? and " + "server" + "=? and " + "user_uid" + "=?",
                new String[]{String.valueOf(bean.getUserId()), String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())), String.valueOf(PortalEnv.getInstance().getUser().getUid())});
        countC.moveToFirst();
        long count = countC.getLong(0);
        countC.close();
        if(count > 0){
            updateContact(bean);
        }else{
            ContentValues values = new ContentValues();
            values.put("userId", bean.getUserId());
            values.put("userName", bean.getUserName());
            values.put("userJson", JSON.toJSONString(bean));
            values.put("server", PreferenceHelper.getDomain(AwsClient.getInstance().getmContext()));
            values.put("user_uid", PortalEnv.getInstance().getUser().getUid());
            db.insert("USERTABLE", null, values);
        }
        try{
            UserInfo u = new UserInfo(bean.getUserId(),bean.getUserName(),Uri.parse(StringUtil.imageUrlFormat(bean.getUserPhoto())));
            RongIM.getInstance().refreshUserInfoCache(u);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed contact for this id within the current domain and uid, or null when no
     * row matches. The id is Uri-decoded first, so a%40b is looked up as a@b.
     */
    public ContactBean getUserBean(String userId) {
        SQLiteDatabase db = userDB.getReadableDatabase(StringUtil.generateDBKey("evvalio8956325"));
        Cursor dbcursor = db.query("USERTABLE", new String[] { "userJson" },
                "userId" + "=? and " + "server" + "=? and " + "user_uid" + "=?",
                new String[] { Uri.decode(userId), String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid()) },
                null, null, null);
        dbcursor.moveToFirst();
        ContactBean tmpContact = null;
        // On an empty cursor, isAfterLast is true right after moveToFirst, which leaves the result
        // null for the no-match case.
        if(!dbcursor.isAfterLast()) {
            tmpContact = toUserBean(dbcursor);
        }
        dbcursor.close();
        return tmpContact;
    }

    /**
     * Counts rows across all domains and uids. Returns 0 without opening the database when
     * DBHelper reports that it does not exist yet.
     */
    public int listContactCount() {
        int count = 0;
        if(userDB.dbExist()) {
            SQLiteDatabase db =userDB.getReadableDatabase(StringUtil.generateDBKey("evvalio8956325"));
            Cursor dbcursor = db.rawQuery("select count(*) from " + "USERTABLE", null);
            dbcursor.moveToFirst();
            count = dbcursor.getInt(0);
            dbcursor.close();
        }
        return count;
    }

    /**
     * Rewrites userJson and userName of the row matching this id, the current domain and the
     * current uid. server and user_uid are set to the same values they were matched on, so they
     * stay as they were. When no row matches, nothing is written.
     */
    public void updateContact(ContactBean bean) {
        SQLiteDatabase db = userDB.getWritableDatabase(StringUtil.generateDBKey("evvalio8956325"));
        ContentValues values = new ContentValues();
        values.put("userJson", JSON.toJSONString(bean));
        values.put("userName", bean.getUserName());
        values.put("server", PreferenceHelper.getDomain(AwsClient.getInstance().getmContext()));
        values.put("user_uid", PortalEnv.getInstance().getUser().getUid());
        db.update("USERTABLE", values, "userId" + "=? and "+ "server" + "=? and " + "user_uid" + "=?",
                new String[]{String.valueOf(bean.getUserId()), String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())});
    }

    /**
     * Unlike the other overload, this one Uri-decodes the id in the where clause.
     */
    public void updateContact(com.evvalio.modules.choosepersonmodule.model.ContactBean bean){
        SQLiteDatabase db = userDB.getWritableDatabase(StringUtil.generateDBKey("evvalio8956325"));
        ContentValues values = new ContentValues();
        values.put("userName",bean.getUserName());
        values.put("userJson",JSON.toJSONString(bean));
        values.put("server",PreferenceHelper.getDomain(AwsClient.getInstance().getmContext()));
        values.put("user_uid",PortalEnv.getInstance().getUser().getUid());
        db.update("USERTABLE", values, "userId" + "=? and "+ "server" + "=? and " + "user_uid" + "=?",new String[]{
                String.valueOf(Uri.decode(bean.getUserId())), String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())});
    }

    /**
     * The where clause checks only userId, so rows for this decoded id are removed under every
     * domain and uid.
     */
    public void deleteUser(ContactBean bean) {
        SQLiteDatabase db = userDB.getWritableDatabase(StringUtil.generateDBKey("evvalio8956325"));
        db.delete("USERTABLE", "userId" + "=?", new String[] { String.valueOf(Uri.decode(bean.getUserId())) });
    }

    /**
     * Empties the whole table for all domains and uids.
     */
    public void deleteAll() {
        SQLiteDatabase db = userDB.getWritableDatabase(StringUtil.generateDBKey("evvalio8956325"));
        db.execSQL("delete from " + "USERTABLE");
    }

    /**
     * Removes only the rows stored for one domain and uid pair. String.valueOf turns a null
     * argument into the text null rather than SQL NULL.
     */
    public void deleteAllWithUid(String server,String uid) {
        SQLiteDatabase db = userDB.getWritableDatabase(StringUtil.generateDBKey("evvalio8956325"));
        // values are bound, not concatenated into the SQL
        db.execSQL("delete from " + "USERTABLE" + " where " + "server" + " = ? " + " and " + "user_uid" + " = ?",
                new Object[]{String.valueOf(server), String.valueOf(uid)});
    }

    /**
     * Expects the cursor on a row whose first column is userJson; both callers select only that
     * column.
     */
    private ContactBean toUserBean(Cursor cursor) {
        String json = cursor.getString(0);
        return JSON.parseObject(json, ContactBean.class);
    }

    /**
     * Returns the contacts among the given ids stored for the current domain, across all uids, in
     * the order SQLite yields them. Ids with no row are simply absent. The list must hold at least
     * one id, because the do-while reads index 0 before it tests the size.
     */
    public ArrayList<ContactBean> getContactBeanList(List<String> userId) {
        SQLiteDatabase db = userDB.getReadableDatabase(StringUtil.generateDBKey("evvalio8956325"));
        ArrayList<ContactBean> contactList = new ArrayList<ContactBean>();

        // first argument is the server, followed by one placeholder per user id
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())));
        String userIds = "(";
        int idx = 0;
        // Builds one placeholder per id. Example: ids [a, b, c] yield (?,?,?) and args becomes
        // [domain, a, b, c], which matches the order of ? in the query.
        do {
            userIds += "?";
            args.add(String.valueOf(userId.get(idx)));
            idx++;
            if(idx < userId.size())
                userIds += ",";
        } while(idx < userId.size());
        userIds += ")";
        Cursor dbCursor = db.rawQuery("select " + "userJson" + " from " + "USERTABLE" + " where " + "server" + "  = ?" + " and userId in " + userIds, args.toArray(new String[0]));

        dbCursor.moveToFirst();

        // Walks every matching row and parses each userJson into a bean until the cursor passes
        // the last row.
        while(!dbCursor.isAfterLast()) {
            contactList.add(toUserBean(dbCursor));
            dbCursor.moveToNext();
        }
        dbCursor.close();
        return contactList;
    }

}
