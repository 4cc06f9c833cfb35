/*
 * The app's native express listener, adding render success and failure.
 */
package com.em.ads.core.nati;

import com.em.ads.itf.BaseADListener;

public interface EmNativeExpressListener extends BaseADListener {
    void onAdRenderSuccess();

    void onAdRenderFailed();
}
