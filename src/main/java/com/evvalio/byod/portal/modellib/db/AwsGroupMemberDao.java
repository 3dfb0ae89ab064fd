/*
 * Reads and writes rows of the t_group_members table, which links a group id to member ids along
 * with each member's name, icon, time and manager flag. One shared instance wraps a DBHelper, and
 * every method opens the database with the key StringUtil.generateDBKey derives from SECRET. Bulk
 * saves run in one transaction, and reads turn cursor rows into AwsGroupMember objects. The
 * membership checks, deletes and counts hand their result to an AwsClient.ResultCallback on the
 * calling thread, before the method returns, instead of returning it.
 */
package com.evvalio.byod.portal.modellib.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.AwsGroupMember;
import com.evvalio.byod.portal.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class AwsGroupMemberDao {


    private static AwsGroupMemberDao instance;

    /**
     * Creates the instance on the first call from the application context rather than the caller's
     * own context; every later call returns that same instance and ignores its argument.
     */
    public static AwsGroupMemberDao getInstance(Context context) {

        if (instance == null) {
            instance = new AwsGroupMemberDao(DBHelper.getInstance(context.getApplicationContext()));
        }
        return instance;
    }

    private DBHelper awsGroupMemberDB;

    private AwsGroupMemberDao(DBHelper dbHelper) {
        this.awsGroupMemberDB = dbHelper;
    }

    private static final int NULL_VALUE = -1;
    private static final int MAX_COUNT = 1000;
    /** Seed from which the database encryption key is derived. */
    private static final String SECRET = "DB_KEY_PLACEHOLDER";

    /**
     * Saves all members of one group in a single transaction, reusing one compiled statement whose
     * bindings are cleared for each member. If any bind or insert throws, setTransactionSuccessful
     * is skipped and endTransaction in the finally block rolls every row back; an empty list
     * writes nothing. INSERT OR REPLACE makes a row that clashes with a unique constraint replace
     * the stored one instead of failing.
     */
    public void saveGroupMemberListToDb(final String groupId, final List<AwsGroupMember> addList) {
        String sql = "INSERT OR REPLACE INTO t_group_members ( " +
                "t_group_id, " +
                "t_member_id, " +
                "member_name, " +
                "member_icon, " +
                "group_create_time, " +
                "group_member_manager ) " +
                "VALUES(?, ?, ?, ?, ?, ?)";

        SQLiteDatabase db = awsGroupMemberDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));

        SQLiteStatement insert_group_member = db.compileStatement(sql);
        db.beginTransaction();
        try {
        for (AwsGroupMember member : addList) {
            insert_group_member.clearBindings();
            insert_group_member.bindString(1, groupId);
            insert_group_member.bindString(2, member.getMemberId());
            insert_group_member.bindString(3, member.getMemberName());
            insert_group_member.bindString(4, member.getMemberIcon());
            insert_group_member.bindLong(5, member.getTime());
            insert_group_member.bindLong(6, member.getMemberManager());
            insert_group_member.executeInsert();
        }
            db.setTransactionSuccessful();
        } finally {
            insert_group_member.close();
            db.endTransaction();
        }
    }

    /**
     * Returns null, not an empty list, when the group has no rows, so callers must check for null;
     * otherwise it returns one AwsGroupMember per row, with columns looked up by name.
     */
    public List<AwsGroupMember> getGroupMembersFromDb(String groupId) {
        List<AwsGroupMember> members = null;
        SQLiteDatabase db = awsGroupMemberDB.getReadableDatabase(StringUtil.generateDBKey(SECRET));
        String sql = "SELECT " +
                "t_member_id, " +
                "member_name, " +
                "member_icon, " +
                "group_create_time, " +
                "group_member_manager FROM " +
                "t_group_members WHERE " +
                "t_group_id = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{groupId});

        if (cursor.moveToFirst()) {
            members = new ArrayList<>();
            do {
                AwsGroupMember member = new AwsGroupMember();
                member.setMemberId(cursor.getString(cursor.getColumnIndex("t_member_id")));
                member.setMemberName(cursor.getString(cursor.getColumnIndex("member_name")));
                member.setMemberIcon(cursor.getString(cursor.getColumnIndex("member_icon")));
                member.setTime(cursor.getLong(cursor.getColumnIndex("group_create_time")));
                member.setMemberManager(cursor.getInt(cursor.getColumnIndex("group_member_manager")));
                members.add(member);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return members;
    }


    /**
     * A null or empty memberId is reported as false without opening the database. Otherwise the
     * listener receives whether at least one row matches both ids; with a null listener the answer
     * is dropped.
     */
    public void isMemberInGroup(String groupId, String memberId, AwsClient.ResultCallback<Boolean> listener) {
        if (TextUtils.isEmpty(memberId)) {
            if (listener != null) {
                listener.onSuccess(false);
            }
            return;
        }
        SQLiteDatabase db = awsGroupMemberDB.getReadableDatabase(StringUtil.generateDBKey(SECRET));
        Cursor cursor = db.rawQuery("select * from t_group_members where t_group_id = ? and t_member_id = ?", new String[]{groupId, memberId});
        boolean exist = cursor.moveToFirst();
        cursor.close();
        if (listener != null) {
            listener.onSuccess(exist);
        }
    }


    /**
     * A null or empty memberId reports false and deletes nothing.
     */
    public void deleteMemberInGroup(String groupId, String memberId, AwsClient.ResultCallback<Boolean> listener) {
        if (TextUtils.isEmpty(memberId)) {
            if (listener != null) {
                listener.onSuccess(false);
            }
            return;
        }
        SQLiteDatabase db = awsGroupMemberDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));
        Cursor cursor = db.rawQuery("delete from  t_group_members where t_group_id = ? and t_member_id = ?", new String[]{groupId, memberId});
        boolean exist = cursor.moveToFirst();
        cursor.close();
        if (listener != null) {
            listener.onSuccess(exist);
        }
    }

    public void deleteAllMembersInGroup(String groupId, AwsClient.ResultCallback<Boolean> listener) {
        SQLiteDatabase db = awsGroupMemberDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));
        Cursor cursor = db.rawQuery("delete from  t_group_members where t_group_id = ?", new String[]{groupId});
        boolean exist = cursor.moveToFirst();
        cursor.close();
        if (listener != null) {
            listener.onSuccess(exist);
        }
    }

    /**
     * Clears the rows of every group at once and reports nothing back.
     */
    public void deleteAllMembers() {
        SQLiteDatabase db = awsGroupMemberDB.getWritableDatabase(StringUtil.generateDBKey(SECRET));
        String sql = "delete from  t_group_members ";
        db.execSQL(sql);
    }


    /**
     * Counts by fetching every matching row and reading Cursor.getCount; the same number goes to
     * the callback, when one is given, and is returned.
     */
    public int membersCount(String groupId, AwsClient.ResultCallback<Integer> callback) {
        int count = 0;
        SQLiteDatabase db = awsGroupMemberDB.getReadableDatabase(StringUtil.generateDBKey(SECRET));
        Cursor cursor = db.rawQuery("select * from t_group_members where t_group_id = ? ", new String[]{groupId});
        if (cursor != null) {
            count = cursor.getCount();
        }
        cursor.close();

        if (callback != null) {
            callback.onSuccess(count);
        }

        return count;
    }


    /**
     * Counts the group's rows whose member id is in the given list. An empty list reports 0 at
     * once; without that return, the do-while below would call memberId.get(0) and throw. An id
     * listed twice still matches its row only once, so the result counts rows, not list entries.
     */
    public void membersCountInGroup(String groupId, List<String> memberId, AwsClient.ResultCallback<Integer> listener) {
        if (memberId.size() == 0) {
            if (listener != null) {
                listener.onSuccess(memberId.size());
            }
            return;
        }
        String inSql = "(";
        // first argument is the group id, the rest are the member ids
        String[] args = new String[memberId.size() + 1];
        args[0] = groupId;
        int i = 0;
        // Adds one placeholder per id and copies the ids into args after the group id: for ids a,
        // b, c this gives inSql "(?,?,?)" and args {groupId, a, b, c}. String.valueOf turns a null
        // id into the text "null", not SQL NULL.
        do {
            inSql = inSql + "?";
            args[i + 1] = String.valueOf(memberId.get(i));
            i++;
            if (i < memberId.size()) {
                inSql = inSql + ",";
            }
        }
        while (i < memberId.size());
        inSql = inSql + ")";
        String sql = "select * from t_group_members where t_group_id = ? and t_member_id in " + inSql;
        SQLiteDatabase db = awsGroupMemberDB.getReadableDatabase(StringUtil.generateDBKey(SECRET));
        int count = 0;

        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            count = cursor.getCount();
        }
        cursor.close();

        if (listener != null) {
            listener.onSuccess(count);
        }
    }


    /**
     * Finds members of one group whose name contains keyword, newest group_create_time first with
     * ties ordered by _id ascending, and returns null when nothing matches. The keyword is wrapped
     * in % signs but not escaped while ESCAPE '/' is declared, so a caller wanting a literal % or
     * _ must prefix it with /.
     */
    private List<AwsGroupMember> searchGroupMembers(String groupId, String keyword) {
        List<AwsGroupMember> members = null;
        SQLiteDatabase db = awsGroupMemberDB.getReadableDatabase(StringUtil.generateDBKey(SECRET));
        String sql = "SELECT t_member_id,\n" +
                "       member_name,\n" +
                "       member_icon,\n" +
                "       group_create_time,\n" +
                "       group_member_manager FROM t_group_members\n" +
                " WHERE t_group_members.t_group_id = ?  and member_name LIKE ?  ESCAPE '/' \n" +
                "ORDER BY t_group_members.GROUP_CREATE_TIME DESC, t_group_members._id ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{groupId, "%" + keyword + "%"});
        if (cursor.moveToFirst()) {
            members = new ArrayList<>();
            do {
                AwsGroupMember member = new AwsGroupMember();
                member.setMemberId(cursor.getString(cursor.getColumnIndex("t_member_id")));
                member.setMemberName(cursor.getString(cursor.getColumnIndex("member_name")));
                member.setMemberIcon(cursor.getString(cursor.getColumnIndex("member_icon")));
                member.setTime(cursor.getLong(cursor.getColumnIndex("group_create_time")));
                member.setMemberManager(cursor.getInt(cursor.getColumnIndex("group_member_manager")));
                members.add(member);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return members;
    }


}
