package com.evvalio.byod.portal.modelkit.common.util;

import com.star.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * The gesture password as a string: each cell of the 3x3 grid, in drawing order, as the digit
 * row * 3 + column (so the top row is 0 1 2).
 */
public class LockPatternUtil1 {

    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    /**
     * Whether the drawn pattern is the stored one; an empty pattern or stored string never
     * matches.
     */
    public static boolean checkStrPattern(List<LockPatternView.Cell> pattern, String storedPattern) {
        if (pattern == null || pattern.isEmpty() || storedPattern == null || storedPattern.isEmpty()) {
            return false;
        }
        return storedPattern.equals(patternToString(pattern));
    }
}
