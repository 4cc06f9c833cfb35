package com.em.ads.core.draw;

import android.view.ViewGroup;

import com.em.ads.itf.BaseAdapterEvent;

/**
 * What a draw (full-screen video feed) adapter reads of its ad spot.
 */
public interface DrawSetting extends BaseAdapterEvent {
    ViewGroup getAdContainer();

    /** dp */
    float getCsjExpressWidth();

    float getCsjExpressHeight();

    boolean isAutoPlayMuted();

    boolean isDetailPageMuted();
}
