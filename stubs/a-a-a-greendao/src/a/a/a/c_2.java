// Stand-in for greenDAO's AbstractDaoSession under the obfuscated name the app imports (a.a.a.c_2):
// greenDAO 2.1.0's own session class, under this name.
package a.a.a;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;

public class c_2 extends AbstractDaoSession {

    public c_2(SQLiteDatabase db) {
        super(db);
    }
}
