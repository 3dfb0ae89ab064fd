/*
 * Stores department JSON in DEPTTABLE of the encrypted DBHelper database, one row per parentId for
 * each server domain and user. Inserts, updates and reads scope rows by the domain from
 * preferences and the uid of the user held in PortalEnv, so a user must be set there before they
 * run. listDeptCount, deleteDept and deleteAll ignore that scope. Every call opens the database
 * with the key that StringUtil.generateDBKey derives from DBHelper.pwd.
 */
package com.evvalio.byod.portal.modellib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;

import net.sqlcipher.database.SQLiteDatabase;

public class DeptDao {

    private static DeptDao instance;
    private DBHelper deptDB;
    private static final int NULL_VALUE = -1;

    public static DeptDao getInstance(Context context) {
        // Built once around the shared DBHelper using the application context, so no shorter-lived
        // context is kept by the singleton.
        if (instance == null) {
            instance = new DeptDao(DBHelper.getInstance(context.getApplicationContext()));
        }
        return instance;
    }

    private DeptDao(DBHelper helper) {
        this.deptDB = helper;
    }

    /**
     * 创建一条新的组织架构信息
     *
     * @param parentId 部门形成树状结构的字段
     * @param name     部门名称，没有名称则存入一个空值
     * @param deptJson 部门信息
     */
    public void insertDept(String parentId, String name, String deptJson) {
        SQLiteDatabase db = deptDB.getWritableDatabase(StringUtil.generateDBKey(DBHelper.pwd));
        // count(*) always yields one row, so reading column 0 after moveToFirst needs no empty
        // check. For example, an existing row for the same parentId, domain and uid gives a count
        // of 1 and the call becomes an update; a count of 0 inserts. Repeated calls therefore add
        // no second row for that key.
        String sql = "select count(*) from DEPTTABLE where parentId=? and server=? and dept_uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(parentId),String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())});
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        if (count > 0) {
            updateDept(parentId, name, deptJson);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("parentId", parentId);
            // A null name is stored as an empty string.
            if (name != null) {
                cv.put("name", name);
            } else {
                cv.put("name", "");
            }
            cv.put("server",PreferenceHelper.getDomain(AwsClient.getInstance().getmContext()));
            cv.put("deptJson", deptJson);
            cv.put("dept_uid",PortalEnv.getInstance().getUser().getUid());
            db.insert("DEPTTABLE", null, cv);
        }
    }

    /**
     * 更新部门信息
     *
     * @param parentId 部门唯一标识
     * @param name     部门名称
     * @param deptJson 部门信息
     */
    public void updateDept(String parentId, String name, String deptJson) {
        SQLiteDatabase db = deptDB.getWritableDatabase(StringUtil.generateDBKey(DBHelper.pwd));
        ContentValues cv = new ContentValues();
        cv.put("parentId", parentId);
        if (name != null) {
            cv.put("name", name);
        } else {
            cv.put("name", "");
        }
        cv.put("server", PreferenceHelper.getDomain(AwsClient.getInstance().getmContext()));
        cv.put("deptJson", deptJson);
        cv.put("dept_uid",PortalEnv.getInstance().getUser().getUid());
        // The where clause matches the same three values the row is given, so in effect only name
        // and deptJson change; when no row matches, nothing is written.
        db.update("DEPTTABLE", cv, "parentId=? and server=? and dept_uid=?", new String[]{String.valueOf(parentId),String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())});
    }

    /**
     * 获取每条部门的信息
     *
     * @param parentId 部门唯一标识
     * @return 部门信息，不存在时为空字符串
     */
    public String getDept(String parentId) {
        String deptJson = "";
        SQLiteDatabase db = deptDB.getReadableDatabase(StringUtil.generateDBKey(DBHelper.pwd));
        // As in the other queries, a null domain or parentId is converted with String.valueOf; with
        // no match the result is "".
        Cursor cursor = db.query("DEPTTABLE", new String[]{"deptJson"}, "parentId=? and server=? and dept_uid=?", new String[]{String.valueOf(parentId), String.valueOf(PreferenceHelper.getDomain(AwsClient.getInstance().getmContext())),String.valueOf(PortalEnv.getInstance().getUser().getUid())}, null, null, null);
        cursor.moveToFirst();
        // When nothing matches, the cursor sits after the last row and the empty default is
        // returned.
        if (!cursor.isAfterLast())
            deptJson = cursor.getString(0);
        cursor.close();
        return deptJson;
    }


    /**
     * 判断组织架构信息在本地是否存在（有效性判断）
     *
     * @return 部门表中的记录数
     */
    public int listDeptCount() {
        int count = 0;
        // If the file does not exist yet, this returns 0 without opening it, so counting never
        // creates the database. The count covers every server and user in the table.
        if (deptDB.dbExist()) {
            SQLiteDatabase db = deptDB.getReadableDatabase(StringUtil.generateDBKey(DBHelper.pwd));
            String sql = "select count(*) from DEPTTABLE";
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * 清理特定部门信息
     *
     * @param parentId 部门唯一标识
     */
    public void deleteDept(String parentId) {
        SQLiteDatabase db = deptDB.getWritableDatabase(StringUtil.generateDBKey(DBHelper.pwd));
        // Removes rows with this parentId for all domains and users, not only the current one.
        db.delete("DEPTTABLE", "parentId=?", new String[]{String.valueOf(parentId)});
    }

    /**
     * 清理部门表中的全部信息
     */
    public void deleteAll() {
        SQLiteDatabase db = deptDB.getWritableDatabase(StringUtil.generateDBKey(DBHelper.pwd));
        db.execSQL("delete from DEPTTABLE");
    }

    public void deleteAllWithUid(String server,String uid){
        SQLiteDatabase db = deptDB.getWritableDatabase(StringUtil.generateDBKey(DBHelper.pwd));
        // Unlike deleteDept, this clears the rows of one account: server and uid are bound
        // arguments compared with the server and dept_uid columns.
        db.execSQL("delete from DEPTTABLE where server = ?  and dept_uid = ?", new Object[]{server, uid});
    }

}
