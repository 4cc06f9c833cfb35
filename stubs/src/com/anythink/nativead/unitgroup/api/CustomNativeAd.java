/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.nativead.unitgroup.api;

import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.BaseAd;
import com.anythink.nativead.api.ATNativePrepareInfo;

/** A native ad a custom adapter hands to TopOn; its notify methods report to TopOn's event listener. */
public abstract class CustomNativeAd extends BaseAd {
    private CustomNativeEventListener nativeEventListener;

    /** Set by whoever plays TopOn's part once it holds the ad. */
    public void setNativeEventListener(CustomNativeEventListener listener) {
        this.nativeEventListener = listener;
    }

    public abstract void prepare(View view, ATNativePrepareInfo prepareInfo);

    public abstract ViewGroup getCustomAdContainer();

    public abstract View getAdMediaView(Object... objects);

    public abstract View getAdIconView();

    public abstract void clear(View view);

    public abstract void destroy();

    public final void notifyAdImpression() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdImpression();
        }
    }

    public final void notifyAdClicked() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdClicked();
        }
    }

    public final void notifyAdDislikeClick() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdDislikeClick();
        }
    }

    public final void notifyDeeplinkCallback(boolean isSuccess) {
        if (nativeEventListener != null) {
            nativeEventListener.onDeeplinkCallback(isSuccess);
        }
    }
}
