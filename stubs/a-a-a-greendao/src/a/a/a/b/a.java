// Stand-in for greenDAO's IdentityScope as the app's DaoSession uses it (a.a.a.b.a): a() empties
// the DAO's identity scope (IdentityScope.clear).
package a.a.a.b;

import de.greenrobot.dao.identityscope.IdentityScope;

public class a {

    private final IdentityScope<?, ?> scope;

    public a(IdentityScope<?, ?> scope) {
        this.scope = scope;
    }

    public void a() {
        scope.clear();
    }
}
