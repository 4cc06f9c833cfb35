package com.em.ads.itf;

/**
 * The actions an ad spot and a supplier adapter both offer.
 */
public interface AdCoreAction {
    void loadAndShow();

    void loadOnly();

    void show();

    void destroy();
}
