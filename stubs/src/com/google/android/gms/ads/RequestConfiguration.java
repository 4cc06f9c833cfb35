/* Stand-in for Google Mobile Ads (play-services-ads): an ad service, not rebuilt here. Called members only. */
package com.google.android.gms.ads;

import java.util.List;

/** Test devices only change what a real server serves; the stand-in serves the same ad, so they are only accepted. */
public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
