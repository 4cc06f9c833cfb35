/*
 * Adapts the openadsdk splash ad to SplashCustomAdapter. doLoad initialises the SDK through
 * CsjUtil.initSdk, after which startLoadAD requests a splash sized from splashSetting with a 5000
 * ms load timeout. Load success only logs. The ad is stored, given splashAdListener and reported
 * with handleSucceed only once it has rendered, so doShow, which places it in the setting's
 * container, depends on a prior render success. splashAdListener maps click, close and show events
 * to host calls.
 */
package com.em.ads.supplier.csj;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.em.ads.c.SplashCustomAdapter;
import com.em.ads.core.splash.SplashSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;

import java.lang.ref.SoftReference;

public class CsjSplashAdapter extends SplashCustomAdapter {
    private static final String TAG = "CsjSplashAdapter";
    private CSJSplashAd splashAd;

    public CsjSplashAdapter(SoftReference<Activity> activitySF, SplashSetting setting) {
        super(activitySF, setting);
    }

    /**
     * One interaction listener, attached to each rendered ad in onSplashRenderSuccess before
     * handleSucceed is called.
     */
    private final CSJSplashAd.SplashAdListener splashAdListener = new CSJSplashAd.SplashAdListener() {
        @Override
        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
            EmLog.i(TAG, "csj#onSplashAdClick");
            handleClick();
        }

        @Override
        public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
            // closeType 1 maps to SKIP and any other value maps to NORMAL; for example, 2 becomes
            // NORMAL.
            CloseType type = closeType == 1 ? CloseType.SKIP : CloseType.NORMAL;
            handleClose(type);
        }

        @Override
        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
            EmLog.i(TAG, "csj#onSplashAdShow");
            handleExposure();
        }
    };

    private void startLoadAD() {
        EmLog.i(TAG, "csj#doLoad：" + sdkSupplier);
        // Takes the ad manager straight from TTAdSdk and builds a slot carrying both an image size
        // and an express view size, all four read from splashSetting.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(getActivity());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(sdkSupplier.getAdspotId())
                .setImageAcceptedSize(splashSetting.getCsjAcceptedSizeWidth(), splashSetting.getCsjAcceptedSizeHeight())
                .setExpressViewAcceptedSize(splashSetting.getCsjExpressViewWidth(), splashSetting.getCsjExpressViewHeight())
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        int load_timeout = 5000;
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // Load and render failures both report the SDK code and message, under
                // csj_load_fail and csj_render_fail respectively.
                String err = "code=" + csjAdError.getCode() + ",message=" + csjAdError.getMsg();
                EmLog.e(TAG, "csj#onError：" + err);
                handleFailed("csj_load_fail", err, false);
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                // Only logs; the ad is not stored here because success is reported after
                // rendering.
                EmLog.i(TAG, "csj#onSplashLoadSuccess");
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                String err = "code=" + csjAdError.getCode() + ",message=" + csjAdError.getMsg();
                EmLog.e(TAG, "csj#onSplashRenderFail：" + err);
                handleFailed("csj_render_fail", err, false);
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                EmLog.i(TAG, "csj#onSplashRenderSuccess");
                // A null rendered ad is reported as csj_load_fail, so splashAd is set and
                // handleSucceed is called only with a real ad.
                if (csjSplashAd == null) {
                    String err = "CsjSplashAdaptercsjSplashAd is null";
                    EmLog.e(TAG, "csj#onSplashLoadSuccess：" + err);
                    handleFailed("csj_load_fail", err, false);
                } else {
                    splashAd = csjSplashAd;
                    csjSplashAd.setSplashAdListener(splashAdListener);
                    handleSucceed();
                }
            }

        }, load_timeout);//设置超时时间为5000
    }

    @Override
    public void doDestroy() {
        // Only drops the reference; no method is called on the SDK ad.
        if (splashAd != null) {
            splashAd = null;
        }
    }

    @Override
    protected void doLoad() {
        // The splash request is sent only after init succeeds; a failed init reports
        // csj_init_fail, with "unknow" when no exception is given.
        CsjUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void failOnMain(Exception e) {
                String err = e != null ? e.getMessage() : "unknow";
                handleFailed("csj_init_fail", err, false);
            }

            @Override
            public void successOnMain() {
                startLoadAD();
            }
        });
    }


    @Override
    protected void doShow() {
        // Fails with csj_show_empty when there is no rendered ad or no setting, and a missing
        // container fails separately with container_is_null.
        if (splashAd == null || splashSetting == null) {
            String err = "splashAd is null";
            EmLog.e(TAG, "csj#doShow：" + err);
            handleFailed("csj_show_empty", err, false);
            return;
        }
        ViewGroup containerView = splashSetting.getAdContainer();
        if (containerView != null) {
            // Shows the splash into the container, then passes that same container to
            // EmUtil.delayClose.
            splashAd.showSplashView(containerView);
            EmUtil.delayClose(containerView);
        } else {
            String err = "container is null";
            EmLog.e(TAG, "csj#doShow：" + err);
            handleFailed("container_is_null", err, false);
        }
    }

    @Override
    public int getECPM() {
        // Returns the supplier's configured default eCPM through CsjUtil.defaultInt.
        return CsjUtil.defaultInt(sdkSupplier.getDefaultEcpm());
    }

    @Override
    public void biddingFail(Integer bidEcpm, BiddingLoseType loseType, SdkSupplier bidSupplier) {

    }

    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {

    }


}
