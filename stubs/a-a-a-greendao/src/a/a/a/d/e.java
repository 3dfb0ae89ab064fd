// Stand-in for greenDAO's WhereCondition under the obfuscated name the app imports (a.a.a.d.e).
package a.a.a.d;

import de.greenrobot.dao.query.WhereCondition;

public interface e extends WhereCondition {
}
