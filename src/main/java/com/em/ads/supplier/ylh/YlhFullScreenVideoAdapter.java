/*
 * Adapts the imported com.qq.e unified interstitial ad, in full-screen mode, to the full-screen
 * base class. doLoad initialises the SDK through YlhUtil. On the main thread it then creates
 * interstitialAD with the supplier's ad spot id, applies the mute options from the setting and
 * calls loadFullScreenAD. The receive, cache, exposure, click, close and failure callbacks go to
 * the base class handlers. doShow attaches a media listener that tracks whether the video played
 * to the end, then displays the ad, and onADClosed uses that flag to report either a skip or a
 * normal close.
 */
package com.em.ads.supplier.ylh;

import android.app.Activity;

import com.em.ads.c.FullScreenCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.full.FullScreenVideoSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.SoftReference;
import java.util.Map;

public class YlhFullScreenVideoAdapter extends FullScreenCustomAdapter {
    private static final String TAG = "YlhFullScreenVideoAdapter";
    /**
     * Created only in doLoad's success path, so bidding, eCPM, show and destroy all depend on
     * doLoad having run first.
     */
    private UnifiedInterstitialAD interstitialAD;

    private FullScreenVideoSetting setting;
    /**
     * Stays true unless the video reaches completion. Because it starts true, a close before any
     * video event counts as a skip.
     */
    private boolean isSkip = true;

    public YlhFullScreenVideoAdapter(SoftReference<Activity> activitySoftReference,
                                     FullScreenVideoSetting setting) {
        super(activitySoftReference, setting);
        this.setting = setting;
    }

    private final UnifiedInterstitialADListener loadAndShowListener = new UnifiedInterstitialADListener() {

        @Override
        public void onADClicked() {
            EmLog.d(TAG, "ylh#onADClicked");
            handleClick();
        }

        @Override
        public void onADClosed() {
            EmLog.d(TAG, "ylh#onADClosed");
            // Example: onVideoInit sets the flag to true and onVideoComplete sets it to false, so
            // the close reports NORMAL. A close before completion leaves it true and reports SKIP.
            handleClose(isSkip ? CloseType.SKIP : CloseType.NORMAL);
        }

        @Override
        public void onADExposure() {
            EmLog.d(TAG, "ylh#onADExposure");
            handleExposure();
        }

        @Override
        public void onADLeftApplication() {
            EmLog.d(TAG, "ylh#onADLeftApplication");
        }

        @Override
        public void onADOpened() {
            EmLog.d(TAG, "ylh#onADOpened");
        }

        @Override
        public void onADReceive() {
            EmLog.d(TAG, "ylh#onADReceive");
            // Signals that the ad data has arrived. The video may still be caching, which is
            // reported separately in onVideoCached.
            handleSucceed();
        }

        @Override
        public void onNoAD(AdError adError) {
            String message = adError != null ? "code=" + adError.getErrorCode() + ",message=" + adError.getErrorMsg() : "default onNoAD";
            EmLog.e(TAG, "ylh#onNoAD：" + message);
            handleFailed("ylh_load_empty", message, false);
        }

        @Override
        public void onVideoCached() {
            EmLog.d(TAG, "ylh#onVideoCached");
            handleCached();
        }

        @Override
        public void onRenderSuccess() {
            EmLog.d(TAG, "ylh#onRenderSuccess");
        }

        @Override
        public void onRenderFail() {
            EmLog.e(TAG, "ylh#onRenderFail");
            handleFailed("9915", "onRenderFail", false);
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
                // The field is assigned here, on the main thread, after SDK init succeeds. An init
                // failure leaves it null.
                interstitialAD = new UnifiedInterstitialAD(getActivity(), sdkSupplier.getAdspotId(), loadAndShowListener);

                VideoOption.Builder optionBuilder = new VideoOption.Builder();
                // A null setting leaves the builder's default video options in place.
                if (setting != null) {
                    optionBuilder.setAutoPlayMuted(setting.isAutoPlayMuted());
                    optionBuilder.setDetailPageMuted(setting.isDetailPageMuted());
                }
                interstitialAD.setVideoOption(optionBuilder.build());

                // Loads in full-screen mode, while the interstitial adapter calls plain loadAD.
                interstitialAD.loadFullScreenAD();
            }

            @Override
            public void failOnMain(Exception e) {
                // A null exception gives the message "unknow". The SDK load is never started on
                // this path.
                final String message = e != null ? e.getMessage() : "unknow";
                handleFailed("ylh_init_fail", message, false);
            }
        });
    }

    @Override
    protected void doShow() {
        if (interstitialAD != null) {

            // The media listener is set just before showing, so onVideoInit resets the skip flag
            // for this playback.
            interstitialAD.setMediaListener(new UnifiedInterstitialMediaListener() {
                @Override
                public void onVideoInit() {
                    //视频初始化完成
                    isSkip = true;
                }

                @Override
                public void onVideoLoading() {
                    //视频加载中
                }

                @Override
                public void onVideoReady(long l) {
                    //视频准备完成
                }

                @Override
                public void onVideoStart() {
                    //视频开始播放
                }

                @Override
                public void onVideoPause() {
                    //视频暂停
                }

                // This is the only place the flag becomes false, which turns the later close into
                // a normal one.
                @Override
                public void onVideoComplete() {
                    //视频播放完成
                    isSkip = false;
                }

                @Override
                public void onVideoError(AdError adError) {
                    //视频播放错误
                }

                @Override
                public void onVideoPageOpen() {
                    //视频页打开
                }

                @Override
                public void onVideoPageClose() {
                    //视频页关闭
                }
            });
            // Shows on the activity that the base class holds.
            interstitialAD.showFullScreenAD(getActivity());

        } else {
            EmLog.e(TAG, "ylh#doShow：" + "interstitialAD is null");
            // A show without a loaded ad is reported as a load-empty failure instead of being
            // displayed.
            handleFailed("ylh_load_empty", "interstitialAD is null", false);
        }
    }

    @Override
    public int getECPM() {
        // Returns 0 until interstitialAD exists.
        return interstitialAD == null ? 0 : interstitialAD.getECPM();
    }
}
