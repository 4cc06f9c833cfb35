// Stand-in for the maker's log library (com.oblatix.ezvizlog, not served): its JSON helper, over Gson.
package com.oblatix.ezvizlog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** JSON text to and from objects. */
public final class JsonUtils {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** Null for null or malformed text. */
    public static Object fromJson(String json, Class<?> type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
