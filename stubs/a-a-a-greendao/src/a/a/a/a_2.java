// Stand-in for greenDAO's AbstractDao under the obfuscated name the app imports (a.a.a.a_2):
// greenDAO 2.1.0's DAO on the DaoConfig that a.a.a.c.a_2 holds, whose queryBuilder is the
// a.a.a.d.f form (a = where, b = unique).
package a.a.a;

import a.a.a.d.f;

import de.greenrobot.dao.AbstractDao;

public abstract class a_2<T, K> extends AbstractDao<T, K> {

    public a_2(a.a.a.c.a_2 config) {
        super(config.c());
    }

    public a_2(a.a.a.c.a_2 config, c_2 session) {
        super(config.c(), session);
    }

    @Override
    public f<T> queryBuilder() {
        return new f<T>(this);
    }
}
