// Stand-in for greenDAO's Property under the obfuscated name the app's DAOs use (a.a.a.g):
// greenDAO 2.1.0's Property, whose a(value) is eq(value).
package a.a.a;

import a.a.a.d.e;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

public class g extends Property {

    public g(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }

    /** column = value */
    public e a(Object value) {
        final WhereCondition condition = eq(value);
        return new e() {
            @Override
            public void appendTo(StringBuilder builder, String tableAlias) {
                condition.appendTo(builder, tableAlias);
            }

            @Override
            public void appendValuesTo(java.util.List<Object> values) {
                condition.appendValuesTo(values);
            }
        };
    }
}
