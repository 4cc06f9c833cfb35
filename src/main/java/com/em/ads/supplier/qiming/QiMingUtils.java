/*
 * Initialises the QiMing SDK for an adapter and reports the outcome to an OnSdkInitListener. An
 * empty app id fails immediately. If a previous init succeeded with the same app id and the
 * adapter allows optimised init, only the personalised-ads switch is reapplied and success is
 * reported at once. Otherwise init runs on the UI thread, and the static hasInit and lastAppId,
 * shared by all callers, are updated from the SDK callback.
 */
package com.em.ads.supplier.qiming;

import android.text.TextUtils;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.supplier.OnSdkInitListener;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.ThreadUtils;
import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.config.InitConfig;
import com.ja.adx.qiming.listener.InitListener;

public final class QiMingUtils {
    private static final String TAG = "QiMingUtils";

    private static String lastAppId;  //上次初始化成功的appId
    /**
     * Cleared on any init failure, so the next call runs a full init again.
     */
    private static boolean hasInit;  //初始化成功过

    public static void initSdk(final BaseSupplierAdapter stgInfo, final OnSdkInitListener initListener) {
        final String channelAppId = stgInfo.getAppID();
        // A null or empty app id is passed to the listener as a NullPointerException instead of
        // being thrown.
        if (TextUtils.isEmpty(channelAppId)) {
            EmLog.e(TAG, "#initSdk："+"channelAppId is Empty");
            if (initListener != null) {
                initListener.onFailed(new NullPointerException("channelAppId is Empty"));
            }
            return;
        }
        //====================仅初始化一次======================
        if (hasInit && stgInfo.canOptInit() && TextUtils.equals(lastAppId, channelAppId)) {
            QiMingADXSDK.setPersonalizedAds(GlobalConst.personalSwitch);

            if (initListener != null) {
                initListener.onSuccess();
            }
            return;
        }

        final long start = System.currentTimeMillis();
        EmLog.i(TAG, "#initSdk："+"start init qiming_sdk,channelAppId=" + channelAppId);
        // The config build, the init call and the catch path run inside runOnUiThread; the success
        // and failure results come back through the SDK's InitListener.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            try {
                InitConfig.Builder builder =  new InitConfig.Builder()
                .appId(channelAppId)
                .debug(false)
                .agreePrivacyStrategy(true)
                .isCanUseLocation(true)
                .isCanUsePhoneState(true)
                .isCanUseWifiState(true);
                // Uses the application object from GlobalConst rather than the adapter's activity.
                QiMingADXSDK.getInstance().init(GlobalConst.app, builder.build(), new InitListener() {
                    @Override
                    public void onInitFailed(com.ja.adx.qiming.ad.error.Error error) {
                        hasInit = false;
                        String msg = "code=" + error.getCode() + ",message=" + error.getError();
                        EmLog.e(TAG, "#initSdk："+"init qiming_sdk failed,error=" + msg);
                        if (initListener!=null)
                            initListener.onFailed(new IllegalAccessException(msg));
                    }

                    @Override
                    public void onInitFinished() {
                        EmLog.d(TAG, "#initSdk："+"init qiming_sdk success." + "take " + (System.currentTimeMillis() - start) + " ms");
                        hasInit = true;
                        // lastAppId is recorded only on success, and it is the value the fast path
                        // compares against.
                        lastAppId = channelAppId;
                        if (initListener!=null)
                            initListener.onSuccess();
                    }
                });

                // Called after init() returns, whatever the InitListener later reports.
                QiMingADXSDK.setPersonalizedAds(GlobalConst.personalSwitch);
            }catch (Exception e){
                // An exception thrown while building the config or starting init is reported
                // through the same onFailed path as an SDK init error.
                EmLog.e(TAG, "#initSdk："+"init qiming_sdk failed ", e);
                hasInit = false;
                if (initListener != null) {
                    initListener.onFailed(e);  //运行于主线程
                }
            }
            }
        });

    }
}
