/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api.model;

public class SplashAdExtraData {
    private boolean disableShake;
    private boolean disableRotate;
    private boolean disableSlide;

    public void setDisableShakeStatus(boolean disable) {
        this.disableShake = disable;
    }

    public void setDisableRotateStatus(boolean disable) {
        this.disableRotate = disable;
    }

    public void setDisableSlideStatus(boolean disable) {
        this.disableSlide = disable;
    }
}
