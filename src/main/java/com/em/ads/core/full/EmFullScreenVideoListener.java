/*
 * The app's full-screen video listener, adding cached, complete and skipped.
 */
package com.em.ads.core.full;

import com.em.ads.itf.BaseADListener;

public interface EmFullScreenVideoListener extends BaseADListener {
    void onVideoCached();

    void onVideoComplete();

    void onVideoSkipped();
}
