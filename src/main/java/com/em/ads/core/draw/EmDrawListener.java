/*
 * The app's draw ad listener; it adds nothing to BaseADListener.
 */
package com.em.ads.core.draw;

import com.em.ads.itf.BaseADListener;

public interface EmDrawListener extends BaseADListener {
}
