/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.List;

/** One loaded native (portrait video) ad; its views are shown by FeedPortraitVideoView. */
public class NativeResponse {
    private final String placeId;
    private AdInteractionListener listener;
    private boolean exposed;

    NativeResponse(String placeId) {
        this.placeId = placeId;
    }

    String getPlaceId() {
        return placeId;
    }

    /** Taps on the click views report onAdClick to the listener. */
    public void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        this.listener = listener;
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(v -> click());
                }
            }
        }
    }

    void click() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    void expose() {
        if (!exposed) {
            exposed = true;
            if (listener != null) {
                listener.onADExposed();
            }
        }
    }

    public String getECPMLevel() {
        return StandIn.priceLevel(placeId);
    }

    public void biddingSuccess(LinkedHashMap<String, Object> info, BiddingListener listener) {
        StandIn.win(placeId, info, listener);
    }

    public void biddingFail(LinkedHashMap<String, Object> info, BiddingListener listener) {
        StandIn.loss(placeId, info, listener);
    }

    public interface AdInteractionListener {
        void onAdUnionClick();

        void onADExposed();

        void onADExposureFailed(int reason);

        void onAdClick();

        void onADStatusChanged();
    }
}
