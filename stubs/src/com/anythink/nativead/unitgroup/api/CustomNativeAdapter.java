/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.nativead.unitgroup.api;

import com.anythink.core.api.ATBaseAdAdapter;

/** A native adapter reports its loaded CustomNativeAd through mLoadListener or the bidding listener. */
public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
}
