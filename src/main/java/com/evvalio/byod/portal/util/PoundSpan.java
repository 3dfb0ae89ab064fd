/*
 * A text colour span with one fixed colour, plus a shared pattern that finds text enclosed between
 * two '#' signs.
 */
package com.evvalio.byod.portal.util;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

public class PoundSpan extends ForegroundColorSpan{
	
	public static final Pattern pattern = Pattern.compile("#[\u4e00-\u9fa5\\w\\d- ]{1,}#");
	
	public PoundSpan() {
		super(Color.parseColor("#4A84C0"));
	}
		
	private PoundSpan(int color) {
		super(color);
	}
		
}
