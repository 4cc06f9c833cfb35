/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.splashad.unitgroup.api;

import android.app.Activity;
import android.view.ViewGroup;
import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomSplashAdapter extends ATBaseAdAdapter {
    /** Set by whoever plays TopOn's part before show. */
    public CustomSplashEventListener mImpressionListener;
    /** Load timeout in milliseconds; an adapter may take it from its extras. */
    public int mFetchAdTimeout;

    public abstract boolean isAdReady();

    public abstract void show(Activity activity, ViewGroup container);
}
