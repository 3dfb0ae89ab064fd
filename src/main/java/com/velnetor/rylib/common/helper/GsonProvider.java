/*
 * Created once when the class loads and returned to every caller, so no configuration differs
 * between uses.
 */
package com.velnetor.rylib.common.helper;

import com.google.gson.Gson;

/**
 * The one Gson instance that the library's response parsing shares (Gson is thread-safe).
 */
public class GsonProvider {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
