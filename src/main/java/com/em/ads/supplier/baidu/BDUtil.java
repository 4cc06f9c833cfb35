/*
 * Shared helpers for the Baidu adapters: they build the bidding win and loss maps sent back to the
 * SDK, read the ECPM level from several SDK ad types, and initialize the SDK. Init state lives in
 * two volatile statics, hasInit and lastAppId, which the SDK's success callback sets together and
 * its failure callback partly clears. A later initSdk call with the same app id, whose adapter
 * allows it, skips re-initialization and only reapplies the personalized-ads switch. The real init
 * runs on the UI thread, and its result reaches the listener only from the SDK callbacks.
 */
package com.em.ads.supplier.baidu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.AdSettings;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.supplier.OnSdkInitListener;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class BDUtil {
    private static final String TAG = "BDUtil";
    /**
     * True only after the SDK's init success callback; the fail callback resets it, so the next
     * call runs a full init again.
     */
    private static volatile boolean hasInit = false;
    /**
     * App id of the last successful init; a different app id forces a fresh init even when hasInit
     * is true.
     */
    private static volatile String lastAppId = "";

    /**
     * Builds the loss report: the winner's price, its network id and ad type mapped through
     * BDEnums (both null when there is no winning supplier), the current time in seconds, the
     * bidding type and the mapped loss reason, plus fixed values for "is_s" and "is_c".
     */
    public static LinkedHashMap<String, Object> failInfo(Integer bidEcpm, BiddingLoseType loseType,
                                                         SdkSupplier bidSupplier) {
        EmLog.d(TAG, "bd#failInfo：bidding bidEcpm=" + bidEcpm);
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ecpm", bidEcpm);
        Integer adn = bidSupplier == null ? null : BDEnums.AdnId.getAdnId(bidSupplier.getChannel());
        params.put("adn", adn);

        Integer adt = bidSupplier != null ? BDEnums.Adt.getAdt(bidSupplier.getEmAdType()) : null;
        params.put("ad_t", adt);

        // Converts milliseconds to whole seconds by integer division, for example 12,345 ms
        // becomes 12.
        params.put("ad_time", System.currentTimeMillis() / 1000);
        params.put("bid_t", BDEnums.Bidt.BIDDING.getValue());
        params.put("reason", BDEnums.Reason.getReason(loseType));
        params.put("is_s", 1);
        params.put("is_c", 0);

        return params;
    }


    /**
     * Accepts any object and checks the six SDK types in order; any other type leaves the level
     * null. The result is the parsed level, 0 for null data, an unknown type, or a null or empty
     * level, and -1 if a getter or the parse throws. For example "120" gives 120 and "abc" gives
     * -1.
     */
    public static int getECPM(Object data) {
        if (data != null) {
            try {
                String ecpm = null;
                if (data instanceof NativeResponse) {
                    ecpm = ((NativeResponse) data).getECPMLevel();
                } else if (data instanceof ExpressResponse) {
                    ecpm = ((ExpressResponse) data).getECPMLevel();
                } else if (data instanceof ExpressInterstitialAd) {
                    ecpm = ((ExpressInterstitialAd) data).getECPMLevel();
                } else if (data instanceof RewardVideoAd) {
                    ecpm = ((RewardVideoAd) data).getECPMLevel();
                } else if (data instanceof FullScreenVideoAd) {
                    ecpm = ((FullScreenVideoAd) data).getECPMLevel();
                } else if (data instanceof SplashAd) {
                    ecpm = ((SplashAd) data).getECPMLevel();
                }
                if (ecpm != null && !"".equals(ecpm)) {
                    return Integer.parseInt(ecpm);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }

    /**
     * Finds the current process by matching its pid against the running processes; returns "" for
     * a null context, no match, or any Throwable along the way.
     */
    private static String getProcessName(Context context) {
        if (context == null) return "";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An adapter or app id that is null or empty is reported through onFailed at once, on the
     * calling thread; otherwise the result arrives later from the SDK's init callback.
     */
    public static void initSdk(BaseSupplierAdapter baseSupplierAdapter, OnSdkInitListener initListener) {
        try {
            if (baseSupplierAdapter == null) {
                EmLog.e(TAG, "bd#initSdk：adapter is null");
                if (initListener != null) {
                    initListener.onFailed(new NullPointerException("adapter is null"));
                }
                return;
            }
            String appid = baseSupplierAdapter.getAppID();
            if (TextUtils.isEmpty(appid)) {
                EmLog.e(TAG, "bd#initSdk：appid is null");
                if (initListener != null) {
                    initListener.onFailed(new NullPointerException("appid is null"));
                }
                return;
            }

            // The fast path needs all three conditions: an earlier success, an adapter whose
            // canOptInit allows reuse, and the same app id. It still applies the current
            // personalSwitch, so that value takes effect without a re-init.
            if (hasInit && baseSupplierAdapter.canOptInit() && TextUtils.equals(lastAppId, appid)) {
                MobadsPermissionSettings.setLimitPersonalAds(GlobalConst.personalSwitch);
                if (initListener != null) {
                    initListener.onSuccess();
                }
                return;
            }

            // Taken before the work is posted, so the logged duration includes the wait for the UI
            // thread.
            long startTime = System.currentTimeMillis();
            EmLog.i(TAG, "bd#initSdk：init bd_sdk start." + "appId=" + appid + ",v=" + AdSettings.getSDKVersion());

            // The activity is read on the calling thread and captured for builder.build inside the
            // runnable.
            Activity activity = baseSupplierAdapter.getActivity();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BDAdConfig.Builder builder = new BDAdConfig.Builder().setAppsid(appid);
                    builder.setDebug(false);

                    BDDialogParams params = new BDDialogParams.Builder().setDlDialogType(0).setDlDialogAnimStyle(0).build();
                    builder.setDialogParams(params);


                    builder.setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                        @Override
                        public void fail() {
                            EmLog.e(TAG, "bd#initSdk：init bd-sdk fail");
                            hasInit = false;
                            if (initListener != null) {
                                initListener.onFailed(new RuntimeException("init bd-sdk fail"));
                            }
                        }

                        @Override
                        public void success() {
                            // Detaches the listener from the builder once init has succeeded.
                            builder.setBDAdInitListener(null);
                            EmLog.i(TAG, "bd#initSdk：init bd-sdk success." +
                                    "take " + (System.currentTimeMillis() - startTime) + " ms");
                            hasInit = true;
                            // Recorded together with hasInit so that the fast path compares
                            // against the app id that actually succeeded.
                            lastAppId = appid;
                            if (initListener != null) {
                                initListener.onSuccess();
                            }
                        }
                    });

                    // The GlobalConst.wxAppId value is passed to the builder only when it is
                    // non-empty.
                    if (!TextUtils.isEmpty(GlobalConst.wxAppId)) {
                        builder.setWXAppid(GlobalConst.wxAppId);
                    }
                    builder.build(activity).init();

                    // These permission settings and the personalized-ads switch are applied right
                    // after init() is called, within the same UI-thread run.
                    MobadsPermissionSettings.setPermissionReadDeviceID(true);
                    MobadsPermissionSettings.setPermissionLocation(true);
                    MobadsPermissionSettings.setPermissionStorage(true);
                    MobadsPermissionSettings.setLimitPersonalAds(GlobalConst.personalSwitch);
                }
            });
        } catch (Exception e) {
            EmLog.e(TAG, "bd#initSdk：init bd-sdk error", e);
            if (initListener != null) {
                initListener.onFailed(e);
            }
        }
    }


    /**
     * Builds the win report. The "ecpm" key holds the runner-up's price lossBindEcpm, while
     * bidEcpm is only logged. The network id and ad type come from the losing supplier and are
     * null without one. Unlike failInfo, there are no reason, "is_s" or "is_c" entries.
     */
    public static LinkedHashMap<String, Object> successInfo(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {
        EmLog.d(TAG, "bd#successInfo：bidding bidEcpm=" + bidEcpm);
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ecpm", lossBindEcpm);

        Integer adn = lossSupplier == null ? null : BDEnums.AdnId.getAdnId(lossSupplier.getChannel());
        params.put("adn", adn);

        Integer adt = lossSupplier != null ? BDEnums.Adt.getAdt(lossSupplier.getEmAdType()) : null;
        params.put("ad_t", adt);

        params.put("ad_time", System.currentTimeMillis() / 1000);
        params.put("bid_t", BDEnums.Bidt.BIDDING.getValue());
        return params;
    }


}
