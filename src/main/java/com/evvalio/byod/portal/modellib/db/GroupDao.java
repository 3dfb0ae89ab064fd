/*
 * Keeps group records in an encrypted SQLCipher table, GROUPS, where each row belongs to the
 * current server domain (from PreferenceHelper) and the current user's uid (from PortalEnv). One
 * shared instance wraps DBHelper, and each method opens the database with a key that
 * StringUtil.generateDBKey derives from DB_KEY. insertContact counts the matching rows. If a row
 * exists it hands off to updateGroup; if not, it trims the oldest rows through listGroupCount and
 * deleteOldGroup and then inserts. getGroupModel reads one row and turns it into a GroupModel with
 * toGroupModel, which depends on the query's column order.
 */
package com.evvalio.byod.portal.modellib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 处理群组表中的增删改查
 */
public class GroupDao {
	/** 无效值 **/
	private final static int NULL_VALUE = -1;
	/** 最大插入数 **/
	private final static int MAX_COUNT = 100000;
	/** 生成数据库密钥的种子 **/
	private final static String DB_KEY = "YOUR_DB_KEY";
	/**
	 * Opens the encrypted database. All queries go through this one helper.
	 */
	private DBHelper groupDB;
	private static GroupDao instance;

	/**
	 * Builds the instance lazily on first call. It passes the application context so the shared
	 * DAO does not hold a shorter-lived context.
	 */
	public static GroupDao getInstance(Context ctx) {
		if (instance == null) {
			instance = new GroupDao(DBHelper.getInstance(ctx
					.getApplicationContext()));
		}
		return instance;
	}

	private GroupDao(DBHelper groupDB) {
		this.groupDB = groupDB;
	}

	/**
	 * 往数据库中插入一条群组数据，已存在时更新
	 * 
	 * @param contact
	 */
	public void insertContact(GroupModel contact) {
		SQLiteDatabase sqliteDB = groupDB.getWritableDatabase(StringUtil
				.generateDBKey(DB_KEY));
		// A row counts as existing only when id, server domain and user uid all match. The same
		// three-column key is used by getGroupModel, updateGroup and deleteGroup.
		Cursor countCursor = sqliteDB
				.rawQuery(
						"select count(*) from GROUPS where id=? and server=? and group_uid=?",
						new String[] { String.valueOf(contact.getId()),
								String.valueOf(PreferenceHelper
										.getDomain(AwsClient.getInstance()
												.getmContext())),
								String.valueOf(PortalEnv.getInstance().getUser()
										.getUid()) });
		countCursor.moveToFirst();
		long count = countCursor.getLong(0);
		countCursor.close();
		// A count above zero means the group is already stored, so its row is rewritten rather
		// than duplicated.
		if (count > 0) {
			updateGroup(contact);
		} else {
			// Trims enough rows that the new insert leaves the total at MAX_COUNT. For example,
			// 100000 rows deletes 1, and 100005 rows deletes 6, leaving 99999 before the insert.
			int groupCount = listGroupCount();
			if (groupCount >= MAX_COUNT) {
				deleteOldGroup(groupCount - MAX_COUNT + 1);
			}
			ContentValues values = new ContentValues();
			values.put("id", contact.getId());
			values.put("groupName", contact.getGroupName());
			values.put("groupIcon", contact.getGroupIcon());
			// Records the local time of the write. deleteOldGroup sorts by this column to find the
			// oldest rows.
			values.put("groupUpdateTime",
					System.currentTimeMillis());
			values.put("groupMemberCount",
					contact.getGroupMemberCount());
			values.put("server", PreferenceHelper
					.getDomain(AwsClient.getInstance().getmContext()));
			values.put(
					"group_uid",
					PortalEnv.getInstance().getUser().getUid());
			values.put("last_update",
					contact.getLastUpdate());
			sqliteDB.insert("GROUPS", null, values);
		}
	}

	/**
	 * 根据id查询群组
	 * 
	 * @param id
	 */
	public GroupModel getGroupModel(String id) {
		SQLiteDatabase sqliteDB = groupDB.getReadableDatabase(StringUtil
				.generateDBKey(DB_KEY));
		Cursor c = sqliteDB.query("GROUPS", new String[] {
				"id", "groupName",
				"groupIcon", "groupMemberCount",
				"last_update" }, "id"
				+ "=? and " + "server" + "=? and "
				+ "group_uid" + "=?", new String[] { id,
				PreferenceHelper.getDomain(AwsClient.getInstance()
						.getmContext()),
				String.valueOf(PortalEnv.getInstance().getUser().getUid()) }, null, null, null);
		// On an empty result, moveToFirst fails and the cursor is after the last row, so the
		// method returns null.
		c.moveToFirst();
		GroupModel contact = null;

		if (!c.isAfterLast()) {
			contact = toGroupModel(c);
		}
		c.close();
		return contact;
	}

	/**
	 * 查询群组的总个数
	 */
	public int listGroupCount() {
		int result = 0;
		// If DBHelper reports no database file, the method returns 0 without opening the database.
		if (groupDB.dbExist()) {
			SQLiteDatabase sqliteDB = groupDB.getReadableDatabase(StringUtil
					.generateDBKey(DB_KEY));
			Cursor countCursor = sqliteDB
					.rawQuery(
							"select count(*) from GROUPS where server=? and group_uid=?",
							new String[] { String.valueOf(PreferenceHelper
									.getDomain(AwsClient.getInstance()
											.getmContext())),
									String.valueOf(PortalEnv.getInstance()
											.getUser().getUid()) });
			countCursor.moveToFirst();
			result = countCursor.getInt(0);
			countCursor.close();
		}

		return result;
	}

	/**
	 * 删除几个最老的群组 表中超出MAX_COUNT时从最老的数据依次删除
	 * 
	 * @param count
	 *            删除个数
	 */
	public void deleteOldGroup(int count) {

		SQLiteDatabase sqliteDB = groupDB.getWritableDatabase(StringUtil
				.generateDBKey(DB_KEY));

		// The count is concatenated straight into LIMIT. Ascending groupUpdateTime picks the rows
		// written longest ago, and the outer filter only deletes rows whose server matches the
		// current domain.
		sqliteDB.execSQL("delete from " + "GROUPS"
				+ " where " + "server" + "=?"
				+ " and " + "id" + " in "
				+ "(select " + "id" + " from "
				+ "GROUPS" + " order by "
				+ "groupUpdateTime" + " limit " + count + ")",
				new Object[] { PreferenceHelper.getDomain(AwsClient.getInstance()
						.getmContext()) });
	}

	/**
	 * 更新群组
	 * 
	 * @param contact
	 */
	public void updateGroup(GroupModel contact) {
		SQLiteDatabase sqliteDB = groupDB.getWritableDatabase(StringUtil
				.generateDBKey(DB_KEY));
		ContentValues values = new ContentValues();
		values.put("id", contact.getId());
		values.put("groupName", contact.getGroupName());
		values.put("groupIcon", contact.getGroupIcon());
		values.put("groupUpdateTime", System.currentTimeMillis());
		values.put("server", PreferenceHelper
				.getDomain(AwsClient.getInstance().getmContext()));
		// Writes the member count only when it is positive, so a zero count leaves the stored
		// value unchanged.
		if (contact.getGroupMemberCount() > 0) {
			values.put("groupMemberCount",
					contact.getGroupMemberCount());
		}
		values.put("group_uid",
				PortalEnv.getInstance().getUser().getUid());
		values.put("last_update", contact.getLastUpdate());
		// Changes nothing when no row matches the three-column key. The method never inserts, so
		// callers needing insert-or-update should use insertContact.
		sqliteDB.update(
				"GROUPS",
				values,
				"id" + "=? and " + "server"
						+ "=? and " + "group_uid" + "=?",
				new String[] {
						String.valueOf(contact.getId()),
						String.valueOf(PreferenceHelper
								.getDomain(AwsClient.getInstance()
										.getmContext())),
						String.valueOf(PortalEnv.getInstance().getUser()
								.getUid()) });
	}

	/**
	 * 删除一个群组
	 * 
	 * @param contact
	 */
	public void deleteGroup(GroupModel contact) {
		SQLiteDatabase sqliteDB = groupDB.getWritableDatabase(StringUtil
				.generateDBKey(DB_KEY));
		// Removes only the current user's row for the current domain. Rows with the same id stored
		// under another server or uid remain.
		sqliteDB.delete(
				"GROUPS",
				"id" + "=? and " + "server"
						+ "=? and " + "group_uid" + "=?",
				new String[] {
						String.valueOf(contact.getId()),
						String.valueOf(PreferenceHelper
								.getDomain(AwsClient.getInstance()
										.getmContext())),
						String.valueOf(PortalEnv.getInstance().getUser()
								.getUid()) });
	}

	/**
	 * 删除数据
	 * */
	public void deleteAll() {
		SQLiteDatabase sqliteDB = groupDB.getWritableDatabase(StringUtil
				.generateDBKey(DB_KEY));
		// Deletes every row, whatever its server or uid, unlike deleteAllWithUid.
		sqliteDB.execSQL("delete from " + "GROUPS");
	}

	/**
	 * 按uid删除数据
	 * */
	public void deleteAllWithUid(String server, String uid) {
		SQLiteDatabase sqliteDB = groupDB.getWritableDatabase(StringUtil
				.generateDBKey(DB_KEY));
		// Uses the server and uid passed in, not the current session's. String.valueOf turns a
		// null argument into the text "null", which then matches no real row.
		sqliteDB.execSQL("delete from " + "GROUPS" + " where "
				+ "server" + " = ? "
				+ " and " + "group_uid" + " = ?",
				new Object[] { String.valueOf(server), String.valueOf(uid) });
	}

	/**
	 * 将游标转换成群组
	 * 
	 * @param c
	 */
	private GroupModel toGroupModel(Cursor c) {
		GroupModel contact = new GroupModel();
		// Indexes 0 to 4 follow the projection order in getGroupModel: id, groupName, groupIcon,
		// groupMemberCount, last_update.
		contact.setId(c.getString(0));
		contact.setGroupName(c.getString(1));
		contact.setGroupIcon(c.getString(2));
		contact.setGroupMemberCount(c.getInt(3));
		contact.setLastUpdate(c.getLong(4));
		return contact;
	}

}
