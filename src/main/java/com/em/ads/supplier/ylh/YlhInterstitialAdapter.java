/*
 * Adapts the imported com.qq.e unified interstitial ad, loaded with loadAD rather than in
 * full-screen mode, to the interstitial base class. doLoad initialises the SDK through YlhUtil. On
 * the main thread it then creates interstitialAD with the supplier's ad spot id, applies the mute
 * settings and requests the ad. doShow calls show on the loaded ad. Listener callbacks send
 * success, exposure, click, close and failures to the base class. Bidding results, eCPM and
 * destroy act on interstitialAD only once doLoad has created it.
 */
package com.em.ads.supplier.ylh;

import android.app.Activity;

import com.em.ads.c.InterstitialCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.inter.InterstitialSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.SoftReference;
import java.util.Map;

public class YlhInterstitialAdapter extends InterstitialCustomAdapter {
    private static final String TAG = "YlhInterstitialAdapter";
    /**
     * Null before doLoad's success path runs, and stays null after an init failure.
     */
    private UnifiedInterstitialAD interstitialAD;

    private final InterstitialSetting setting;

    public YlhInterstitialAdapter(SoftReference<Activity> activitySoftReference,
                                  InterstitialSetting setting) {
        super(activitySoftReference, setting);
        this.setting = setting;
    }

    private final UnifiedInterstitialADListener loadAndShowListener = new UnifiedInterstitialADListener() {

        @Override
        public void onADReceive() {
            EmLog.d(TAG, "ylh#onADReceive");
            handleSucceed();
        }

        // Only logs; no cached event is reported to the base class here.
        @Override
        public void onVideoCached() {
            EmLog.d(TAG, "ylh#onVideoCached");
        }

        @Override
        public void onNoAD(AdError adError) {
            // A null error still yields a non-empty message, "ylh#onNoAD".
            String message = adError != null ? "code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg() : "ylh#onNoAD";
            EmLog.e(TAG, "ylh#onNoAD：" + message);
            handleFailed("ylh_load_fail", message, false);
        }

        @Override
        public void onADOpened() {
            EmLog.d(TAG, "ylh#onADOpened");
        }

        @Override
        public void onADExposure() {
            EmLog.i(TAG, "ylh#onADExposure");
            handleExposure();
        }

        @Override
        public void onADClicked() {
            EmLog.i(TAG, "ylh#onADClicked");
            handleClick();
        }

        @Override
        public void onADLeftApplication() {
            EmLog.d(TAG, "ylh#onADLeftApplication");
        }

        @Override
        public void onADClosed() {
            EmLog.d(TAG, "ylh#onADClosed");
            // A close is always reported as NORMAL, because this adapter does no playback
            // tracking.
            handleClose(CloseType.NORMAL);
        }

        @Override
        public void onRenderSuccess() {
            EmLog.d(TAG, "ylh#onRenderSuccess");
        }

        @Override
        public void onRenderFail() {
            EmLog.e(TAG, "ylh#onRenderFail");
            handleFailed("ylh_render_fail", "onRenderFail", false);
        }
    };

    @Override
    public void biddingFail(Integer lossWinEcpm, BiddingLoseType loseType, SdkSupplier winnerSdkSupplier) {
        if (interstitialAD != null) {
            Map<String, Object> bidding = YlhUtil.failInfo(lossWinEcpm, loseType, winnerSdkSupplier);
            interstitialAD.sendLossNotification(bidding);
        }
    }

    @Override
    public void biddingSuccess(Integer winEcpm, Integer secondEcpm, SdkSupplier lossSupplier) {
        if (interstitialAD != null) {
            Map<String, Object> bidding = YlhUtil.successInfo(winEcpm, secondEcpm, lossSupplier);
            interstitialAD.sendWinNotification(bidding);
        }
    }

    @Override
    public void doDestroy() {
        if (interstitialAD != null) {
            interstitialAD.destroy();
        }
    }

    @Override
    protected void doLoad() {
        YlhUtil.initSdk(this, new MainThreadInitListener() {

            @Override
            public void successOnMain() {
                EmLog.i(TAG, "ylh#doLoad：" + sdkSupplier);
                interstitialAD = new UnifiedInterstitialAD(getActivity(), sdkSupplier.getAdspotId(), loadAndShowListener);

                VideoOption.Builder optionBuilder = new VideoOption.Builder();
                // A null setting leaves the builder's default video options.
                if (setting != null) {
                    optionBuilder.setAutoPlayMuted(setting.isAutoPlayMuted());
                    optionBuilder.setDetailPageMuted(setting.isDetailPageMuted());
                }
                interstitialAD.setVideoOption(optionBuilder.build());

                interstitialAD.loadAD();
            }

            @Override
            public void failOnMain(Exception e) {
                // A null exception gives the message "unknow", and no ad object is created.
                final String message = e != null ? e.getMessage() : "unknow";
                handleFailed("ylh_init_fail", message, false);
            }
        });
    }

    @Override
    protected void doShow() {
        // Showing needs a prior successful doLoad. Without it, the failure ylh_show_empty is
        // reported instead.
        if (interstitialAD != null) {
            interstitialAD.show();
        } else {
            EmLog.e(TAG, "ylh#doShow：" + "interstitialAD is null");
            handleFailed("ylh_show_empty", "interstitialAD is null", false);
        }
    }

    @Override
    public int getECPM() {
        // Returns 0 until an ad object exists.
        return interstitialAD == null ? 0 : interstitialAD.getECPM();
    }
}
