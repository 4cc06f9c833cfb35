/*
 * Starts the Oblatix ad SDK for an adapter's app ID and reports the result to an
 * OnSdkInitListener. Empty IDs fail at once, and a repeat call with the same ID after a success is
 * answered at once when the adapter's canOptInit allows it. In both cases the callback runs on the
 * caller's thread. Otherwise the SDK is started on the UI thread with a SimplePrivacyConfig, and
 * the static hasInit and lastAppId are updated there before the listener is called.
 */
package com.em.ads.supplier.oblatix;

import android.text.TextUtils;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.supplier.OnSdkInitListener;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.ThreadUtils;
import com.oblatix.adsdk.app.OblatixAdSdk;
import com.oblatix.adsdk.app.OblatixAdSdkConfig;

public final class OblatixUtils {


    private static final String TAG = "OblatixUtils";

    private static String lastAppId;
    private static boolean hasInit = false;


    /**
     * Expects a non-null adapter, because getAppID is read before any other check.
     */
    public static void initSdk(BaseSupplierAdapter adapter, final OnSdkInitListener onSdkInitListener) {

        final String channelAppId = adapter.getAppID();

        if (TextUtils.isEmpty(channelAppId)) {
            EmLog.e(TAG, "#initSdk：" + "channelAppId is Empty");
            if (onSdkInitListener != null) {
                onSdkInitListener.onFailed(new NullPointerException("channelAppId is Empty"));
            }
            return;
        }

        // Reuse checks only the flag and the app ID; for example a change from ID "a" to "b"
        // always runs init again.
        if (hasInit && adapter.canOptInit()) {
            if (TextUtils.equals(lastAppId, channelAppId)) {
                if (onSdkInitListener != null) {
                    onSdkInitListener.onSuccess();
                }
                return;
            }
        }

        final long start = System.currentTimeMillis();
        EmLog.i(TAG, "#initSdk：start init oblatix_sdk,channelAppId=" + channelAppId);

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean initSuccess;
                Exception ex = null;
                try {
                    OblatixAdSdkConfig.Builder builder = new OblatixAdSdkConfig.Builder()
                            .setMediaId(channelAppId)
                            .setDebug(false)
                            .setPrivacyConfig(new SimplePrivacyConfig())
                            .isTest(false);
                    // The WX app ID is set only when GlobalConst holds a non-empty value.
                    if (!TextUtils.isEmpty(GlobalConst.wxAppId)) {
                        builder.setWXAppid(GlobalConst.wxAppId);
                    }
                    // init reports its outcome as a boolean; false with no exception leaves ex
                    // null, so the listener gets onFailed(null).
                    initSuccess = OblatixAdSdk.INSTANCE.init(GlobalConst.app, builder.build());

                } catch (Exception e) {
                    EmLog.e(TAG, "#initSdk：init ylh-sdk failed ", e);
                    ex = e;
                    initSuccess = false;
                }


                if (initSuccess) {
                    EmLog.d(TAG, "#initSdk：init oblatix_sdk success.take " + (System.currentTimeMillis() - start) + " ms");
                    hasInit = true;
                    lastAppId = channelAppId;
                    if (onSdkInitListener != null) {
                        onSdkInitListener.onSuccess();
                    }
                } else {
                    // Clearing hasInit forces a full init on the next call, even for the same app
                    // ID.
                    hasInit = false;
                    if (onSdkInitListener != null) {
                        onSdkInitListener.onFailed(ex);
                    }
                }
            }
        });
    }


}
