// Stand-in for greenDAO's QueryBuilder as the app uses it (a.a.a.d.f): greenDAO 2.1.0's builder,
// where a(condition, more) is where(...) and b() is unique().
package a.a.a.d;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

public class f<T> extends QueryBuilder<T> {

    public f(AbstractDao<T, ?> dao) {
        super(dao);
    }

    public f<T> a(e condition, e... more) {
        where(condition, more);
        return this;
    }

    public T b() {
        return unique();
    }
}
