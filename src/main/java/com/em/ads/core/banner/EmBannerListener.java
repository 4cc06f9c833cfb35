/*
 * The app's banner listener; it adds nothing to BaseADListener.
 */
package com.em.ads.core.banner;

import com.em.ads.itf.BaseADListener;

public interface EmBannerListener extends BaseADListener {
}
