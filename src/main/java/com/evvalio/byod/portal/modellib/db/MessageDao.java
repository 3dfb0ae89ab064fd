/*
 * Stores and queries push messages in a local encrypted SQLCipher table named MESSAGE, with every
 * row tagged by the current server domain and user uid. Each method opens a handle through the
 * shared DBHelper with a key derived from DB_KEY, runs one statement, and maps rows back through
 * toMessageModel using fixed column positions. insertMessage is the main write path: it merges
 * app-update messages, avoids duplicate ids and caps the table at MAX_COUNT rows. It also derives
 * a plain-text MSGTEXTCONTENT, which the keyword searches and counts match against. The object is
 * created on the first getInstance call and reused after that.
 */
package com.evvalio.byod.portal.modellib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.TimeUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Description：消息表
 */

public class MessageDao {

    /**
     * Row cap for the whole table, counted across all servers and users; insertMessage prunes the
     * oldest rows once the count reaches it.
     */
    private static final int MAX_COUNT = 120000;
    /**
     * Helper obtained once in getInstance; every method opens its readable or writable handle
     * through it.
     */
    private DBHelper messageDB;
    private static MessageDao instance;
    /**
     * Offset sentinel meaning no paging: when a caller passes it, the limit argument becomes null
     * and every matching row is returned.
     */
    private static final int NULL_VALUE =	-1;
    // Seed passed to StringUtil.generateDBKey for the encrypted database
    private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

    /**
     * The context is only used on the first call to build the DBHelper; later calls ignore it and
     * return the same object.
     */
    public static MessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDao(DBHelper.getInstance(context));
        }
        return instance;
    }

    private MessageDao(DBHelper messageDB) {
        this.messageDB = messageDB;
    }

    public void insertMessage(MessageModel messageModel) {
        // An app-update message replaces the existing unread one for the same app
        if (messageModel.getMsgType() == 2) {
            // Looks for a row with status 2 and type 2 for this app under the current server and
            // user, and takes the first match if there are several.
            MessageModel upgradeMsg = getUpgradeMessageByApp(messageModel.getAppId());
            if (upgradeMsg != null) {
                // Only the time, the content and a non-empty mobile app id are copied onto the
                // stored row. The row keeps its own id, so updateMessage rewrites it in place.
                upgradeMsg.setMsgTime(messageModel.getMsgTime());
                upgradeMsg.setMsgContent(messageModel.getMsgContent());
                // toMessageModel does not read the stored mobile app id, so this copy is the only
                // source of the value that updateMessage writes for it.
                if(!TextUtils.isEmpty(messageModel.getMobileAppId())) {
                    upgradeMsg.setMobileAppId(messageModel.getMobileAppId());
                }
                updateMessage(upgradeMsg);
                // The merged row replaces the new message entirely, so the id check and insert
                // below are skipped.
                return;
            }
        }

        SQLiteDatabase db = messageDB.getWritableDatabase(StringUtil.generateDBKey(DB_KEY));

        // A duplicate is judged by id within the current server and user. The same id under
        // another server or user counts as a new row.
        Cursor cursor = db.rawQuery("select count(*) from MESSAGE where id=? and server=? and m_uid=? ",
                new String[]{String.valueOf(messageModel.getId()),String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())});
        // count(*) without grouping always returns exactly one row, so reading column 0 right
        // after moveToFirst is valid.
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();

        if (count > 0) {
            // An existing row is overwritten with the incoming values instead of being inserted a
            // second time.
            updateMessage(messageModel);
        } else {
            // Example: with c = 120000, deleteOldMessage(1) leaves 119999 rows and the insert
            // brings the total back to 120000. With c = 120005, six rows are removed.
            int c = listMessageCount();
            if (c >= MAX_COUNT) {
                deleteOldMessage(c - MAX_COUNT + 1);
            }

            ContentValues cv = new ContentValues();
            cv.put("id", messageModel.getId());
            cv.put("APPID", messageModel.getAppId());
            cv.put("MSGTITLE", messageModel.getMsgTitle());
            cv.put("MSGCONTENT", messageModel.getMsgContent());

            // MSGTEXTCONTENT holds searchable text taken from the JSON in MSGCONTENT. Type 2
            // becomes appName plus the localized update suffix. Type 3 takes notifyContent,
            // unwrapping its "data" field when that value is itself a JSON object string, and
            // otherwise takes "content". Other types take notifyContent. Example: a type 3 message
            // with {"notifyContent":"{\"data\":\"Hi\"}"} stores "Hi".
            String content = messageModel.getMsgContent();
            try {
                if(!TextUtils.isEmpty(content)) {
                    JSONObject object = JSONObject.parseObject(content);
                    if (messageModel.getMsgType() == 2) {
                        content = object.getString("appName") + AwsClient.getInstance().getmContext().getString(R.string.portal_app_update);
                    } else if (messageModel.getMsgType() == 3) {
                        if (object.containsKey("notifyContent")) {
                            content = object.getString("notifyContent");
                            // For type 3, if neither key is present, content keeps the raw JSON
                            // string.
                            if (content.startsWith("{")) {
                                JSONObject true_Object = JSONObject.parseObject(content);
                                content = true_Object.getString("data");
                            }
                        } else if (object.containsKey("content")) {
                            content = object.getString("content");
                        }

                    } else {
                        content = object.getString("notifyContent");
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                content = messageModel.getMsgContent();
            }
            cv.put("MSGTEXTCONTENT",content);
            cv.put("MSGSTATUS", messageModel.getMsgStatus());
            cv.put("MSGTYPE", messageModel.getMsgType());
            // msgTime must be set. The time is stored as epoch millis, and MSGDAY is a day value
            // derived from the same millis that the list orderings and getAppMessageCountByDay
            // depend on.
            cv.put("MSGTIME", messageModel.getMsgTime().getTime());
            cv.put("ICONURL", messageModel.getIconUrl());
            cv.put("MSGDAY", TimeUtils.millis2day(messageModel.getMsgTime().getTime()));
            cv.put("MSGFROM", messageModel.getMsgFrom());
            cv.put("APPNAME", messageModel.getAppName());
            // Tags the row with the current server and user, the same values every query below
            // filters on.
            cv.put("server",PreferenceHelper.getDomain(AwsClient.getInstance().getmContext()));
            cv.put("m_uid",PortalEnv.getInstance().getUser().getUid());
            // A missing mobile app id is stored as an empty string, so
            // listMessageCountByMobileAppId("", status) counts those rows.
            cv.put("m_nobile_appid", messageModel.getMobileAppId() == null?"":messageModel.getMobileAppId());
            db.insert("MESSAGE", null, cv);
        }
    }

    /**
     * Rewrites the row matching the model's id under the current server and user, and writes
     * nothing when no row matches. APPID, title, type, icon and sender are left unchanged. The
     * model's type is only used to pick how the text content is derived.
     */
    public void updateMessage(MessageModel messageModel) {
        SQLiteDatabase db = messageDB.getWritableDatabase(StringUtil.generateDBKey(DB_KEY));

        ContentValues cv = new ContentValues();
        cv.put("APPNAME", messageModel.getAppName());
        cv.put("MSGSTATUS", messageModel.getMsgStatus());
        cv.put("MSGTIME", messageModel.getMsgTime().getTime());
        cv.put("MSGDAY", TimeUtils.millis2day(messageModel.getMsgTime().getTime()));
        cv.put("MSGCONTENT", messageModel.getMsgContent());
        // Same derivation as in insertMessage. Both copies must stay in step, or searches would
        // match different text for inserted and updated rows.
        String content = messageModel.getMsgContent();
        try {
            if(!TextUtils.isEmpty(content)) {
                JSONObject object = JSONObject.parseObject(content);
                if (messageModel.getMsgType() == 2) {
                    content = object.getString("appName") + AwsClient.getInstance().getmContext().getString(R.string.portal_app_update);
                } else if (messageModel.getMsgType() == 3) {
                    if (object.containsKey("notifyContent")) {
                        content = object.getString("notifyContent");
                        if (content.startsWith("{")) {
                            JSONObject true_Object = JSONObject.parseObject(content);
                            content = true_Object.getString("data");
                        }
                    } else if (object.containsKey("content")) {
                        content = object.getString("content");
                    }

                } else {
                    content = object.getString("notifyContent");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            content = messageModel.getMsgContent();
        }
        cv.put("MSGTEXTCONTENT",content);
        // The server and uid written here equal the where arguments, so these columns end up
        // unchanged.
        cv.put("server",PreferenceHelper.getDomain(AwsClient.getInstance().getmContext()));
        cv.put("m_uid",PortalEnv.getInstance().getUser().getUid());
        // A model without a mobile app id writes an empty string, replacing any value stored
        // before.
        cv.put("m_nobile_appid", messageModel.getMobileAppId() == null?"":messageModel.getMobileAppId());
        db.update("MESSAGE", cv, "id=? and server=? and m_uid=? ",
                new String[]{String.valueOf(messageModel.getId()),String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())});
    }

    /**
     * Only the model's id is used, and only the row under the current server and user is removed.
     */
    public void deleteMessage(MessageModel messageModel) {
        SQLiteDatabase db = messageDB.getWritableDatabase(StringUtil.generateDBKey(DB_KEY));
        db.delete("MESSAGE", "id=? and server=? and m_uid=? ",
                new String[]{String.valueOf(messageModel.getId()),String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())});
    }

    /**
     * Returns the first row for the app with status 2, the status listUnreadMessageCount counts,
     * and type 2. It returns null when there is none, and the row order is unspecified.
     */
    public MessageModel getUpgradeMessageByApp(String appId) {
        SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
        Cursor cursor = db.query("MESSAGE", new String[]{
                        "id",
                        "APPID",
                        "MSGTITLE",
                        "MSGCONTENT",
                        "MSGSTATUS",
                        "MSGTYPE",
                        "MSGTIME",
                        "ICONURL",
                        "MSGFROM",
                        "APPNAME",
                        "server"
                }, "APPID=? and MSGSTATUS=? and MSGTYPE=? and server=? and m_uid=? ",
                new String[]{appId, String.valueOf(2), String.valueOf(2),String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())}, null, null, null);
        // On an empty cursor, moveToFirst leaves it after the last row, so msg stays null.
        cursor.moveToFirst();
        MessageModel msg = null;
        if (!cursor.isAfterLast()) {
            msg = toMessageModel(cursor);
        }
        cursor.close();

        return msg;
    }

    /**
     * Looks up one message by id within the current server and user, or returns null.
     */
    public MessageModel getMessage(String id) {
        SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
        Cursor cursor = db.query("MESSAGE", new String[]{
                        "id",
                        "APPID",
                        "MSGTITLE",
                        "MSGCONTENT",
                        "MSGSTATUS",
                        "MSGTYPE",
                        "MSGTIME",
                        "ICONURL",
                        "MSGFROM",
                        "APPNAME",
                        "server"
                }, "id=? and server=? and m_uid=? ", new String[]{id,String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())}, null, null, null);
        cursor.moveToFirst();
        MessageModel msg = null;
        if (!cursor.isAfterLast()) {
            msg = toMessageModel(cursor);
        }
        cursor.close();

        return msg;
    }

    /**
     * Returns every row with this status, unpaged.
     */
    public List<MessageModel> listMessageModels(int status) {
        return listMessageModels(status, -1, -1);
    }

    /**
     * The limit string uses SQLite's "offset,count" form: offset 20 and pageSize 10 give "20,10",
     * which is rows 21 to 30. Only offset is checked against the sentinel. If the database file
     * does not exist, an empty list is returned and nothing is opened. Rows are ordered newest day
     * first, then grouped by app id, then newest time first.
     */
    public List<MessageModel> listMessageModels(int status, int offset, int pageSize) {
        List<MessageModel> list = new ArrayList<MessageModel>();
        if(messageDB.dbExist()){
            SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
            Cursor cursor = db.query("MESSAGE", new String[]{
                            "id",
                            "APPID",
                            "MSGTITLE",
                            "MSGCONTENT",
                            "MSGSTATUS",
                            "MSGTYPE",
                            "MSGTIME",
                            "ICONURL",
                            "MSGFROM",
                            "APPNAME",
                            "server"
                    }, "MSGSTATUS=? and server=? and m_uid=? ",
                    new String[]{status + "",String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())}, null, null,
                    "MSGDAY desc,APPID desc,MSGTIME desc", offset == NULL_VALUE ? null : offset + "," + pageSize);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(toMessageModel(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Unpaged form of the status and app filter.
     */
    public List<MessageModel> listMessageModels(int status, String appId) {
        return listMessageModels(status, appId, -1, -1);
    }

    /**
     * Unpaged list of every status for one app.
     */
    public List<MessageModel> listMessageModels(String appId) {
        return listMessageModels(appId, -1, -1);
    }

    /**
     * Paged list of every status for one app, delegating with the same arguments.
     */
    public List<MessageModel> listMessageModelsByPages(String appId, int offset, int pageSize) {
        return listMessageModels(appId, offset, pageSize);
    }

    /**
     * Same as the status-only query, narrowed to one app id.
     */
    public List<MessageModel> listMessageModels(int status, String appId, int offset, int pageSize) {
        List<MessageModel> list = new ArrayList<MessageModel>();
        if(messageDB.dbExist()){
            SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
            Cursor cursor = db.query("MESSAGE", new String[]{
                            "id",
                            "APPID",
                            "MSGTITLE",
                            "MSGCONTENT",
                            "MSGSTATUS",
                            "MSGTYPE",
                            "MSGTIME",
                            "ICONURL",
                            "MSGFROM",
                            "APPNAME",
                            "server"
                    }, "MSGSTATUS=? and APPID=? and server=? and m_uid=? ",
                    new String[]{status + "", appId,String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())}, null, null,
                    "MSGDAY desc,APPID desc,MSGTIME desc", offset == NULL_VALUE ? null : offset + "," + pageSize);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(toMessageModel(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Lists an app's messages of any status, with the same ordering and paging rules as the status
     * query.
     */
    public List<MessageModel> listMessageModels(String appId, int offset, int pageSize) {
        List<MessageModel> list = new ArrayList<MessageModel>();
        if(messageDB.dbExist()){
            SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
            Cursor cursor = db.query("MESSAGE", new String[]{
                            "id",
                            "APPID",
                            "MSGTITLE",
                            "MSGCONTENT",
                            "MSGSTATUS",
                            "MSGTYPE",
                            "MSGTIME",
                            "ICONURL",
                            "MSGFROM",
                            "APPNAME",
                            "server"
                    }, "APPID=? and server=? and m_uid=? ", new String[]{appId,String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())}, null, null,
                    "MSGDAY desc,APPID desc,MSGTIME desc", offset == NULL_VALUE ? null : offset + "," + pageSize);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(toMessageModel(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns one model per distinct app id with messages under the current server and user, with
     * only appId filled in.
     */
    public List<MessageModel> getAllAppId() {
        List<MessageModel> list = new ArrayList<MessageModel>();
        SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
        Cursor cursor = db.rawQuery("select APPID from MESSAGE where server=? and m_uid=?  group by APPID",new String[] {String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(toMessageAppId(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Matches key as a substring of MSGTEXTCONTENT, not of the raw JSON. Any % or _ inside key act
     * as LIKE wildcards, and SQLite's LIKE ignores ASCII case. Results are unpaged.
     */
    public List<MessageModel> listMessagesByKey(String appId, String key) {
        List<MessageModel> list = new ArrayList<MessageModel>();
        if(messageDB.dbExist()){
            SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
            Cursor cursor = db.query("MESSAGE", new String[]{
                            "id",
                            "APPID",
                            "MSGTITLE",
                            "MSGCONTENT",
                            "MSGSTATUS",
                            "MSGTYPE",
                            "MSGTIME",
                            "ICONURL",
                            "MSGFROM",
                            "APPNAME",
                            "server"
                    }, "APPID=? and server=?  and m_uid=? and MSGTEXTCONTENT  LIKE ? ",
                    new String[]{appId,String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid()),"%"+key+"%"}, null, null,
                    "MSGDAY desc,APPID desc,MSGTIME desc", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(toMessageModel(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Distinct app ids having at least one message whose text contains key, scoped to the current
     * server and user.
     */
    public List<MessageModel> getAllAppIdByKey(String key) {
        List<MessageModel> list = new ArrayList<MessageModel>();
        SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
        Cursor cursor = db.rawQuery("select APPID from MESSAGE WHERE server = ? and m_uid = ? and MSGTEXTCONTENT like ? group by APPID",
                new String[]{String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid()),"%"+key+"%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(toMessageAppId(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Uses the same filter as listMessagesByKey, so it equals that list's size for the same
     * arguments. It returns 0 when the database file does not exist.
     */
    public int listMessageCountBykey(String appId,String key) {
        int count = 0;
        String[] str = {appId,String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),PortalEnv.getInstance().getUser().getUid(),"%"+key+"%"};
        if(messageDB.dbExist()){
            SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
            Cursor cursor = db.rawQuery("select count(*) from MESSAGE where APPID=? and server=?  and m_uid=? and MSGTEXTCONTENT like ?", str);
            cursor.moveToFirst();
            count = (int) cursor.getLong(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Counts one app's messages with the given status under the current server and user.
     */
    public int listMessageCountByAppId(String appId,int status){
        int count = 0;
        String[] str = {appId,String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),PortalEnv.getInstance().getUser().getUid(),status+""};
        if(messageDB.dbExist()){
            SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
            Cursor cursor = db.rawQuery("select count(*) from MESSAGE where APPID=? and server=?  and m_uid=? and MSGSTATUS=?", str);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Counts by the mobile app id column rather than APPID.
     */
    public int listMessageCountByMobileAppId(String mobileAppId,int status){
        int count = 0;
        String[] str = {mobileAppId,String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),PortalEnv.getInstance().getUser().getUid(),status+""};
        if(messageDB.dbExist()){
            SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
            Cursor cursor = db.rawQuery("select count(*) from MESSAGE where m_nobile_appid=? and server=?  and m_uid=? and MSGSTATUS=?", str);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Newest message by MSGTIME for the app and status, limited to one row, or null.
     */
    public MessageModel getLastMessageByAppId(String appId,int status){
        String[] sel = {status + "", appId,String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),PortalEnv.getInstance().getUser().getUid()};
        String order = "MSGTIME desc";
        SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
        Cursor cursor = db.query("MESSAGE", new String[]{
                "id",
                "APPID",
                "MSGTITLE",
                "MSGCONTENT",
                "MSGSTATUS",
                "MSGTYPE",
                "MSGTIME",
                "ICONURL",
                "MSGFROM",
                "APPNAME",
                "server"
        }, "MSGSTATUS = ? and APPID=? and server=?  and m_uid=? ",
                sel, null, null, order, "1");
        cursor.moveToFirst();
        MessageModel msg = null;
        if (!cursor.isAfterLast()) {
            msg = toMessageModel(cursor);
        }
        cursor.close();

        return msg;
    }

    /**
     * Counts the whole table with no server or user filter, matching the scope of MAX_COUNT. It
     * returns 0 when the database file does not exist.
     */
    public int listMessageCount() {
        int count = 0;
        if(messageDB.dbExist()){
            SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
            Cursor cursor = db.rawQuery("select count(*) from MESSAGE", null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Newest message of the status across all apps except the one stored as 'platform'. The status
     * integer is placed directly into the SQL text. The projection omits server, which is harmless
     * because toMessageModel reads columns 0 to 9 only.
     */
    public MessageModel getLastMessage(int status) {
        SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
        Cursor cursor = db.query("MESSAGE", new String[]{
                        "id",
                        "APPID",
                        "MSGTITLE",
                        "MSGCONTENT",
                        "MSGSTATUS",
                        "MSGTYPE",
                        "MSGTIME",
                        "ICONURL",
                        "MSGFROM",
                        "APPNAME"
                }, "APPID!= 'platform'  and MSGSTATUS = " + status
                        + " and server = ? and m_uid = ?",
                new String[]{String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())},
                null, null, "MSGTIME desc", "1");
        cursor.moveToFirst();
        MessageModel msg = null;
        if (!cursor.isAfterLast()) {
            msg = toMessageModel(cursor);
        }
        cursor.close();

        return msg;
    }

    /**
     * Counts status 2 rows, the same status getUpgradeMessageByApp looks for, within the current
     * server and user.
     */
    public int listUnreadMessageCount() {
        int count = 0;
        if(messageDB.dbExist()){
            SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
            Cursor cursor = db.rawQuery("select count(*) from MESSAGE where MSGSTATUS=? and server=?  and m_uid=? ", new String[]{String.valueOf(2),String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),PortalEnv.getInstance().getUser().getUid()});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * day must be in the same unit TimeUtils.millis2day produced when the row was written, or
     * nothing matches.
     */
    public int getAppMessageCountByDay(int status,String appId,long day) {
        int count = 0;
        if(messageDB.dbExist()){
            SQLiteDatabase db = messageDB.getReadableDatabase(StringUtil.generateDBKey(DB_KEY));
            Cursor cursor = db.rawQuery("select count(*) from MESSAGE where MSGSTATUS=? and APPID=? and MSGDAY=? and server=?  and m_uid=? ", new String[]{status + "",appId,day+"",String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),PortalEnv.getInstance().getUser().getUid()});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Deletes the deleteCount oldest rows by MSGTIME, counted over the whole table like MAX_COUNT,
     * so rows from any server or user can be removed.
     */
    public void deleteOldMessage(int deleteCount) {
        SQLiteDatabase db = messageDB.getWritableDatabase(StringUtil.generateDBKey(DB_KEY));
        // Choosing rowids in a subquery lets the ordered limit apply inside a plain DELETE.
        // deleteCount must be positive: SQLite treats a negative LIMIT as no limit, which would
        // remove every row. insertMessage always passes at least 1.
        db.execSQL("delete from MESSAGE where rowid in (select rowid from MESSAGE order by MSGTIME asc limit " + deleteCount + ")");
    }

    /**
     * Clears rows for every server and user.
     */
    public void deleteAll() {
        SQLiteDatabase db = messageDB.getWritableDatabase(StringUtil.generateDBKey(DB_KEY));
        db.execSQL("delete from MESSAGE");
    }

    /**
     * Uses the server and uid passed in rather than the current session's values.
     */
    public void deleteAllWithUid(String server,String uid) {
        SQLiteDatabase db = messageDB.getWritableDatabase(StringUtil.generateDBKey(DB_KEY));
        db.execSQL("delete from MESSAGE where server = ?  and m_uid = ?", new Object[]{String.valueOf(server), String.valueOf(uid)});
    }

    /**
     * Column indexes follow the projection order used by the queries above: 0 id, 1 APPID, 2
     * title, 3 content, 4 status, 5 type, 6 time, 7 icon, 8 sender, 9 app name. A null or empty
     * app name becomes an empty string.
     */
    private MessageModel toMessageModel(Cursor cursor) {
        MessageModel messageModel = new MessageModel();
        messageModel.setId(cursor.getString(0));
        messageModel.setAppId(cursor.getString(1));
        messageModel.setMsgContent(cursor.getString(3));
        messageModel.setMsgTitle(cursor.getString(2));
        messageModel.setMsgStatus(cursor.getInt(4));
        messageModel.setMsgTime(new Date(cursor.getLong(6)));
        messageModel.setMsgType(cursor.getInt(5));
        messageModel.setIconUrl(cursor.getString(7));
        messageModel.setMsgFrom(cursor.getString(8));
        messageModel.setAppName(TextUtils.isEmpty(cursor.getString(9)) ? "" : cursor.getString(9));
        return messageModel;
    }
    
    /**
     * Reads a cursor whose only column is APPID, as returned by the group-by queries.
     */
    private MessageModel toMessageAppId(Cursor cursor) {
        MessageModel messageModel = new MessageModel();
        messageModel.setAppId(cursor.getString(0));
        return messageModel;
    }
}
