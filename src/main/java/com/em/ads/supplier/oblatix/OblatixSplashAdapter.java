/*
 * Splash adapter that runs an Oblatix splash ad through the SplashCustomAdapter lifecycle. doLoad
 * first waits for OblatixUtils.initSdk; on success, on the main thread, it creates the engine and
 * requests a splash ad with showListener as the callback. showListener turns load results into
 * handleSucceed or handleFailed. After the base class calls doShow, the same listener turns
 * clicks, exposures, skips and closes into the matching handle calls. The engine field is shared
 * by load, show, getECPM and doDestroy, and is null until init succeeds.
 */
package com.em.ads.supplier.oblatix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.em.ads.c.SplashCustomAdapter;
import com.em.ads.core.splash.SplashSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.oblatix.adsdk.biz.core.OblatixAdEngine;
import com.oblatix.adsdk.biz.param.OblatixAdParam;
import com.oblatix.adsdk.callback.AdSdkCallBack;

import java.lang.ref.SoftReference;

/*
 * 开屏广告第三方对接适配器
 */
public class OblatixSplashAdapter extends SplashCustomAdapter {
    private static final String TAG = "OblatixSplashAdapter";
    /**
     * Created only after SDK init succeeds. Until then getECPM returns 0 and doShow reports
     * oblatix_show_empty.
     */
    private OblatixAdEngine oblatixAdEngine;

    public OblatixSplashAdapter(SoftReference<Activity> softActivity, SplashSetting splashSetting) {
        super(softActivity, splashSetting);
    }

    @Override
    public void doDestroy() {
        // doDestroy can run before init succeeds, when no engine exists yet, hence the null check.
        if (oblatixAdEngine != null) {
            oblatixAdEngine.destory();
        }
    }

    @Override
    public void doLoad() {
        // Loading waits for SDK init. OblatixUtils can report failure with a null exception, hence
        // the "unknow" fallback message.
        OblatixUtils.initSdk(this, new MainThreadInitListener() {
            @Override
            public void failOnMain(Exception e) {
                String msg = e != null ? e.getMessage() : "unknow";
                handleFailed("oblatix_init_fail", msg, false);
            }

            @Override
            public void successOnMain() {

                EmLog.i(TAG, "#doLoad：" + sdkSupplier);

                oblatixAdEngine = new OblatixAdEngine(getActivity());
                // The adspot ID must be a decimal string; for example "1001" becomes 1001.
                OblatixAdParam adParam = new OblatixAdParam.Builder(Integer.parseInt(sdkSupplier.getAdspotId()))
                        .callBack(showListener)
                        .coldMode(false)
                        .build();

                // The result arrives later through onAdLoaded, onAdFail or onAdEmpty on
                // showListener.
                oblatixAdEngine.loadSplashAd(adParam);

            }
        });
    }

    @Override
    public int getECPM() {
        // Reports 0 before an engine exists; otherwise the engine's value is cast to int for the
        // base class.
        return oblatixAdEngine == null ? 0 : (int) oblatixAdEngine.getECPM();
    }

    /**
     * Bidding outcomes are not forwarded to the engine.
     */
    @Override
    public void biddingFail(Integer winnerPrice, BiddingLoseType loseType, SdkSupplier winSdkSupplier) {
    }

    @Override
    public void biddingSuccess(Integer myPrice, Integer nextPrice, SdkSupplier nextSupplier) {
    }

    @Override
    public void doShow() {

        //获取广告是否已准备好。
        if (oblatixAdEngine != null && oblatixAdEngine.isAdReady()) {
            ViewGroup adContainer = splashSetting.getAdContainer();
            if (adContainer != null) {
                oblatixAdEngine.showAd(adContainer, showListener);
                // delayClose is handed the container only after showAd has been called.
                EmUtil.delayClose(adContainer);
            } else {
                EmLog.e(TAG, "#doShow：" + "adContainer is null");
                handleFailed("container_is_null", "adContainer is null", false);
            }

        } else {
            EmLog.e(TAG, "#doShow：" + "splashAD is null or ad has expired");
            handleFailed("oblatix_show_empty", "splashAD is null or ad has expired", false);
        }
    }


    /**
     * The field initializer runs while the adapter is constructed, so the listener already exists
     * when doLoad and doShow pass it on.
     */
    private final AdSdkCallBack showListener = new AdSdkCallBack() {
        @Override
        public void onAdLoaded() {
            EmLog.i(TAG, "#onAdLoaded");
            handleSucceed();

        }

        @Override
        public void onAdFail(int errorCode, @NonNull String message) {
            String msg = "code=" + errorCode + ",message=" + message;
            EmLog.e(TAG, "#onAdFail：" + msg);
            handleFailed("oblatix_load_fail", msg, false);
        }

        @Override
        public void onAdEmpty() {
            EmLog.e(TAG, "#onAdEmpty");
            handleFailed("oblatix_load_empty", "onAdEmpty", false);
        }

        @Override
        public boolean onAdClose(@Nullable View view) {
            EmLog.d(TAG, "#onAdClose");
            // Only the interface's default is applied here; closes reach the base class through
            // onAdSkip, onAdCountDownFinish and onSplashAdClose.
            return super.onAdClose(view);
        }

        @Override
        public void onAdClick() {
            EmLog.d(TAG, "#onAdClick");
            handleClick();
        }

        @Override
        public void onAdExposed() {
            EmLog.i(TAG, "#onAdExposed");
            handleExposure();
        }

        @Override
        public void onAdSkip() {
            EmLog.d(TAG, "#onAdSkip");
            // A skip is reported as CloseType.SKIP, while a finished countdown and the SDK close
            // are both reported as NORMAL.
            handleClose(CloseType.SKIP);
        }

        @Override
        public void onAdCountDownFinish() {
            EmLog.d(TAG, "#onAdCountDownFinish");
            handleClose(CloseType.NORMAL);
        }

        @Override
        public void onSplashAdClose(boolean isClickClose) {
            EmLog.d(TAG, "#onSplashAdClose：" + isClickClose);
            // isClickClose is only logged and does not change the close type.
            handleClose(CloseType.NORMAL);
        }
    };

}
