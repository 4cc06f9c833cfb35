/*
 * Adapts a Baidu portrait video feed ad to the draw flow of BaseDrawAdapter. doLoad initialises
 * the SDK through BDUtil, creates a FeedPortraitVideoView and requests portrait video ads with
 * feedAdListener. On load, the first NativeResponse is stored, registered for interaction on that
 * view and bound to it with setAdData before success is reported. doShow then adds the prepared
 * view and starts playback, and doDestroy stops it. nativeResponse and feedVideoView are shared by
 * loading, showing, bidding and eCPM.
 */
package com.em.ads.supplier.baidu;

import android.app.Activity;
import android.view.View;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.FeedPortraitVideoView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.em.ads.c.BaseDrawAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.draw.DrawSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BDDrawAdapter extends BaseDrawAdapter {

    private static final String TAG = "BDDrawAdapter";
    /**
     * First response of the last successful load; null before loading and after doDestroy.
     */
    private NativeResponse nativeResponse;
    /**
     * Created in doLoad before the request is sent, so it already exists when onNativeLoad
     * registers and binds the ad to it.
     */
    private FeedPortraitVideoView feedVideoView;

    public BDDrawAdapter(SoftReference<Activity> activity, DrawSetting setting) {
        super(activity, setting);
    }

    @Override
    public void biddingFail(Integer bidEcpm, BiddingLoseType loseType, SdkSupplier bidSupplier) {
        // Bidding notices are sent only when a response exists and a price is given; the SDK's
        // reply is only logged.
        if (nativeResponse != null && bidEcpm != null) {
            LinkedHashMap<String, Object> failInfo = BDUtil.failInfo(bidEcpm, loseType, bidSupplier);
            nativeResponse.biddingFail(failInfo, (isWin, message, hashMap) ->
                    EmLog.d(TAG, "bd#onBiddingResult：b=" + isWin + ",s=" + message + ",hashMap=" + hashMap));
        }
    }

    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {
        // Same guard as biddingFail; the map holds the winning price and the runner-up's price and
        // supplier.
        if (nativeResponse != null && bidEcpm != null) {
            LinkedHashMap<String, Object> successInfo = BDUtil
                    .successInfo(bidEcpm, lossBindEcpm, lossSupplier);
            nativeResponse.biddingSuccess(successInfo, (isWin, message, hashMap) ->
                    EmLog.d(TAG, "bd#onBiddingResult：b=" + isWin + ",s=" + message + ",hashMap=" + hashMap));
        }
    }

    @Override
    protected void doLoad() {
        BDUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                EmLog.d(TAG, "bd#doLoad：" + sdkSupplier);
                // The view is built with the current activity, so each load makes a fresh player
                // view.
                feedVideoView = new FeedPortraitVideoView(getActivity());
                feedVideoView.setUseDownloadFrame(true);
                RequestParameters requestParameters = null;
                BaiduNativeManager baiduNativeManager = new BaiduNativeManager(
                        getActivity(), sdkSupplier.adspotId);
                // The outcome arrives on feedAdListener, which fills nativeResponse and prepares
                // feedVideoView.
                baiduNativeManager.loadPortraitVideoAd(requestParameters, feedAdListener);
            }

            @Override
            public void failOnMain(Exception e) {
                // A null exception yields an empty message rather than a crash.
                String message = (e != null) ? e.getMessage() : "";
                handleFailed("bd_init_fail", message, false);
            }
        });
    }

    @Override
    protected void doShow() {
        // Both the response and the player view must exist; playback starts only after the view
        // has been added.
        if (nativeResponse != null && feedVideoView != null) {
            addADView(feedVideoView);
            feedVideoView.play();
        } else {
            String message = "expressResponse is null";
            EmLog.e(TAG, "bd#doShow：" + "expressResponse = " + nativeResponse);
            handleFailed("bd_show_empty", message, false);
        }
    }

    @Override
    protected void doDestroy() {
        // Drops the response and stops playback, but keeps feedVideoView and does not remove it
        // from its parent here.
        if (nativeResponse != null) {
            nativeResponse = null;
        }
        if (feedVideoView != null) {
            feedVideoView.stop();
        }
    }

    @Override
    public int getECPM() {
        // Reads the price from the current response, which is null before a load or after
        // doDestroy.
        return BDUtil.getECPM(nativeResponse);
    }

    private final BaiduNativeManager.FeedAdListener feedAdListener = new BaiduNativeManager.FeedAdListener() {

        @Override
        public void onNativeLoad(List<NativeResponse> list) {
            EmLog.d(TAG, "bd#onNativeLoad：" + "list = " + list);
            if (list != null && !list.isEmpty()) {
                // Only the first response is used; further responses in the list are ignored.
                nativeResponse = list.get(0);
                // The player view is the only entry in the list of views passed to the SDK for
                // interaction.
                List<View> view = new ArrayList<>();
                view.add(feedVideoView);

                nativeResponse.registerViewForInteraction(feedVideoView, view, null,
                        new NativeResponse.AdInteractionListener() {

                    @Override
                    public void onAdUnionClick() {
                        EmLog.d(TAG, "bd#onAdUnionClick");
                    }

                    @Override
                    public void onADExposed() {
                        // Exposure is the only interaction here that is forwarded to the base
                        // class; the other callbacks only log.
                        handleExposure();
                        EmLog.d(TAG, "bd#onADExposed");
                    }

                    @Override
                    public void onADExposureFailed(int i) {
                        EmLog.d(TAG, "bd#onADExposureFailed：" + "i = " + i);
                    }

                    @Override
                    public void onAdClick() {
                        EmLog.d(TAG, "bd#onAdClick");
                    }

                    @Override
                    public void onADStatusChanged() {
                        EmLog.d(TAG, "bd#onADStatusChanged");
                    }
                });

                // Binding happens after registration and before handleSucceed, so a caller that
                // shows on success finds the view ready to play.
                feedVideoView.setAdData(nativeResponse);
                handleSucceed();
            } else {
                // Used for both a null list and an empty one.
                String message = "list is null";
                EmLog.e(TAG, "bd#onNativeLoad：" + message);
                handleFailed("bd_load_empty", message, false);
            }
        }

        @Override
        public void onNoAd(int i, String s, NativeResponse nativeResponse) {
            String message = "code=" + i + ",message=" + s;
            EmLog.e(TAG, "bd#onNoAd：" + message);
            // No fill is reported as "bd_load_empty", the same code as an empty list; a request
            // error below uses "bd_load_fail".
            handleFailed("bd_load_empty", message, false);
        }

        @Override
        public void onNativeFail(int i, String s, NativeResponse nativeResponse) {
            String message = "code=" + i + ",message=" + s;
            EmLog.e(TAG, "bd#onNativeFail：" + message);
            handleFailed("bd_load_fail", message, false);
        }

        @Override
        public void onLpClosed() {
        }

        @Override
        public void onVideoDownloadSuccess() {
            // Video download callbacks only log; success has already been reported in
            // onNativeLoad.
            EmLog.d(TAG, "#onVideoDownloadSuccess");
        }

        @Override
        public void onVideoDownloadFailed() {
            EmLog.e(TAG, "#onVideoDownloadFailed");
        }
    };
}
