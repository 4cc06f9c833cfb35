/*
 * Shared helpers for the ylh adapters. initSdk starts GDTAdSdk and reports the result through the
 * given listener, while successInfo and failInfo build the maps the adapters send with win and
 * loss notifications. hasInit and lastAppId are static, and only the start callbacks write them. A
 * later initSdk with the same app id and canOptInit() true skips the restart and only refreshes
 * the personalized state. When GlobalConst.wxAppId is set, initSdk also registers the wx open SDK
 * app id and keeps one static refresh receiver.
 */
package com.em.ads.supplier.ylh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.supplier.OnSdkInitListener;
import com.em.ads.utils.EmLog;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class YlhUtil {

    public static final String TAG = "YlhUtil ";
    /**
     * Becomes true only in onStartSuccess and is reset to false in onStartFailed.
     */
    private static boolean hasInit = false;
    /**
     * App id of the last successful start, compared on each call to choose the fast path.
     */
    private static String lastAppId;
    private static BroadcastReceiver wxRefreshReceiver;

    public static void initSdk(BaseSupplierAdapter adapter, final OnSdkInitListener onSdkInitListener) {
        final String channelAppId = adapter.getAppID();
        // A null or empty app id fails with a NullPointerException passed to the listener, and no
        // SDK call is made.
        if (TextUtils.isEmpty(channelAppId)) {
            EmLog.e(TAG, "ylh#initSdk：" + "channelAppId is Empty");
            if (onSdkInitListener != null) {
                onSdkInitListener.onFailed(new NullPointerException("channelAppId is Empty"));
            }
            return;
        }
        // The fast path needs all three conditions: an earlier success, canOptInit() true and an
        // unchanged app id. Otherwise the SDK is initialized and started again.
        if (hasInit && adapter.canOptInit() && TextUtils.equals(lastAppId, channelAppId)) {
            // personalSwitch true maps to state 0 and false maps to 1, the same mapping used on
            // the full path below.
            GlobalSetting.setPersonalizedState(GlobalConst.personalSwitch ? 0 : 1);
            if (onSdkInitListener != null) {
                onSdkInitListener.onSuccess();
            }
            return;
        }
        final long start = System.currentTimeMillis();
        EmLog.i(TAG, "ylh#initSdk：init ylh_sdk start." + "channelAppId=" + channelAppId + ",v=" + SDKStatus.getSDKVersion());
        // Uses the application context of the adapter's activity, and the start result arrives
        // later through OnStartListener.
        GDTAdSdk.initWithoutStart(adapter.getActivity().getApplicationContext(), channelAppId);


        GlobalSetting.setPersonalizedState(GlobalConst.personalSwitch ? 0 : 1);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {

            @Override
            public void onStartSuccess() {
                EmLog.i(TAG, "ylh#initSdk：init ylh_sdk success." + "take " + (System.currentTimeMillis() - start) + " ms");
                // Both flags are updated before the listener is notified, so the fast path is open
                // to any call that follows.
                hasInit = true;
                lastAppId = channelAppId;
                if (onSdkInitListener != null) {
                    onSdkInitListener.onSuccess();
                }

            }

            @Override
            public void onStartFailed(Exception e) {
                EmLog.e(TAG, "ylh#initSdk：init ylh-sdk failed ", e);
                hasInit = false;
                if (onSdkInitListener != null) {
                    onSdkInitListener.onFailed(e);
                }
            }
        });
        // Runs right after start is requested, without waiting for its result. Each pass through
        // here replaces the previous receiver with one that registers the wx app id again
        // whenever the refresh broadcast arrives.
        final String wxAppId = GlobalConst.wxAppId;
        if (!TextUtils.isEmpty(wxAppId)) {
            try {
                final IWXAPI api = WXAPIFactory.createWXAPI(GlobalConst.app, wxAppId, false);
                EmLog.i(TAG, "ylh#initSdk：" + "register wx openSDK,wxAppId=" + wxAppId + ",isRegister=" + api.registerApp(wxAppId));
                // The previous receiver is unregistered before a new one is added, so at most one
                // receiver from this class stays registered.
                if (wxRefreshReceiver != null) {
                    BroadcastReceiver old = wxRefreshReceiver;
                    wxRefreshReceiver = null;
                    GlobalConst.app.getApplicationContext().unregisterReceiver(old);
                }
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        api.registerApp(wxAppId);
                    }
                };
                GlobalConst.app.getApplicationContext().registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
                wxRefreshReceiver = receiver;
            } catch (Exception e) {
                EmLog.e(TAG, "#initSdk：" + "register wx failed ", e);
            }
        }

    }

    /**
     * @param bidEcpm          出价
     * @param highestLossPrice 最高落败方出价
     * @param supplier         未使用
     * @return 竞胜通知参数：
     * expectCostPrice 期望出价
     * highestLossPrice 最高落败方出价
     */
    public static Map<String, Object> successInfo(Integer bidEcpm, Integer highestLossPrice, SdkSupplier supplier) {
        EmLog.d(TAG, "ylh#successInfo：bidding bidEcpm=" + bidEcpm);
        Map<String, Object> winMap = new HashMap<>();
        // Both values are stored as passed, including null, and the supplier argument is not read.
        winMap.put("expectCostPrice", bidEcpm);
        winMap.put("highestLossPrice", highestLossPrice);
        return winMap;
    }



    /**
     * @param bidEcpm  本次竞胜价格
     * @param reason   竞败原因
     * @param supplier 未使用
     * @return 竞败通知参数：
     * * winPrice 本次竞胜价格
     * * lossReason 竞败原因
     * * adnId 竞胜方ID
     */
    public static Map<String, Object> failInfo(Integer bidEcpm, BiddingLoseType reason, SdkSupplier supplier) {
        EmLog.d(TAG, "ylh#failInfo：bidding bidEcpm=" + bidEcpm);
        Map<String, Object> loseMap = new HashMap<>();
        // A null bid becomes 0, so failInfo(null, reason, s) yields winPrice 0, and adnId is
        // always THIRD_PARTY_AD.
        loseMap.put("winPrice", bidEcpm == null ? 0 : bidEcpm);
        loseMap.put("lossReason", YlhEnums.BiddingLossReason.getBiddingLossReason(reason));
        loseMap.put("adnId", YlhEnums.AdnId.THIRD_PARTY_AD);
        return loseMap;
    }


}
