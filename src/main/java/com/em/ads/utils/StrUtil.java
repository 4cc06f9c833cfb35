package com.em.ads.utils;

public class StrUtil {
    /**
     * Null-safe String.replace: a null source gives "".
     */
    public static String replace(String src, String target, String replacement) {
        return src == null ? "" : src.replace(target, replacement);
    }
}
