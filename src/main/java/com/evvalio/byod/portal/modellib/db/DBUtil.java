/*
 * Reports whether a table's stored CREATE statement mentions a given column name, with the same
 * logic for the platform SQLite API and for SQLCipher.
 */
package com.evvalio.byod.portal.modellib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtil {
    /**
     * Looks up the table's row in sqlite_master and matches the field as a substring of its sql
     * text; the table and field go into the clause as literals. Returns false when the table is
     * absent, when there is no match, or when the query throws, in which case the error is
     * printed.
     */
    public static boolean isExistField(SQLiteDatabase db, String table, String field) {
        boolean isExist = false;
        Cursor c = null;
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("name = '").append(table).append("' AND ").append("sql LIKE '%").append(field).append("%'");
        try {
            c = db.query("sqlite_master", null, sbSQL.toString(), null, null, null, null);
            isExist = c.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isExist;
    }
    /**
     * SQLCipher overload, used by DBHelper.onUpgrade; its logic matches the one above.
     */
    public static boolean isExistField(net.sqlcipher.database.SQLiteDatabase db, String table, String field) {
        boolean isExist = false;
        Cursor c = null;
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("name = '").append(table).append("' AND ").append("sql LIKE '%").append(field).append("%'");
        try {
            c = db.query("sqlite_master", null, sbSQL.toString(), null, null, null, null);
            isExist = c.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isExist;
    }
}
