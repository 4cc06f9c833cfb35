/*
 * Adapts a Baidu express native ad to the banner flow of BannerCustomAdapter. doLoad initialises
 * the SDK through BDUtil and, on success, requests express ads with expressAdListener, which keeps
 * the first returned ExpressResponse in adInfo and then reports success or failure. doShow must
 * run after a successful load: it attaches click, exposure, close and dislike listeners to adInfo
 * and calls render. The banner view is added only when the render-success callback fires. Bidding
 * notices are dropped while adInfo is null, and eCPM is read from whatever adInfo holds.
 */
package com.em.ads.supplier.baidu;

import android.app.Activity;
import android.view.View;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.em.ads.c.BannerCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.banner.BannerSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BDBannerAdapter extends BannerCustomAdapter {

    private static final String TAG = "BDBannerAdapter";
    /**
     * Set by onNativeLoad, read by doShow, the bidding methods and getECPM, and cleared by
     * doDestroy.
     */
    private ExpressResponse adInfo;

    public BDBannerAdapter(SoftReference<Activity> activity, BannerSetting baseSetting) {
        super(activity, baseSetting);
    }

    @Override
    public void biddingFail(Integer bidEcpm, BiddingLoseType loseType, SdkSupplier bidSupplier) {
        // Reports a lost auction only when an ad was loaded and a price is known; otherwise the
        // call is silently skipped. The SDK's answer is only logged.
        if (adInfo != null && bidEcpm != null) {
            LinkedHashMap<String, Object> failInfo = BDUtil.failInfo(bidEcpm, loseType, bidSupplier);
            adInfo.biddingFail(failInfo, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean b, String s, HashMap<String, Object> hashMap) {
                    EmLog.d(TAG, "bd#biddingFail：" + b + ",message=" + s);
                }
            });
        }
    }

    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {
        // Same guard as biddingFail; the winning price and the runner-up's price and supplier are
        // packed into one map by BDUtil.successInfo.
        if (adInfo != null && bidEcpm != null) {
            LinkedHashMap<String, Object> successInfo = BDUtil.successInfo(bidEcpm, lossBindEcpm, lossSupplier);
            adInfo.biddingSuccess(successInfo, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean b, String s, HashMap<String, Object> hashMap) {
                    EmLog.d(TAG, "bd#biddingSuccess：" + b + ",message=" + s);
                }
            });
        }
    }

    @Override
    protected void doLoad() {
        BDUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                EmLog.d(TAG, "bd#doLoad：bdSlotId=" + sdkSupplier.adspotId);
                // A new manager is built on each load from the current activity and the slot id of
                // the selected supplier.
                BaiduNativeManager baiduNativeManager = new BaiduNativeManager(
                        getActivity(), sdkSupplier.adspotId);
                RequestParameters requestParameters = null;
                // Results do not come back here but on expressAdListener, which stores the
                // response and reports the outcome.
                baiduNativeManager.loadExpressAd(requestParameters, expressAdListener);
            }

            @Override
            public void failOnMain(Exception e) {
                // A null exception gives an empty message instead of a NullPointerException.
                String message = (e != null) ? e.getMessage() : "";
                handleFailed("bd_init_fail", message, false);
            }
        });
    }

    @Override
    protected void doShow() {

        // A response that the SDK reports as not available is handled like a missing one and goes
        // to the failure branch below.
        if (adInfo != null && adInfo.isAdAvailable()) {
            // All listeners are attached before render() at the end, so the render callbacks below
            // are in place when rendering finishes.
            adInfo.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
                @Override
                public void onAdClick() {
                    EmLog.i(TAG, "bd#onAdClick");
                    handleClick();
                }

                @Override
                public void onAdRenderSuccess(View view, float width, float height) {
                    EmLog.d(TAG, "bd#onAdRenderSuccess:v=" + width + ",v1=" + height);
                    // The only point where the banner view enters the container; if rendering
                    // fails, no view is added and a failure is reported instead.
                    addADView(view);
                }

                @Override
                public void onAdRenderFail(View view, String s, int i) {
                    String message = "code=" + i + ",message=" + s;
                    EmLog.e(TAG, "bd#onAdRenderFail:" + message);
                    handleFailed("bd_render_fail", message, false);
                }

                @Override
                public void onAdExposed() {
                    EmLog.i(TAG, "bd#onAdExposed");
                    handleExposure();
                }

                @Override
                public void onAdUnionClick() {
                    // A union click is counted like an ordinary click, so both click callbacks
                    // reach handleClick.
                    EmLog.v(TAG, "bd#onAdUnionClick");
                    handleClick();
                }


            });

            adInfo.setAdCloseListener(new ExpressResponse.ExpressCloseListener() {
                @Override
                public void onAdClose(ExpressResponse expressResponse) {
                    // The view is taken out before the close is reported to the base class.
                    removeADView();
                    handleClose(CloseType.NORMAL);
                }
            });

            adInfo.setAdDislikeListener(new ExpressResponse.ExpressDislikeListener() {
                @Override
                public void onDislikeWindowShow() {
                    // Opening or closing the dislike window only logs; only choosing a reason
                    // closes the banner.
                    EmLog.d(TAG, "#onDislikeWindowShow");

                }

                @Override
                public void onDislikeItemClick(String s) {
                    EmLog.d(TAG, "bd#onDislikeItemClick:" + s);
                    removeADView();
                    // Reported as DISLIKE, unlike the NORMAL close from the close button above.
                    handleClose(CloseType.DISLIKE);
                }

                @Override
                public void onDislikeWindowClose() {
                    EmLog.d(TAG, "#onDislikeWindowClose");
                }
            });

            adInfo.render();

        } else {
            // The message tells a missing response apart from one that is present but unavailable.
            String message = adInfo == null ? "expressResponse is null"
                    : "expressResponse is not available";
            EmLog.e(TAG, "bd#doShow:" + message);
            handleFailed("bd_show_empty", message, false);
        }
    }

    @Override
    protected void doDestroy() {
        // Only clears the reference; this method removes no view and detaches no listener.
        if (adInfo != null) {
            adInfo = null;
        }
    }

    @Override
    public int getECPM() {
        // Passes the current adInfo, which is null before a load or after doDestroy.
        return BDUtil.getECPM(adInfo);
    }


    /**
     * Created once per adapter instance, so every load of this adapter reuses the same listener.
     */
    private final BaiduNativeManager.ExpressAdListener expressAdListener = new BaiduNativeManager.ExpressAdListener() {

        @Override
        public void onNativeLoad(List<ExpressResponse> adList) {
            EmLog.d(TAG, "bd#onNativeLoad");
            if (adList != null && !adList.isEmpty()) {
                // Only the first response is kept; any others in the list are ignored.
                adInfo = adList.get(0);
                handleSucceed();
            } else {
                // Covers both a null list and an empty one.
                String message = "adList is null";
                EmLog.e(TAG, "bd#onNativeLoad：" + message);
                handleFailed("bd_load_empty", message, false);
            }
        }

        @Override
        public void onNoAd(int code, String msg, ExpressResponse expressResponse) {
            String message = "code=" + code + ",message=" + msg;
            EmLog.e(TAG, "bd#onNoAd：" + message);
            // No fill shares the "bd_load_empty" code with an empty list, while onNativeFail below
            // reports "bd_load_fail".
            handleFailed("bd_load_empty", message, false);
        }

        @Override
        public void onNativeFail(int code, String msg, ExpressResponse expressResponse) {
            String message = "code=" + code + ",message=" + msg;
            EmLog.e(TAG, "bd#onNativeFail：" + message);
            handleFailed("bd_load_fail", message, false);
        }

        @Override
        public void onLpClosed() {
            // Landing-page and video-download callbacks only log and do not change the adapter's
            // state.
            EmLog.d(TAG, "bd#onLpClosed");
        }

        @Override
        public void onVideoDownloadSuccess() {
            EmLog.d(TAG, "#onVideoDownloadSuccess");
        }

        @Override
        public void onVideoDownloadFailed() {
            EmLog.e(TAG, "#onVideoDownloadFailed");
        }
    };

}
