/*
 * Loads a Baidu express (template) native ad and renders it into the host container. doLoad runs
 * BDUtil.initSdk, then asks a throwaway BaiduNativeManager for ads, and expressAdListener keeps
 * the first response in expressResponse. doShow attaches close, interaction and dislike listeners
 * to that response before calling render(). On a successful render the view is stored, added to
 * the container and reported to mNativeSetting. Bidding forwards results only when a response
 * exists and the price is non-null.
 */
package com.em.ads.supplier.baidu;

import android.app.Activity;
import android.view.View;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.em.ads.c.NativeExpressAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.nati.NativeExpressSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Des：百度模板广告
 */
public class BDNativeExpressAdapter extends NativeExpressAdapter {

    private static final String TAG = "BDNativeExpressAdapter";

    /**
     * Only onNativeLoad sets this, to the first element of the returned list. Any further
     * responses are ignored.
     */
    private ExpressResponse expressResponse;

    public BDNativeExpressAdapter(SoftReference<Activity> mActivity, NativeExpressSetting s) {
        super(mActivity, s);

    }

    @Override
    protected void doLoad() {
        // 初始化百度联盟SDK
        BDUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                EmLog.d(TAG, "bd#doLoad：sdkSupplier=" + sdkSupplier);
                // The manager is not stored, and results reach the adapter only through
                // expressAdListener.
                new BaiduNativeManager(getActivity(), sdkSupplier.getAdspotId()).loadExpressAd(null, expressAdListener);
            }

            @Override
            public void failOnMain(Exception e) {
                String msg = e != null ? e.getMessage() : "";
                handleFailed("bd_init_fail", msg, false);
            }
        });
    }

    /**
     * 参加竞价
     */
    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {
        // A null response or a null bid price skips forwarding, so Baidu receives no win notice.
        if (null != expressResponse && null != bidEcpm) {
            LinkedHashMap<String, Object> biddingInfo = BDUtil.successInfo(bidEcpm, lossBindEcpm, lossSupplier);
            expressResponse.biddingSuccess(biddingInfo, (winResult, reason, result) -> {
                EmLog.i(TAG, "bd#onBiddingResult：b=" + winResult + ",s=" + reason);
            });
        }
    }

    /**
     * @param winEcpm         胜出ecpm
     * @param loseType        失败原因
     * @param winSupplier     胜出的渠道
     */
    @Override
    public void biddingFail(Integer winEcpm, BiddingLoseType loseType, SdkSupplier winSupplier) {
        if (null != expressResponse && null != winEcpm) {
            LinkedHashMap<String, Object> biddingInfo = BDUtil.failInfo(winEcpm, loseType, winSupplier);
            expressResponse.biddingFail(biddingInfo, (winResult, reason, result) -> {
                EmLog.i(TAG, "bd#onBiddingResult：b=" + winResult + ",s=" + reason);
            });
        }
    }

    @Override
    public int getECPM() {
        return BDUtil.getECPM(expressResponse);
    }

    @Override
    protected void doShow() {
        // The listeners are attached just before render() so that render, click, exposure and
        // dislike events of this show reach the handlers below.
        if (null != expressResponse && expressResponse.isAdAvailable()) {
            // 设置监听器
            expressResponse.setAdCloseListener(new ExpressResponse.ExpressCloseListener() {
                @Override
                public void onAdClose(ExpressResponse adResp) {
                    // A plain close only removes the view and does not call handleClose, whereas
                    // the dislike path below does both.
                    removeADView();
                }
            });
            //设置信息流点击行为监听器
            expressResponse.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
                @Override
                public void onAdClick() {
                    EmLog.i(TAG, "bd#onAdClick");
                    handleClick();
                }

                @Override
                public void onAdExposed() {
                    EmLog.i(TAG, "bd#onAdExposed");
                    handleExposure();
                }

                @Override
                public void onAdRenderFail(View v, String s, int code) {
                    String err = "code=" + code + ",reason=" + s;
                    EmLog.e(TAG, "bd#onAdRenderFail：" + err);
                    // A failed render after a successful load is still reported as a failure,
                    // under its own bd_render_fail code.
                    handleFailed("bd_render_fail", err, false);
                }

                @Override
                public void onAdRenderSuccess(View view, float width, float height) {
                    EmLog.d(TAG, "bd#onAdRenderSuccess：v=" + width + ",v1=" + height);
                    // When mNativeSetting is null, the view is neither stored nor reported. When
                    // only the container is missing, the view is stored and render success is
                    // still reported, but nothing is added to the screen.
                    if (null != mNativeSetting) {
                        setNEView(view);
                        if (null != mNativeSetting.getAdContainer()) {
                            addADView(view);
                        }
                        mNativeSetting.adapterRenderSuccess(sdkSupplier);
                    }
                }

                @Override
                public void onAdUnionClick() {
                    EmLog.v(TAG, "bd#onAdUnionClick");
                    // Union clicks and ordinary clicks both go to handleClick, so either path
                    // counts as a click.
                    handleClick();
                }
            });
            //设置dislike 行为监听器
            expressResponse.setAdDislikeListener(new ExpressResponse.ExpressDislikeListener() {
                @Override
                public void onDislikeWindowShow() {
                    EmLog.d(TAG, "bd#onDislikeWindowShow");
                }

                @Override
                public void onDislikeItemClick(String reason) {
                    //点击关闭事件回传
                    EmLog.i(TAG, "bd#onDislikeItemClick：" + reason);
                    // The view is taken out of the container before the dislike close is reported.
                    removeADView();
                    handleClose(CloseType.DISLIKE);
                }

                @Override
                public void onDislikeWindowClose() {
                    EmLog.d(TAG, "bd#onDislikeWindowClose");
                }
            });
            //开始渲染
            expressResponse.render();
        } else {
            String err = null == expressResponse ? "expressResponse is null" : "expressResponse is not available";
            EmLog.e(TAG, "bd#doShow：" + err);
            handleFailed("bd_show_empty", err, false);
        }
    }

    /**
     * Left empty: neither expressResponse nor the manager is released here.
     */
    @Override
    public void doDestroy() {

    }

    /**
     * In onNoAd and onNativeFail the callback parameter named expressResponse hides the field, so
     * those failures leave the stored response unchanged.
     */
    private final BaiduNativeManager.ExpressAdListener expressAdListener = new BaiduNativeManager.ExpressAdListener() {
        // 广告请求无广告回调，传回具体的错误码及失败原因
        @Override
        public void onNoAd(int errorCode, String message, ExpressResponse expressResponse) {
            String err = "code=" + errorCode + ",reason=" + message;
            EmLog.e(TAG, "bd#onNoAd：" + err);
            handleFailed("bd_load_empty", err, false);
        }

        // 广告请求失败回调，传回具体的错误码及失败原因
        @Override
        public void onNativeFail(int errorCode, String message, ExpressResponse expressResponse) {
            String errorMsg = "code=" + errorCode + ",reason=" + message;
            EmLog.e(TAG, "bd#onNativeFail：" + errorMsg);
            handleFailed("bd_load_fail", errorMsg, false);
        }

        // 落地页关闭回调
        @Override
        public void onLpClosed() {
            EmLog.d(TAG, "bd#onLpClosed");
        }

        // 广告加载成功回调，取第一条广告
        @Override
        public void onNativeLoad(List<ExpressResponse> adList) {
            EmLog.d(TAG, "bd#onNativeLoad：adList=" + EmUtil.getListSize(adList));
            // For example, a list of three responses keeps index 0 and reports success. A null or
            // empty list reports bd_load_empty and, unlike the other failures here, passes true as
            // the last argument.
            if (null != adList && !adList.isEmpty()) {
                expressResponse = adList.get(0);
                handleSucceed();
            } else {
                handleFailed("bd_load_empty", "list is null", true);
            }
        }

        @Override
        public void onVideoDownloadSuccess() {
            EmLog.d(TAG, "bd#onVideoDownloadSuccess");
        }

        @Override
        public void onVideoDownloadFailed() {
            EmLog.e(TAG, "bd#onVideoDownloadFailed");
            // Video download failure is reported with the same code as a request failure.
            handleFailed("bd_load_fail", "onVideoDownloadFailed", false);
        }
    };
}
