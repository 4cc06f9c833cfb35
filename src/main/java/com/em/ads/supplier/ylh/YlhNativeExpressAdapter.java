/*
 * Adapts the qq.e native express ad to the framework's NativeExpressAdapter lifecycle. doLoad
 * starts the SDK through YlhUtil.initSdk, and its main-thread success callback requests one
 * full-width, auto-height ad with showListener as the callback target. onADLoaded keeps the first
 * returned view in adInfo and reports success. doShow then adds that view to the container when
 * one is set and asks it to render, and the render callbacks report back to the setting. adInfo is
 * read by show, destroy, ECPM and bidding calls, which return 0 or do nothing while it is still
 * null.
 */
package com.em.ads.supplier.ylh;

import android.app.Activity;

import com.em.ads.c.NativeExpressAdapter;
import com.em.ads.core.nati.NativeExpressSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

public class YlhNativeExpressAdapter extends NativeExpressAdapter {

    private static final String TAG = "YlhNativeExpressAdapter";
    /**
     * Set only in onADLoaded, from the first entry of the returned list, so it stays null until a
     * load succeeds.
     */
    private NativeExpressADView adInfo;
    private final NativeExpressSetting setting;
    /**
     * Read from the setting at construction and later used as the auto-play-muted flag of the
     * video option.
     */
    private boolean isVideoMute = false;

    public YlhNativeExpressAdapter(SoftReference<Activity> activity, NativeExpressSetting setting) {
        super(activity, setting);
        this.setting = setting;
        isVideoMute = setting.isVideoMute();
    }

    @Override
    protected void doLoad() {
        // The ad request is built only inside successOnMain, so nothing is requested when SDK
        // start fails.
        YlhUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                ADSize ylhAdSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
                EmLog.i(TAG, "ylh#doLoad：" + sdkSupplier + ",width=" + ylhAdSize.getWidth() + ",height=" + ylhAdSize.getHeight());
                NativeExpressAD expressAD = new NativeExpressAD(getActivity(), ylhAdSize, sdkSupplier.getAdspotId(), showListener);
                expressAD.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(isVideoMute).build());
                expressAD.setMaxVideoDuration(setting.getYlhMaxVideoDuration());
                // Asks for a single ad, which matches onADLoaded reading only index 0 of the list.
                expressAD.loadAD(1);
            }

            @Override
            public void failOnMain(Exception e) {
                // The exception may be null, in which case "unknow" is reported as the message.
                String msg = e != null ? e.getMessage() : "unknow";
                handleFailed("ylh_init_fail", msg, false);
            }
        });
    }

    /**
     * Receives every callback from the NativeExpressAD built in doLoad, and turns them into the
     * base class's handle* calls.
     */
    private final NativeExpressAD.NativeExpressADListener showListener = new NativeExpressAD.NativeExpressADListener() {

        @Override
        public void onNoAD(AdError error) {

            String msg = "default onNoAD";
            if (error != null) {
                msg = "code=" + error.getErrorCode() + ",msg=" + error.getErrorMsg();
            }
            EmLog.e(TAG, "ylh#onNoAD：" + msg);
            handleFailed("ylh_load_fail", msg, false);
        }


        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
            EmLog.e(TAG, "ylh#onRenderFail");
            if (setting != null) {
                // The setting hears of the render failure first, then the failure is reported, and
                // last the view that doShow may have added is removed.
                setting.adapterRenderFailed(sdkSupplier);
            }
            handleFailed("ylh_render_fail", "render fail", false);
            removeADView();
        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            EmLog.d(TAG, "ylh#onADClosed");
            // The view is taken out of the layout before the close is reported.
            removeADView();
            handleClose(CloseType.NORMAL);
        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            EmLog.i(TAG, "ylh#onADClicked");
            handleClick();
        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            EmLog.i(TAG, "ylh#onADExposure");
            handleExposure();
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            EmLog.d(TAG, "ylh#onADLoaded");
            // A null list, an empty list or a null first entry all count as the failure
            // "ylh_load_empty" rather than success.
            if (list == null || list.isEmpty() || list.get(0) == null) {
                EmLog.e(TAG, "ylh#onADLoaded：" + "adList is null");
                handleFailed("ylh_load_empty", "adList is null", false);
            } else {
                adInfo = list.get(0);
                handleSucceed();
            }
        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            EmLog.d(TAG, "ylh#onRenderSuccess");
            if (setting != null) {
                // The rendered view is handed to setNEView before the setting is told the render
                // succeeded.
                setNEView(nativeExpressADView);
                setting.adapterRenderSuccess(sdkSupplier);
            }
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            EmLog.d(TAG, "ylh#onADLeftApplication");
        }
    };

    @Override
    protected void doShow() {
        if (adInfo != null) {


            // With no container set, the view is rendered without being added here, and
            // onRenderSuccess still passes it to setNEView.
            if (setting.getAdContainer() != null) {
                addADView(adInfo);
            }
            // The outcome of this call arrives later through onRenderSuccess or onRenderFail, not
            // as a return value.
            adInfo.render();
        } else {
            EmLog.e(TAG, "ylh#doShow：" + "adView is null");
            handleFailed("ylh_show_empty", "adView is null", false);
        }
    }

    @Override
    public void doDestroy() {

        if (adInfo != null) {
            adInfo.destroy();
        }

    }

    @Override
    public int getECPM() {
        // Returns 0 until onADLoaded has stored a view.
        return adInfo == null ? 0 : adInfo.getECPM();
    }

    @Override
    public void biddingSuccess(Integer expectCostPrice, Integer highestLossPrice, SdkSupplier lossSupplier) {
        if (adInfo != null) {
            // The win map carries the expected cost price and the highest losing price, and is
            // sent only when an ad was loaded.
            Map<String, Object> ext = YlhUtil.successInfo(expectCostPrice, highestLossPrice, lossSupplier);
            adInfo.sendWinNotification(ext);
        }
    }

    @Override
    public void biddingFail(Integer winPrice, BiddingLoseType reason, SdkSupplier winSupp) {
        if (adInfo != null) {
            // failInfo turns a null winPrice into 0 and maps the loss reason to the SDK's own code
            // before the loss notice is sent.
            Map<String, Object> ext = YlhUtil.failInfo(winPrice, reason, winSupp);
            adInfo.sendLossNotification(ext);
        }
    }

}
