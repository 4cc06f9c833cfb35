package com.em.ads.core.banner;

import android.view.ViewGroup;

import com.em.ads.itf.BaseAdapterEvent;

/**
 * What a banner adapter reads of its ad spot.
 */
public interface BannerSetting extends BaseAdapterEvent {
    ViewGroup getContainer();

    /** Seconds between refreshes; 0 is none. */
    int getRefreshInterval();

    float getCsjExpressViewAcceptedWidth();

    float getCsjExpressViewAcceptedHeight();
}
