/*
 * Adapts the imported com.qq.e native express ad to the draw-ad base class. doLoad initialises the
 * SDK through YlhUtil. Then, on the main thread, it builds a full-width, auto-height
 * NativeExpressAD with the supplier's ad spot id and requests one ad. The shared listener keeps
 * the first returned view in adInfo, attaches it and reports success. doShow then renders that
 * view, and the exposure, click, close and failure callbacks go to the base class handlers. adInfo
 * is the state every method shares: bidding notifications, eCPM and destroy act on it only once a
 * load has produced it, so doLoad must run before doShow.
 */
package com.em.ads.supplier.ylh;

import android.app.Activity;

import com.em.ads.c.BaseDrawAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.draw.DrawSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

public class YlhDrawAdapter extends BaseDrawAdapter {
    private static final String TAG = "YlhNativeExpressAdapter";
    /**
     * Set only in onADLoaded and null until a usable list arrives, so every other method checks it
     * before use.
     */
    private NativeExpressADView adInfo;

    private final DrawSetting setting;

    public YlhDrawAdapter(SoftReference<Activity> activitySoftReference, DrawSetting drawSetting) {
        super(activitySoftReference, drawSetting);
        this.setting = drawSetting;
    }

    /**
     * One listener serves both stages: load results arrive here, and so do the render results that
     * follow doShow's render call.
     */
    private final NativeExpressAD.NativeExpressADListener loadAndShowListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onADLoaded(List<NativeExpressADView> adList) {
            EmLog.d(TAG, "ylh#onADLoaded：adList=" + EmUtil.getListSize(adList));
            // A null list, an empty list and a null first entry all count as no fill. Because
            // loadAD(1) asks for one ad, only the first entry is used.
            if (adList == null || adList.isEmpty() || adList.get(0) == null) {
                EmLog.e(TAG, "ylh#onADLoaded：" + "adList is null");
                handleFailed("ylh_load_empty", "adList is null", false);
                return;
            }
            adInfo = adList.get(0);
            // The view is attached before handleSucceed, so it is already in place when the caller
            // goes on to show it.
            addADView(adInfo);
            handleSucceed();
        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            EmLog.d(TAG, "ylh#onRenderSuccess");
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
            EmLog.e(TAG, "ylh#onRenderFail");
            // The failure is reported first, then the view attached in onADLoaded is taken away.
            handleFailed("ylh_render_fail", "nativeExpressADView render fail", false);
            removeADView();
        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            EmLog.d(TAG, "ylh#onADExposure");
            handleExposure();
        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            EmLog.d(TAG, "ylh#onADClicked");
            handleClick();
        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            EmLog.d(TAG, "ylh#onADClosed");
            // The view is removed before the close is reported, so the base class sees a detached
            // ad.
            removeADView();
            handleClose(CloseType.NORMAL);
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onNoAD(AdError adError) {
            String message = adError != null ? "code=" + adError.getErrorCode() + ",message=" + adError.getErrorMsg() : "default onNoAD";
            EmLog.e(TAG, "ylh#onNoAD：" + message);
            handleFailed("ylh_load_empty", message, false);
        }
    };

    /**
     * Converts the loss details with YlhUtil.failInfo and passes them to the loaded ad. Does
     * nothing if no ad has loaded yet.
     */
    @Override
    public void biddingFail(Integer lossWinEcpm, BiddingLoseType loseType, SdkSupplier winnerSdkSupplier) {
        if (adInfo != null) {
            Map<String, Object> bidding = YlhUtil.failInfo(lossWinEcpm, loseType, winnerSdkSupplier);
            adInfo.sendLossNotification(bidding);
        }
    }

    /**
     * Win details from YlhUtil.successInfo reach the SDK only when adInfo exists.
     */
    @Override
    public void biddingSuccess(Integer winEcpm, Integer secondEcpm, SdkSupplier lossSupplier) {
        if (adInfo != null) {
            Map<String, Object> bidding = YlhUtil.successInfo(winEcpm, secondEcpm, lossSupplier);
            adInfo.sendWinNotification(bidding);
        }
    }

    @Override
    public void doDestroy() {
        if (adInfo != null) {
            adInfo.destroy();
        }
    }

    @Override
    protected void doLoad() {
        YlhUtil.initSdk(this, new MainThreadInitListener() {

            @Override
            public void successOnMain() {
                // FULL_WIDTH and AUTO_HEIGHT leave the sizing to the SDK instead of fixed pixel
                // values.
                ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);

                EmLog.i(TAG, "ylh#doLoad：" + sdkSupplier + ",width=" + adSize.getWidth() + ",height=" + adSize.getHeight());
                // 创建信息流广告
                NativeExpressAD nativeExpressAD = new NativeExpressAD(getActivity(), adSize,
                        sdkSupplier.getAdspotId(), loadAndShowListener
                );

                VideoOption.Builder optionBuilder = new VideoOption.Builder();
                // With a null setting, the video option is built from the builder's defaults.
                if (setting != null) {
                    optionBuilder.setAutoPlayMuted(setting.isAutoPlayMuted());
                    optionBuilder.setDetailPageMuted(setting.isDetailPageMuted());
                }
                nativeExpressAD.setVideoOption(optionBuilder.build());

                // 加载广告
                nativeExpressAD.loadAD(1);
            }

            @Override
            public void failOnMain(Exception e) {
                final String message = e != null ? e.getMessage() : "unknow";
                handleFailed("ylh_init_fail", message, false);
            }
        });
    }

    /**
     * render does not report its outcome directly; the result arrives later in onRenderSuccess or
     * onRenderFail. If nothing was loaded, a render failure is reported at once.
     */
    @Override
    protected void doShow() {
        if (adInfo != null) {
            adInfo.render();
        } else {
            EmLog.e(TAG, "ylh#doShow：" + "adView is null");
            handleFailed("ylh_render_fail", "adView is null", false);
        }
    }

    /**
     * Returns 0 until an ad has loaded, so a price comparison made before onADLoaded sees no bid.
     */
    @Override
    public int getECPM() {
        return adInfo == null ? 0 : adInfo.getECPM();
    }
}
