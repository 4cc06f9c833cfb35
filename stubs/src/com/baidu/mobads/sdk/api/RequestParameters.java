/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

public final class RequestParameters {
    private final Map<String, String> extras;
    private final Map<String, String> custExt;
    private final int width;
    private final int height;

    private RequestParameters(Builder builder) {
        // These copies are never read by any loader in this stub, so extras, custom values and
        // sizes don't change the ad delivered, as they can in the SDK.
        extras = new HashMap<>(builder.extras);
        custExt = new HashMap<>(builder.custExt);
        width = builder.width;
        height = builder.height;
    }

    public static class Builder {
        private final Map<String, String> extras = new HashMap<>();
        private final Map<String, String> custExt = new HashMap<>();
        private int width;
        private int height;

        public Builder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Builder addCustExt(String key, String value) {
            custExt.put(key, value);
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
