// Stand-in for the id library's pool of hidden strings (com.mob.commons.StringPool). It holds none:
// every index answers null, so the callers take their failure branches.
package com.mob.commons;

public class StringPool {

    public static String get(int index) {
        return null;
    }
}
