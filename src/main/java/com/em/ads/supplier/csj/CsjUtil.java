/*
 * Starts the TTAdSdk and reports the outcome to an OnSdkInitListener. initSdk checks the adapter
 * and its app ID, then reuses an earlier start when the adapter allows it via canOptInit, the app
 * ID matches lastAppId and the SDK says it is ready. Otherwise it switches to the main thread and
 * calls doInit, which builds the config (including getData's personalization entry) and then calls
 * init and start in that order. The start callback alone sets hasInit and lastAppId, which later
 * initSdk calls read.
 */
package com.em.ads.supplier.csj;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.itf.BaseEnsureListener;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.supplier.OnSdkInitListener;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CsjUtil {

    private static final String TAG = "CsjUtil";

    /**
     * Shared by every caller of initSdk; volatile so a value written in the start callback is seen
     * by initSdk on another thread.
     */
    public static volatile boolean hasInit = false;
    public static volatile String lastAppId = "";

    /**
     * Maps null to 0 so unboxing cannot throw; for example null gives 0 and 5 gives 5.
     */
    public static int defaultInt(Integer i) {
        return i == null ? 0 : i;
    }

    /**
     * Reached only from initSdk after the switch to the main thread; the listener is notified
     * later from the start callback, not when this method returns.
     */
    private static void doInit(Context context, final String channelAppId, final OnSdkInitListener listener) {
        final long start = System.currentTimeMillis();
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(channelAppId)
                .appName("")
                .titleBarTheme(0)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .directDownloadNetworkType(4)
                .data(getData())
                .build();
        // The application context is passed so the SDK does not keep the caller's activity.
        TTAdSdk.init(context.getApplicationContext(), config);
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                EmLog.i(TAG, "csj#initSdk：init csj_sdk success.take " + (System.currentTimeMillis() - start) + " ms");
                // lastAppId is written before the volatile hasInit, so any thread that sees
                // hasInit true also sees the matching app ID.
                lastAppId = channelAppId;
                hasInit = true;
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void fail(int i, String s) {
                String message = "code=" + i + ",msg=" + s;
                EmLog.e(TAG, "csj#initSdk：csj init fail!!! " + message);
                // Clearing hasInit makes the next initSdk do a full start instead of reusing this
                // one; lastAppId is left as it was, since hasInit guards it.
                hasInit = false;
                if (listener != null) {
                    listener.onFailed(new RuntimeException(message));
                }
            }
        });
    }

    public static int getPrice() {
        return 0;
    }

    /**
     * Any Throwable from getAdManager is swallowed, so callers receive null instead and must check
     * for it.
     */
    public static TTAdManager getADManger(BaseSupplierAdapter supplierAdapter) {
        TTAdManager ttAdManager = null;
        try {
            ttAdManager = TTAdSdk.getAdManager();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ttAdManager;
    }

    /**
     * With personalSwitch true this yields [{"name":"personal_ads_type","value":"1"}], and with it
     * false the value is "0"; a JSON error falls back to "[]".
     */
    private static String getData() {
        JSONArray dataArray = new JSONArray();
        try {
            //是否允许使用个性化内容接口
            JSONObject data1 = new JSONObject();
            data1.put("name", "personal_ads_type");
            data1.put("value", GlobalConst.personalSwitch ? "1" : "0");
            dataArray.put(data1);

        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
        return dataArray.toString();
    }


    public static void initSdk(final BaseSupplierAdapter adapter, final OnSdkInitListener listener) {
        try {
            if (adapter == null) {
                EmLog.e(TAG, "csj#initSdk：" + "adapter is null");
                if (listener != null) {
                    listener.onFailed(new NullPointerException("adapter is null"));
                }
                return;
            }

            final String channelAppId = adapter.getAppID();
            if (TextUtils.isEmpty(channelAppId)) {
                EmLog.e(TAG, "csj#initSdk：" + "appId null");
                if (listener != null) {
                    listener.onFailed(new NullPointerException("appId null"));
                }
                return;
            }


            // All three must hold to skip the start: an earlier success, the same app ID, and
            // isSdkReady true; for example the same ID with the SDK not ready still starts again.
            if (hasInit && adapter.canOptInit()) {
                if (TextUtils.equals(lastAppId, channelAppId)) {
                    if (TTAdSdk.isSdkReady()) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    }
                }
            }

            EmLog.i(TAG, "csj#initSdk：init csj_sdk start.channelAppId=" + channelAppId + ",v=" + TTAdSdk.getAdManager().getSDKVersion());


            // Any Throwable raised up to this point, including from the version lookup in the log
            // line, lands in the catch below.
            EmUtil.switchMainThread(new BaseEnsureListener() {
                @Override
                public void ensure() {
                    doInit(adapter.getActivity(), channelAppId, listener);
                }
            });

        } catch (Throwable e) {
            // The listener receives onFailed(null) here, so listener code must accept a null
            // exception.
            EmLog.e("穿山甲sdk 初始化异常", e);
            if (listener != null) {
                listener.onFailed(null);
            }
        }


    }


}
