/* Stand-in for the JD (JADYun) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.jd.ad.sdk.splash;

public interface JADSplashCountDownListener {
    /** Milliseconds left of the splash. */
    void onCountdown(int time);
}
