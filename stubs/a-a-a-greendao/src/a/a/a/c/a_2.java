// Stand-in for greenDAO's DaoConfig under the obfuscated name the app imports (a.a.a.c.a_2):
// holds greenDAO 2.1.0's DaoConfig of one DAO class. a() copies it, a(scope) sets its identity
// scope, b() gives that scope.
package a.a.a.c;

import android.database.sqlite.SQLiteDatabase;

import a.a.a.b.d;

import de.greenrobot.dao.internal.DaoConfig;

public class a_2 {

    private final DaoConfig config;

    public a_2(SQLiteDatabase db, Class<? extends a.a.a.a_2<?, ?>> daoClass) {
        this.config = new DaoConfig(db, daoClass);
    }

    private a_2(DaoConfig config) {
        this.config = config;
    }

    public a_2 a() {
        return new a_2(config.clone());
    }

    public void a(d identityScope) {
        config.initIdentityScope(identityScope.c());
    }

    /** null when the scope has not been set. */
    public a.a.a.b.a b() {
        return config.getIdentityScope() == null ? null : new a.a.a.b.a(config.getIdentityScope());
    }

    /** The greenDAO config itself, for the DAO base a.a.a.a_2. */
    public DaoConfig c() {
        return config;
    }
}
