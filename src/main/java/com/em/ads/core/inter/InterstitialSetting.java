/*
 * The mute options an interstitial adapter reads from its spot.
 */
package com.em.ads.core.inter;

import com.em.ads.itf.BaseAdapterEvent;

public interface InterstitialSetting extends BaseAdapterEvent {
    boolean isAutoPlayMuted();

    boolean isDetailPageMuted();
}
