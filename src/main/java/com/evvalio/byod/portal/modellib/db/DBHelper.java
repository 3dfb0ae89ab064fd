/*
 * Opens the app's SQLCipher-encrypted database and keeps its schema current. Six tables (MESSAGE,
 * CONTACT, GROUPS, DEPTTABLE, USERTABLE and t_group_members) are created on first use and
 * re-created if missing on every open. onUpgrade drops old message tables and adds the columns
 * that older files lack. One shared instance is handed out by getInstance, and callers such as
 * DeptDao open it with a key derived from pwd. Columns added during an upgrade are back-filled
 * with the server domain and user id read from preferences, so rows written before the upgrade
 * still match queries filtered by server and uid.
 */
package com.evvalio.byod.portal.modellib.db;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Returns the one shared helper, creating it on the first call with the context passed then;
     * contexts passed on later calls are ignored.
     */
    public static DBHelper getInstance(Context ctx){
        if(dbHelper == null){
            dbHelper = new DBHelper(ctx);
        }
        return dbHelper;
    }

    private static DBHelper dbHelper;
    /**
     * Two file names exist; the constructor and dbExist both pick the second one on API 28 and
     * above, and the two checks must stay in step or dbExist would look at a different file than
     * the one opened.
     */
    private static final String DATABASE_NAME = "MobilePortalEvvalio_1.db";
    private static final String DATABASE_NAME_P = "MobilePortalEvvalio_2.db";
    /**
     * Raising this number makes the library call onUpgrade on existing files, passing the stored
     * version as oldVersion.
     */
    private static final int DATABASE_VERSION = 24;

    /**
     * DeptDao passes this through StringUtil.generateDBKey to get the key for every
     * getReadableDatabase and getWritableDatabase call.
     */
    public static final String pwd = "DB_PASSWORD_PLACEHOLDER";

    private Context context;

    private DBHelper(Context context) {
        super(context, android.os.Build.VERSION.SDK_INT >= 28 ? DATABASE_NAME_P : DATABASE_NAME, null, DATABASE_VERSION);
        // SQLCipher's native libraries have to be loaded before any database is opened through
        // this helper.
        SQLiteDatabase.loadLibs(context);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses CREATE TABLE IF NOT EXISTS, so running this on an existing file
        // leaves tables that are already present untouched; onOpen relies on that.
        createMessageTable(db);
        createContactTable(db);
        createGroupTable(db);
        createDeptTable(db);
        createUserTable(db);
        createGroupMembersTable(db);
    }

    public void createMessageTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS MESSAGE (id TEXT,APPID TEXT,MSGTITLE TEXT," +
                "ICONURL TEXT,MSGCONTENT TEXT,MSGTEXTCONTENT TEXT,MSGTYPE INTEGER,MSGSTATUS INTEGER," +
                "MSGTIME INTEGER,MSGDAY INTEGER,MSGFROM TEXT,server TEXT,m_uid TEXT,m_nobile_appid TEXT,APPNAME TEXT);");
    }

    public void createGroupTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS GROUPS " +
                "(id TEXT,groupName TEXT,groupIcon TEXT,server TEXT,group_uid TEXT," +
                "groupUpdateTime INTEGER,groupMemberCount INTEGER,create_user TEXT," +
                "owner TEXT,last_update INTEGER,stop_notify INTEGER);");
    }

    public void createContactTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS CONTACT (userId TEXT,uniqueId TEXT,userName TEXT," +
                "userPhoto TEXT,photoLastModified TEXT,user_uid TEXT,userUpdateTime INTEGER);");
    }

    public void createDeptTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS DEPTTABLE " +
                "(parentId TEXT,name TEXT,server TEXT,dept_uid TEXT,deptJson TEXT);");
    }

    public void createUserTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS USERTABLE " +
                "(userId TEXT,userName TEXT,server TEXT,user_uid TEXT,userJson TEXT);");
    }

    public void createH5FileCacheTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS awsh5filecaches " +
                "(id TEXT,fileName TEXT,filePath TEXT,fileDownloadUrl TEXT,server TEXT," +
                "fileSize INTEGER,fileLastDownloadTime INTEGER);");
    }

    public void createGroupMembersTable(SQLiteDatabase db){
        // The unique pair stops the same member from being stored twice in one group; _id is
        // generated by autoincrement.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_group_members ( _id INTEGER primary key autoincrement ," +
                "t_group_id TEXT,t_member_id TEXT," +
                "member_name TEXT,member_icon TEXT," +
                "server TEXT,group_create_time INTEGER NOT NULL DEFAULT 0,group_member_manager  TINYINT(2) NOT NULL DEFAULT 0," +
                "unique(t_group_id, t_member_id) );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any old version of 8 or lower takes the same path: MESSAGE is dropped and re-created
        // with the current columns, losing its rows. From version 9 up the table is kept and only
        // patched below.
        if(oldVersion == 1){
            db.execSQL("DROP TABLE MESSAGE;");
            createMessageTable(db);
        }else if(oldVersion == 2){
            db.execSQL("DROP TABLE MESSAGE;");
            createMessageTable(db);
        }else if(oldVersion == 3 || oldVersion == 4){
            db.execSQL("DROP TABLE MESSAGE;");
            createMessageTable(db);
        }else {
            if(oldVersion <= 8){
                db.execSQL("DROP TABLE MESSAGE;");
                createMessageTable(db);
            }
        }

        // Tables added in later versions are created if missing; existing ones keep their data.
        createContactTable(db);
        createGroupTable(db);
        createDeptTable(db);
        createUserTable(db);
        createGroupMembersTable(db);

        // Each check reads the table's stored CREATE text, so a column already present (for
        // example in a freshly re-created MESSAGE) is not added a second time, which would make
        // ALTER TABLE fail.
        if(!DBUtil.isExistField(db, "MESSAGE", "MSGTEXTCONTENT")){
            db.execSQL("ALTER TABLE MESSAGE ADD COLUMN  MSGTEXTCONTENT TEXT;");
        }
        if(!DBUtil.isExistField(db, "MESSAGE", "APPNAME")){
            db.execSQL("ALTER TABLE MESSAGE ADD COLUMN  APPNAME TEXT;");
        }
        if(!DBUtil.isExistField(db, "GROUPS", "groupMemberCount")){
            db.execSQL("ALTER TABLE GROUPS ADD COLUMN  groupMemberCount INTEGER;");
        }

        // The domain and user id become the default values of the new server and uid columns,
        // tagging existing rows with the account that is signed in at upgrade time.
        String domain = PreferenceHelper.getDomain(context);
        if(TextUtils.isEmpty(domain)){
            domain = "";
        }
        String uid = "";
        // Rebuilds the current User from the saved info JSON and stores it in PortalEnv. Company
        // and user number are filled from their own keys, and the uid comes from a separate
        // preference when the JSON has none. Any parse failure is swallowed and uid stays "",
        // giving empty defaults.
        try {
            JSONObject obj = JSONObject.parseObject(PreferenceHelper.getInfo(context));
            User user = JSON.parseObject(obj.toJSONString(),User.class);
            if(obj.containsKey("companyName")){
                user.setCompany(obj.getString("companyName"));
            }
            if(obj.containsKey("userNumber")){
                user.setUserNumber(obj.getString("userNumber"));
            }
            if(TextUtils.isEmpty(user.getUid())){
                user.setUid(PreferenceHelper.getUID(context));
            }
            PortalEnv.getInstance().setUser(user);
            uid = PortalEnv.getInstance().getUser().getUid();
        }catch (Exception e){
        }
        if(TextUtils.isEmpty(domain)){
            domain = "";
        }
        // escape quotes so the values can be used as SQL string literals
        domain = domain.replace("'", "''");
        // String.valueOf turns a null uid into text before escaping. For example, a value ab'c is
        // written as ab''c, so the default clause reads 'ab''c'.
        uid = String.valueOf(uid).replace("'", "''");
        // ADD COLUMN with a default gives every existing row that value, which is how old rows
        // receive the domain.
        if(!DBUtil.isExistField(db, "MESSAGE", "server")){
            db.execSQL("ALTER TABLE MESSAGE ADD COLUMN  server TEXT default '" + domain + "';");
        }
        if(!DBUtil.isExistField(db, "USERTABLE", "server")){
            db.execSQL("ALTER TABLE USERTABLE ADD COLUMN  server TEXT default '" + domain + "';");
        }
        if(!DBUtil.isExistField(db, "DEPTTABLE", "server")){
            db.execSQL("ALTER TABLE DEPTTABLE ADD COLUMN  server TEXT default '" + domain + "';");
        }
        if(!DBUtil.isExistField(db, "GROUPS", "server")){
            db.execSQL("ALTER TABLE GROUPS ADD COLUMN  server TEXT default '" + domain + "';");
        }
        if(!DBUtil.isExistField(db, "GROUPS", "create_user")){
            // create_user, owner, stop_notify, last_update and m_nobile_appid get fixed defaults
            // rather than account-specific ones.
            db.execSQL("ALTER TABLE GROUPS ADD COLUMN  create_user TEXT default '';");
        }
        if(!DBUtil.isExistField(db, "GROUPS", "owner")){
            db.execSQL("ALTER TABLE GROUPS ADD COLUMN  owner TEXT default '';");
        }
        if(!DBUtil.isExistField(db, "GROUPS", "stop_notify")){
            db.execSQL("ALTER TABLE GROUPS ADD COLUMN  stop_notify INTEGER default 0;");
        }
        if(!DBUtil.isExistField(db, "MESSAGE", "m_uid")){
            db.execSQL("ALTER TABLE MESSAGE ADD COLUMN  m_uid TEXT default '" + uid + "';");
        }
        if(!DBUtil.isExistField(db, "GROUPS", "group_uid")){
            db.execSQL("ALTER TABLE GROUPS ADD COLUMN  group_uid TEXT default '" + uid + "';");
        }
        if(!DBUtil.isExistField(db, "DEPTTABLE", "dept_uid")){
            db.execSQL("ALTER TABLE DEPTTABLE ADD COLUMN  dept_uid TEXT default '" + uid + "';");
        }
        if(!DBUtil.isExistField(db, "USERTABLE", "user_uid")){
            db.execSQL("ALTER TABLE USERTABLE ADD COLUMN  user_uid TEXT default '" + uid + "';");
        }
        if(!DBUtil.isExistField(db, "GROUPS", "last_update")){
            db.execSQL("ALTER TABLE GROUPS ADD COLUMN  last_update INTEGER default 0;");
        }
        if(!DBUtil.isExistField(db, "MESSAGE", "m_nobile_appid")){
            db.execSQL("ALTER TABLE MESSAGE ADD COLUMN  m_nobile_appid TEXT default '';");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Running onCreate on every open re-creates any of the six tables that has gone missing
        // and leaves the others as they are.
        onCreate(db);
    }

    /**
     * Checks the file on disk without opening it, so a caller can learn whether a database exists
     * without creating one, which getReadableDatabase would do.
     */
    public boolean dbExist(){
        String name = android.os.Build.VERSION.SDK_INT >= 28 ? DATABASE_NAME_P : DATABASE_NAME;
        File file = context.getDatabasePath(name);
        return file.exists();
    }
}
