/*
 * Compile-time constants for the library's build type, debug flag and version name, plus enable
 * and test-mode switches.
 */
package com.em.ads;

public final class AdsBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.em.ads";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "v2.28";

    public static final boolean ENABLED = true;
    public static final boolean TEST_MODE = false;
}
