/*
 * Defines a text span that shows "label<value>" tokens as just their bracketed value. The public
 * pattern recognises a token: one or more CJK ideographs, word characters or hyphens, then the
 * same kind of run inside angle brackets. getSize and draw both use that pattern on the spanned
 * text, so the width reserved matches the text drawn. When the spanned text no longer ends with
 * '>', draw calls the ondelete hook instead of drawing.
 */
package com.evvalio.byod.portal.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtSpan extends ReplacementSpan {
    
    /**
     * Example: "team-a<Alice>" matches and is shown as "Alice"; "Alice" alone does not match.
     */
    public static final Pattern pattern = Pattern.compile("[\u4e00-\u9fa5\\w\\d-]{1,}<[\u4e00-\u9fa5\\w\\d-]{1,}>");
    
    private int color;
    
    
    public AtSpan(int color) {
        this.color = color;
    }
    
    /**
     * A matching token that ends with '>' reserves the width of the text between its first '<' and
     * first '>'. A match without a closing '>' reserves zero width. Non-matching text keeps its
     * normal width.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        int size = 0;
        String string = text.subSequence(start, end).toString();
        
        if (pattern.matcher(string).find()) {
            if (string.endsWith(">")) {
                string = string.subSequence(string.indexOf("<") + 1, string.indexOf(">")) + "";
                size = Math.round(paint.measureText(string, 0, string.length()));
            }
        } else {
            size = Math.round(paint.measureText(text, start, end));
        }
        
        return size;
    }
    
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        
        // The matcher runs over the whole text, while the substring checks use only this span's
        // range.
        Matcher m = pattern.matcher(text);
        String string = text.subSequence(start, end).toString();
        if (string.endsWith(">")) {
            if (m.find()) {
                string = string.subSequence(
                        string.indexOf("<") + 1, string.indexOf(">")) + "";
            }
            if (color > 0) {
                paint.setColor(color);
            }
            canvas.drawText(string, 0, string.length(), x, y, paint);
        } else {
            // Reached when the span's text no longer ends with '>'. Nothing is drawn in that case.
            ondelete(start, end, string);
        }
        
    }
    
    /**
     * Empty hook. Subclasses can override it to react when a token loses its closing bracket.
     */
    protected void ondelete(int start, int end, String text) {
    }
    
}
