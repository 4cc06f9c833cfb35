/*
 * Starts the KsAdSDK once per app ID for an adapter, and turns a lost bid into the SDK's
 * exposure-failure report. initSdk keeps two static fields, hasKSInit and lastKSAID, that every
 * caller in the process shares. It uses them to skip a second start when the same app ID is
 * already running and a listener is waiting. The real start runs on the UI thread, and only in the
 * process whose name equals the package name. Every outcome, thrown errors included, reaches the
 * listener through onSuccess or onFailed, and failInfo uses KsEnums to turn the winner's channel
 * into a name.
 */
package com.em.ads.supplier.ks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.supplier.OnSdkInitListener;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.em.ads.utils.SplashPlusManager;
import com.em.ads.utils.ThreadUtils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;

public class KSUtil implements SplashPlusManager.ZoomCall {
    private static final String TAG = "KSUtil";
    /**
     * ks是否初始化
     */
    private static boolean hasKSInit = false;

    /**
     * ks上次使用的AID
     */
    private static String lastKSAID = "";

    /**
     * 初始化sdk
     *
     * @param adapter         适配器
     * @param sdkInitListener sdk初始化监听
     */
    public static void initSdk(final BaseSupplierAdapter adapter, final OnSdkInitListener sdkInitListener) {
        try {
            if (adapter == null) {
                EmLog.e(TAG, "ks#initSdk：" + "adapter is null");
                if (sdkInitListener != null) {
                    sdkInitListener.onFailed(new NullPointerException("adapter is null"));
                }
                return;
            }

            final String channelAppId = adapter.getAppID();

            // TextUtils.isEmpty treats null as empty, so a null or "" app ID fails here before any
            // SDK call.
            if (TextUtils.isEmpty(channelAppId)) {
                EmLog.e(TAG, "ks#initSdk：" + "adapter is null");
                if (sdkInitListener != null) {
                    sdkInitListener.onFailed(new NullPointerException("adapter is null"));
                }
                return;
            }

            // 已初始化时仅在有监听时直接返回成功，否则继续重新初始化
            if (hasKSInit && TextUtils.equals(channelAppId, lastKSAID) && adapter.canOptInit() && KsAdSDK.haseInit()) {
                // The current GlobalConst.personalSwitch value is applied on the shortcut path as
                // well, without a new start.
                KsAdSDK.setPersonalRecommend(GlobalConst.personalSwitch);
                if (sdkInitListener != null) {
                    sdkInitListener.onSuccess();
                    return;
                }
            }

            // Taken before the work is posted to the UI thread, so the logged duration covers the
            // wait for that thread plus the SDK start.
            final long startTime = System.currentTimeMillis();

            EmLog.i(TAG, "ks#initSdk：" + "init ks-sdk start,appId=" + channelAppId + ",v=" + KsAdSDK.getSDKVersion());

            final Context context = adapter.getActivity();

            // Android's default process is named after the package, so secondary processes of the
            // app get "not my pid" and never start the SDK.
            if (EmUtil.getCurrentProcessName(context).equals(context.getPackageName())) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        SdkConfig.Builder builder = new SdkConfig.Builder();
                        builder.appId(channelAppId);
                        builder.showNotification(true);
                        // The listener hears the result from these callbacks, not when initSdk
                        // returns.
                        builder.setStartCallback(new KsInitCallback() {
                            @Override
                            public void onFail(int code, String msg) {
                                String errInfoStr = "code=" + code + ",message=" + msg;

                                EmLog.e(TAG, "ks#initSdk：" + "init ks-sdk fail," + errInfoStr);

                                // The shortcut still needs lastKSAID to match, and this path
                                // leaves lastKSAID unchanged.
                                hasKSInit = true;

                                if (sdkInitListener != null) {
                                    sdkInitListener.onFailed(new RuntimeException(errInfoStr));
                                }
                            }

                            @Override
                            public void onSuccess() {
                                EmLog.i(TAG, "ks#initSdk：" + "init ks-sdk success," + "take " + ((System.currentTimeMillis() - startTime)) + " ms");

                                hasKSInit = true;

                                lastKSAID = channelAppId;

                                if (sdkInitListener != null) {
                                    sdkInitListener.onSuccess();
                                }
                            }
                        });
                        // The configuration and callback go in through init, then the recommend
                        // switch is set, and only then does start() begin the work that ends in a
                        // callback.
                        KsAdSDK.init(context, builder.build());
                        KsAdSDK.setPersonalRecommend(GlobalConst.personalSwitch);
                        KsAdSDK.start();
                    }
                });
            } else {
                if (sdkInitListener != null) {
                    sdkInitListener.onFailed(new RuntimeException("not my pid"));
                }
            }
        } catch (Throwable throwable) {
            // Any Throwable here, such as a null context failing at getPackageName, reaches the
            // listener as a generic "unknown" exception; the real cause goes only to the log.
            EmLog.e(TAG, "ks#initSdk：" + "Throwable", throwable);

            if (sdkInitListener != null) {
                sdkInitListener.onFailed(new NullPointerException("unknown"));
            }
        }
    }

    @Override
    public void zoomOut(Activity mActivityShow) {

    }

    /**
     * 获取appId
     *
     * @param sdkSupplier 广告源实体
     * @return App ID
     */
    static public long getAppId(SdkSupplier sdkSupplier) {
        // -1 is returned when parsing fails or sdkSupplier is null. For example, "12345" gives
        // 12345 and "abc" gives -1.
        long appId = -1;

        try {
            appId = Long.parseLong(sdkSupplier.adspotId);
        } catch (Throwable throwable) {
            EmLog.e(TAG, "ks#getAppId：" + "Throwable", throwable);
        }
        return appId;
    }

    /**
     * 竞胜通知
     *
     * @param bidEcpm      ECPM
     * @param lossBindEcpm 竞败方 ECPM
     * @param lossSupplier 竞败广告源
     */
    static public void successInfo(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {

        // This only writes to the log; no win notice goes to the SDK.
        EmLog.d(TAG, "ks#successInfo：" + "bidding bidEcpm=" + bidEcpm);

    }

    /**
     * 竞败通知
     *
     * @param ecpm     ECPM
     * @param loseType 竞败原因
     * @param adnsName win 广告源名字
     */
    static public AdExposureFailedReason failInfo(Integer ecpm, BiddingLoseType loseType, SdkSupplier adnsName) {
        EmLog.d(TAG, "ks#failInfo：" + "bidding bidEcpm=" + ecpm);

        AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
        // A null ecpm is reported as 0.
        adExposureFailedReason.setWinEcpm(ecpm == null ? 0 : ecpm);
        adExposureFailedReason.setAdnType(KsEnums.AdnType.THIRD_PARTY_AD.getValue());
        // A null supplier leaves the name null. A channel with no entry in KsEnums.AdnName gives
        // "other"; for example, channel 2 gives "guangdiantong" and channel 9 gives "other".
        adExposureFailedReason.setAdnName(adnsName == null ? null : KsEnums.AdnName.getAdnName(adnsName.getChannel()));
        return adExposureFailedReason;
    }
}
