/*
 * Hands texts back as SpannableString so that callers expecting a Spannable can use them directly;
 * init is an empty entry point that startup code can call.
 */
package com.evvalio.byod.portal.util;

import android.content.Context;
import android.text.SpannableString;

/**
 * Emoji in texts the portal shows. The platform's own font draws emoji, so a text is handed back
 * as a spannable of the same characters (offsets stay where they were), and init has no images
 * to load.
 */
public class AndroidEmoji {

    public static void init(Context context) {
    }

    /**
     * The text ready to show; null stays null.
     */
    public static CharSequence ensure(String input) {
        if (input == null) {
            return null;
        }
        // Returns a new SpannableString of the same characters, so spans a caller adds never touch
        // the input string.
        return new SpannableString(input);
    }
}
