/*
 * The app's interstitial listener; it adds nothing to BaseADListener.
 */
package com.em.ads.core.inter;

import com.em.ads.itf.BaseADListener;

public interface EmInterstitialListener extends BaseADListener {
}
