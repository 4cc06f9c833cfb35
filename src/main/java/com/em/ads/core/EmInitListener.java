package com.em.ads.core;

/**
 * The outcome of EmAds.init.
 */
public interface EmInitListener {
    void onSuccess();

    void onFail(Exception e);
}
