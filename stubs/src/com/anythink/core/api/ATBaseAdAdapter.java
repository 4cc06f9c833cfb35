/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Map;

/**
 * Base of all custom network adapters. TopOn creates an adapter by class name, sets
 * {@link #mLoadListener} and calls loadCustomNetworkAd or startBiddingRequest.
 */
public abstract class ATBaseAdAdapter {
    /** Set by whoever plays TopOn's part before a load. */
    public ATCustomLoadListener mLoadListener;

    public abstract String getNetworkName();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra,
            Map<String, Object> localExtra);

    /** A client-side bid request; an adapter that does not bid returns false. */
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra,
            Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        return false;
    }

    public abstract void destory();

    public void notifyATLoadFail(String errorCode, String errorMsg) {
        if (mLoadListener != null) {
            mLoadListener.onAdLoadError(errorCode, errorMsg);
        }
    }

    public void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
