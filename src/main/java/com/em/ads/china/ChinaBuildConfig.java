/*
 * Compile-time constants naming this module's application id, build type and debug flag.
 */
package com.em.ads.china;

public final class ChinaBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.em.ads.china";
    public static final String BUILD_TYPE = "release";
}
