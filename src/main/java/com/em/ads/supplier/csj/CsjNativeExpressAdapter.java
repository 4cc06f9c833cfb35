/*
 * Adapts the openadsdk native express ad to the host's NativeExpressAdapter lifecycle. doLoad
 * first initialises the SDK through CsjUtil.initSdk, and only its success callback runs
 * startLoadAD. startLoadAD requests one ad sized from the NativeExpressSetting, stores the first
 * result in nativeExpressAd and then calls handleSucceed. doShow has to come after that: it
 * attaches click, exposure, render and dislike listeners to the stored ad and calls render, so the
 * view reaches the container only inside onRenderSuccess. Init, load, render and empty-show
 * problems all go through handleFailed under separate error keys, and doDestroy releases the
 * stored ad.
 */
package com.em.ads.supplier.csj;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.em.ads.c.NativeExpressAdapter;
import com.em.ads.core.nati.NativeExpressSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;
import java.util.List;

public class CsjNativeExpressAdapter extends NativeExpressAdapter {
    private static final String TAG = "CsjNativeExpressAdapter";

    private TTNativeExpressAd nativeExpressAd;
    /**
     * Kept as the concrete NativeExpressSetting type so the render callbacks can read the express
     * size and container and report render results back to it.
     */
    private final NativeExpressSetting setting;

    public CsjNativeExpressAdapter(SoftReference<Activity> activitySF, NativeExpressSetting setting) {
        super(activitySF, setting);
        this.setting = setting;
    }

    /**
     * Builds the request from the setting's express view width and height. With expectAdCount
     * fixed at 1, only the first element of the returned list is ever read.
     */
    private void startLoadAD() {
        int expressViewWidth = setting.getExpressViewWidth();
        int expressViewHeight = setting.getExpressViewHeight();
        EmLog.i(TAG, "csj#startLoadAD：" + sdkSupplier + ",width=" + expressViewWidth + ",height=" + expressViewHeight);
        // Gets the ad manager through CsjUtil for this adapter and creates a loader bound to the
        // current activity; this runs only after init has succeeded in doLoad.
        TTAdNative adNative = CsjUtil.getADManger(this).createAdNative(getActivity());
        int expectAdCount = 1;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(this.sdkSupplier.getAdspotId())
                .setSupportDeepLink(true)
                .setAdCount(expectAdCount)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                // Reports the SDK code and message under csj_load_fail, then calls removeADView so
                // no earlier view of this adapter stays in place.
                String err = "code=" + code + ",message=" + message;
                EmLog.e(TAG, "csj#onError: " + err);
                handleFailed("csj_load_fail", err, false);
                removeADView();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
                EmLog.d(TAG, "csj#onNativeExpressAdLoad");
                // A null list, an empty list or a null first entry all count as a load failure, so
                // nativeExpressAd is set only when a usable ad exists; for example, a list holding
                // just [null] fails here rather than reaching doShow.
                if (adList == null || adList.isEmpty() || adList.get(0) == null) {
                    String err = "adList is null";
                    EmLog.e(TAG, "csj#onNativeExpressAdLoad: " + err);
                    handleFailed("csj_load_fail", err, false);
                } else {
                    nativeExpressAd = adList.get(0);
                    handleSucceed();
                }
            }
        });
    }

    @Override
    public void doDestroy() {
        // Does nothing when no ad was ever loaded.
        if (nativeExpressAd != null) {
            nativeExpressAd.destroy();
        }
    }

    @Override
    protected void doLoad() {
        // The load request is sent only from successOnMain; a failed init reports csj_init_fail,
        // with "unknow" as the message when no exception is given.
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
        // Listeners are attached before render() so the render and interaction callbacks it
        // triggers are received; without a loaded ad the show fails with csj_show_empty instead.
        if (nativeExpressAd != null) {
            nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    EmLog.i(TAG, "csj#onAdClicked");
                    handleClick();
                }

                @Override
                public void onAdShow(View view, int type) {
                    EmLog.i(TAG, "csj#onAdShow");
                    handleExposure();
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // Tells the setting which supplier failed to render, reports the failure
                    // through EmAdError.parseErr, then removes any ad view.
                    String err = "code=" + code + ",message=" + msg;
                    EmLog.d(TAG, "csj#onRenderFail：" + err);
                    if (setting != null) {
                        setting.adapterRenderFailed(sdkSupplier);
                    }
                    handleFailed(EmAdError.parseErr("9915", err));
                    removeADView();
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    EmLog.d(TAG, "csj#onRenderSuccess");
                    // When a setting exists, the view is first stored with setNEView, so it is
                    // kept even without a container. It is added only when the setting has a
                    // container, and the setting is told of the render success in both cases.
                    if (setting != null) {
                        setNEView(view);
                        if (setting.getAdContainer() != null) {
                            addADView(view);
                        }
                        setting.adapterRenderSuccess(sdkSupplier);
                    }
                }
            });
            nativeExpressAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onCancel() {
                    EmLog.d(TAG, "csj#onCancel");
                }

                @Override
                public void onSelected(int index, String reason, boolean isClicked) {
                    // Picking a dislike reason removes the view and reports a normal close, while
                    // cancel and show only log.
                    EmLog.i(TAG, "csj#onSelected：index=" + index + ",reason=" + reason + ",isClicked=" + isClicked);
                    removeADView();
                    handleClose(CloseType.NORMAL);
                }

                @Override
                public void onShow() {
                    EmLog.d(TAG, "csj#onShow");
                }
            });

            nativeExpressAd.render();
        } else {
            String err = "nativeExpressAd is null";
            EmLog.e(TAG, "csj#doShow：" + err);
            handleFailed("csj_show_empty", err, false);
        }
    }

    @Override
    public int getECPM() {
        // Returns the supplier's configured default eCPM passed through CsjUtil.defaultInt, not a
        // price taken from the loaded ad.
        return CsjUtil.defaultInt(sdkSupplier.getDefaultEcpm());
    }

    @Override
    public void biddingFail(Integer bidEcpm, BiddingLoseType loseType, SdkSupplier bidSupplier) {
    }

    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {
    }

}
