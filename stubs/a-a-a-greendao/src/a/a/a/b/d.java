// Stand-in for greenDAO's IdentityScopeType under the obfuscated name the app imports (a.a.a.b.d):
// a is the session-wide identity scope (IdentityScopeType.Session).
package a.a.a.b;

import de.greenrobot.dao.identityscope.IdentityScopeType;

public enum d {
    a(IdentityScopeType.Session);

    private final IdentityScopeType type;

    d(IdentityScopeType type) {
        this.type = type;
    }

    public IdentityScopeType c() {
        return type;
    }
}
