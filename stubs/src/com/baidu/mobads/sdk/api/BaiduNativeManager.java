/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BaiduNativeManager {
    private final Context context;
    private final String placeId;

    public BaiduNativeManager(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    /** Delivers one express (template) ad, or onNativeFail for an empty place id. */
    public void loadExpressAd(RequestParameters parameters, final ExpressAdListener listener) {
        // Both loaders here ignore the RequestParameters and make no request: any non-blank place
        // id yields exactly one ad, whereas the SDK fetches ads from its servers and can report
        // onNoAd.
        final boolean ok = StandIn.load("express", placeId);
        final ExpressResponse response = ok ? new ExpressResponse(context, placeId) : null;
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (ok) {
                List<ExpressResponse> ads = new ArrayList<>();
                ads.add(response);
                listener.onNativeLoad(ads);
            } else {
                listener.onNativeFail(StandIn.NO_ID_CODE, StandIn.NO_ID_MESSAGE, null);
            }
        });
    }

    /** Delivers one portrait (draw) video ad, or onNativeFail for an empty place id. */
    public void loadPortraitVideoAd(RequestParameters parameters, final FeedAdListener listener) {
        final boolean ok = StandIn.load("portrait video", placeId);
        final NativeResponse response = ok ? new NativeResponse(placeId) : null;
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (ok) {
                List<NativeResponse> ads = new ArrayList<>();
                ads.add(response);
                listener.onNativeLoad(ads);
            } else {
                listener.onNativeFail(StandIn.NO_ID_CODE, StandIn.NO_ID_MESSAGE, null);
            }
        });
    }

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> ads);

        void onNoAd(int code, String message, ExpressResponse response);

        void onNativeFail(int code, String message, ExpressResponse response);

        void onLpClosed();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNoAd(int code, String message, NativeResponse response);

        void onNativeFail(int code, String message, NativeResponse response);

        void onLpClosed();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }
}
