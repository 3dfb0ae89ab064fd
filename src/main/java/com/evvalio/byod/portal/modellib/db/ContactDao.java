/*
 * Keeps a capped local cache of contacts in the CONTACT table, keyed by userId, through one shared
 * instance over DBHelper and a key derived from SECRET. The two insertContact overloads, one per
 * ContactBean type, update a known userId and otherwise make room and insert a new row. Either way
 * userUpdateTime is set to the current time, and the contact's name and photo are pushed into
 * RongIM's user info cache. deleteOldContact uses that timestamp to drop the least recently saved
 * rows, and getContactBean reads a row back as the portal model's ContactBean.
 */
package com.evvalio.byod.portal.modellib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.util.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactDao {
    private static ContactDao instance;

    public static ContactDao getInstance(Context context) {

        if (instance == null) {
            instance = new ContactDao(DBHelper.getInstance(context.getApplicationContext()));
        }
        return instance;
    }

    private DBHelper contactDB;

    private ContactDao(DBHelper dbHelper) {
        this.contactDB = dbHelper;
    }

    private static final int NULL_VALUE = -1;
    private static final int MAX_COUNT = 1000;
    /** Seed from which the database encryption key is derived. */
    private static final String SECRET = "DB_KEY_PLACEHOLDER";

    public void insertContact(ContactBean contact) {
        SQLiteDatabase db = contactDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));
        /**
         * 判断是否已经存在Contact
         */
        boolean exists = true;
        long count = 0;
        Cursor cursor = db.rawQuery("select count(*) from CONTACT where userId=?", new String[]{String.valueOf(contact.getUserId())});
        cursor.moveToFirst();
        count = cursor.getLong(0);
        cursor.close();

        if (count > 0) {
            exists = true;
        } else {
            exists = false;
        }
        if (exists) {
            updateContact(contact);
        } else {
            /**控制最大人数**/
            int size = listContactCount();
            // Keeps the table at MAX_COUNT rows: with 1000 rows, size becomes 0 and one oldest row
            // is deleted before the insert, leaving 1000. With 1005 rows, six are deleted, again
            // ending at 1000 after the insert.
            if (size >= MAX_COUNT) {
                size -= MAX_COUNT;
                deleteOldContact(size + 1);
            }
            ContentValues values = new ContentValues();
            values.put("userId", contact.getUserId());
            values.put("uniqueId", contact.getUniqueId());
            values.put("userName", contact.getUserName());
            values.put("userPhoto", contact.getUserPhoto());
            values.put("photoLastModified", contact.getPhotoLastModified());
            // The current time in milliseconds orders rows for deleteOldContact; updateContact
            // refreshes it too, so a contact saved again moves to the back of the deletion order.
            values.put("userUpdateTime", System.currentTimeMillis());
            db.insert("CONTACT", null, values);
        }
        // Any exception from formatting the photo URL, parsing it or refreshing the RongIM cache
        // is printed and swallowed; the database write above stays in place.
        try {
            UserInfo userInfo = new UserInfo(contact.getUserId(), contact.getUserName(), Uri.parse(
                    StringUtil.imageUrlFormat(
                            contact.getUserPhoto()
                    )));
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same steps as the other overload, for the choosepersonmodule ContactBean; a change
     * to either body has to be repeated in the other so both kinds of contact are stored alike.
     */
    public void insertContact(com.evvalio.modules.choosepersonmodule.model.ContactBean contact) {
        SQLiteDatabase db = contactDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));
        /**
         * 判断是否已经存在Contact
         */
        boolean exists = true;
        long count = 0;
        Cursor cursor = db.rawQuery("select count(*) from CONTACT where userId=?", new String[]{String.valueOf(contact.getUserId())});
        cursor.moveToFirst();
        count = cursor.getLong(0);
        cursor.close();

        if (count > 0) {
            exists = true;
        } else {
            exists = false;
        }
        if (exists) {
            updateContact(contact);
        } else {
            /**控制最大人数**/
            int size = listContactCount();
            if (size >= MAX_COUNT) {
                size -= MAX_COUNT;
                deleteOldContact(size + 1);
            }
            ContentValues values = new ContentValues();
            values.put("userId", contact.getUserId());
            values.put("uniqueId", contact.getUniqueId());
            values.put("userName", contact.getUserName());
            values.put("userPhoto", contact.getUserPhoto());
            values.put("photoLastModified", contact.getPhotoLastModified());
            values.put("userUpdateTime", System.currentTimeMillis());
            db.insert("CONTACT", null, values);
        }
        try {
            UserInfo userInfo = new UserInfo(contact.getUserId(), contact.getUserName(), Uri.parse(
                    StringUtil.imageUrlFormat(
                            contact.getUserPhoto()
                    )));
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when no row has this userId, since isAfterLast is true right after moveToFirst
     * on an empty cursor. The projection order must match the column positions toContactBean
     * reads.
     */
    public com.evvalio.byod.portal.modellib.model.ContactBean getContactBean(String userId) {
        Cursor cursor = contactDB.getReadableDatabase(StringUtil.generateDBKey(SECRET)).query("CONTACT", new String[]{"userId", "uniqueId", "userName", "userPhoto", "photoLastModified"}, "userId=?", new String[]{userId}, null, null, null);
        cursor.moveToFirst();
        com.evvalio.byod.portal.modellib.model.ContactBean contactBean = null;
        if (!cursor.isAfterLast()) {
            contactBean = toContactBean(cursor);
        }
        cursor.close();
        return contactBean;
    }

    /**
     * Returns 0 without opening the database when contactDB.dbExist() is false.
     */
    public int listContactCount() {
        int size = 0;
        if(contactDB.dbExist()){
            Cursor cursor = contactDB.getReadableDatabase(StringUtil.generateDBKey(SECRET)).rawQuery("select count(*) from CONTACT", null);
            cursor.moveToFirst();
            size = cursor.getInt(0);
            cursor.close();
        }
        return size;
    }



    /**
     * Deletes the size rows with the oldest userUpdateTime; size is an int concatenated into the
     * SQL. A size of 0 deletes nothing, and in SQLite a negative LIMIT has no upper bound, so it
     * would delete every row.
     */
    public void deleteOldContact(int size) {
        SQLiteDatabase db = contactDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));
        String sql = "delete from CONTACT where userId in (select userId from CONTACT order by userUpdateTime " + "limit " + size + ")";
        db.execSQL(sql);
    }

    /**
     * Rewrites every stored field except userId and refreshes userUpdateTime; if no row has this
     * userId, nothing changes and no row is inserted.
     */
    public void updateContact(ContactBean contact) {
        SQLiteDatabase db = contactDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));
        ContentValues values = new ContentValues();
        values.put("userName", contact.getUserName());
        values.put("userPhoto", contact.getUserPhoto());
        values.put("photoLastModified", contact.getPhotoLastModified());
        values.put("uniqueId", contact.getUniqueId());
        values.put("userUpdateTime", System.currentTimeMillis());
        db.update("CONTACT", values, "userId=?", new String[]{String.valueOf(contact.getUserId())});
    }

    public void updateContact(com.evvalio.modules.choosepersonmodule.model.ContactBean contact) {
        SQLiteDatabase db = contactDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));
        ContentValues values = new ContentValues();
        values.put("userName", contact.getUserName());
        values.put("userPhoto", contact.getUserPhoto());
        values.put("photoLastModified", contact.getPhotoLastModified());
        values.put("uniqueId", contact.getUniqueId());
        values.put("userUpdateTime", System.currentTimeMillis());
        db.update("CONTACT", values, "userId=?", new String[]{String.valueOf(contact.getUserId())});
    }

    /**
     * Removes the CONTACT row whose userId matches the given contact's.
     */
    public void deleteGroup(ContactBean contact) {
        SQLiteDatabase db = contactDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));
        db.delete("CONTACT", "userId=?", new String[]{String.valueOf(contact.getUserId())});
    }

    public void deleteAll() {
        SQLiteDatabase db = contactDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));
        db.execSQL("delete from CONTACT");
    }

    /**
     * Reads columns by position 0 to 4, so it only fits a cursor whose projection lists userId,
     * uniqueId, userName, userPhoto and photoLastModified in that order, as getContactBean's does.
     */
    private com.evvalio.byod.portal.modellib.model.ContactBean toContactBean(Cursor cursor) {
        com.evvalio.byod.portal.modellib.model.ContactBean contact = new com.evvalio.byod.portal.modellib.model.ContactBean();
        contact.setUserId(cursor.getString(0));
        contact.setUniqueId(cursor.getString(1));
        contact.setUserName(cursor.getString(2));
        contact.setUserPhoto(cursor.getString(3));
        contact.setPhotoLastModified(cursor.getString(4));
        return contact;
    }
}
