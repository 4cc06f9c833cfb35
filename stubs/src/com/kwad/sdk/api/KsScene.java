/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.SplashAdExtraData;

public class KsScene {
    final long posId;
    final int adNum;
    final SplashAdExtraData splashExtraData;
    int width;

    KsScene(Builder builder) {
        posId = builder.posId;
        adNum = builder.adNum;
        splashExtraData = builder.splashExtraData;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public static class Builder {
        private final long posId;
        private int adNum = 1;
        private SplashAdExtraData splashExtraData;

        public Builder(long posId) {
            this.posId = posId;
        }

        /**
         * Stored only: loaders here always return one ad, unlike the real SDK's requested count.
         */
        public Builder adNum(int adNum) {
            this.adNum = adNum;
            return this;
        }

        public Builder setSplashExtraData(SplashAdExtraData extraData) {
            this.splashExtraData = extraData;
            return this;
        }

        public KsScene build() {
            return new KsScene(this);
        }
    }
}
