/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.banner.unitgroup.api;

import android.view.View;
import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomBannerAdapter extends ATBaseAdAdapter {
    /** Set by whoever plays TopOn's part before the banner view is shown. */
    public CustomBannerEventListener mImpressionEventListener;

    /** The view TopOn puts into its banner container. */
    public abstract View getBannerView();
}
