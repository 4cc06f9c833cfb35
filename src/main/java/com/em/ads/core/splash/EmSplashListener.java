/*
 * The app's splash listener; it adds nothing to BaseADListener.
 */
package com.em.ads.core.splash;

import com.em.ads.itf.BaseADListener;

public interface EmSplashListener extends BaseADListener {
}
