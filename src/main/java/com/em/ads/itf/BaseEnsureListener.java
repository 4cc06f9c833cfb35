package com.em.ads.itf;

/**
 * A task handed to EmUtil.switchMainThread.
 */
public interface BaseEnsureListener {
    void ensure();
}
