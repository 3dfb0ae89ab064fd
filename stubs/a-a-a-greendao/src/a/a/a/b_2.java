// Stand-in for greenDAO's AbstractDaoMaster under the obfuscated name the app imports (a.a.a.b_2):
// keeps the database, the schema version and one DaoConfig (a.a.a.c.a_2) per registered DAO class,
// from which the master's sessions are made.
package a.a.a;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public abstract class b_2 {

    protected final SQLiteDatabase db;
    protected final int schemaVersion;
    protected final Map<Class<? extends a_2<?, ?>>, a.a.a.c.a_2> daoConfigMap;

    public b_2(SQLiteDatabase db, int schemaVersion) {
        this.db = db;
        this.schemaVersion = schemaVersion;
        this.daoConfigMap = new HashMap<Class<? extends a_2<?, ?>>, a.a.a.c.a_2>();
    }

    protected void registerDaoClass(Class<? extends a_2<?, ?>> daoClass) {
        daoConfigMap.put(daoClass, new a.a.a.c.a_2(db, daoClass));
    }

    public abstract c_2 newSession();

    public abstract c_2 newSession(a.a.a.b.d identityScope);
}
