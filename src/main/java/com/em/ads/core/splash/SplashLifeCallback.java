package com.em.ads.core.splash;

/**
 * The splash activity's pause and resume.
 */
public interface SplashLifeCallback {
    void onResume();

    void onPause();
}
