/*
 * Holds process-wide ad settings in one lazily created shared instance whose public fields callers
 * read and write directly; getTimeout turns the stored timeout into a clamped value.
 */
package com.em.ads;

public class AdConfig {

    private static AdConfig instance;

    public boolean debugEnabled = false;
    public boolean testMode = false;
    public boolean logEnabled = false;
    public boolean personalized = false;

    public String appId = "";
    public String appName = "";
    public String channel = "";
    public String region = "";
    public String customData = "";
    public boolean initialized = false;
    public int timeout = -1;

    private AdConfig() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public synchronized static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    /**
     * Zero or negative yields -1; other values are clamped to 3000..30000, e.g. 1200 gives 3000,
     * 45000 gives 30000, 5000 stays 5000.
     */
    public int getTimeout() {
        int result = this.timeout;
        try {
            if (timeout <= 0) {
                result = -1;
            } else if (timeout < 3000) {
                result = 3000;
            } else if (timeout > 30000) {
                result = 30000;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
