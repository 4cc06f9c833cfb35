/* Stand-in for the JD (JADYun) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.jd.ad.sdk.bl.initsdk;

public class JADYunSdkConfig {
    final String appId;

    private JADYunSdkConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /** The stand-in prints only its fixed lines, so the log switch changes nothing. */
        public Builder setEnableLog(boolean enableLog) {
            return this;
        }

        /** The stand-in collects no device data, so the controller is only accepted. */
        public Builder setPrivateController(JADPrivateController controller) {
            return this;
        }

        /** The stand-in keeps no cross-process state, so this is only accepted. */
        public Builder setSupportMultiProcess(boolean support) {
            return this;
        }

        public JADYunSdkConfig build() {
            return new JADYunSdkConfig(appId);
        }
    }
}
