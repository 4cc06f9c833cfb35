/*
 * Holds the init settings in final fields that only the nested Builder fills: the Builder's
 * constructor takes the application and EM app id, debug defaults to false, and the wx app id can
 * be set afterwards.
 */
package com.em.ads.model.bean;

import android.app.Application;

/**
 * What EmAds.init needs: the application, the EM app id, the log switch and the WeChat app id.
 */
public class EmConfig {
    private final Application application;
    private final String emAppId;
    private final boolean debug;
    private final String wxAppId;

    private EmConfig(Builder builder) {
        this.application = builder.application;
        this.emAppId = builder.emAppId;
        this.debug = builder.debug;
        this.wxAppId = builder.wxAppId;
    }

    public Application getApplication() {
        return application;
    }

    public String getEmAppId() {
        return emAppId;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public static class Builder {
        private final Application application;
        private final String emAppId;
        private boolean debug;
        /**
         * Starts as an empty string, so getWxAppId gives null only if wxAppId(null) is called.
         */
        private String wxAppId = "";

        public Builder(Application application, String emAppId) {
            this.application = application;
            this.emAppId = emAppId;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder wxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        /**
         * Each call copies the builder's current values into a new EmConfig; later setter calls
         * don't change configs already built.
         */
        public EmConfig build() {
            return new EmConfig(this);
        }
    }
}
