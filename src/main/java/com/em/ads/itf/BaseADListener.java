package com.em.ads.itf;

import com.em.ads.model.consts.EmAdError;

/**
 * The app's listener of an ad spot; every call comes on the main thread.
 */
public interface BaseADListener {
    void onAdSucceed();

    void onAdFailed(EmAdError error);

    void onAdExposure();

    void onAdClicked();

    void onAdClose();
}
