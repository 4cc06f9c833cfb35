/*
 * Initialises the ad SDK at app start: validates the configuration, sets up logging and
 * process-wide values in GlobalConst, loads the ad configuration and schedules its periodic
 * refresh. init first tries the remote configuration, blocking the caller for at most 500 ms. It
 * then falls back to the configuration stored under the app id and reports the outcome to the
 * optional EmInitListener. Afterwards it creates the three-thread scheduled pool exposed by
 * getScheduledThreadPool and schedules ConfigRequestWorker on it. personalSwitch and init share
 * one stored personal-switch preference.
 */
package com.em.ads.core;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.em.ads.AdConfig;
import com.em.ads.request.ConfigRequestWorker;
import com.em.ads.model.bean.EmConfig;
import com.em.ads.model.consts.AdsKey;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.report.ReportNetUtil;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.em.ads.utils.PreferencesUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.em.ads.callback.ResponseCallback;

/**
 * App启动时需要进行的初始化
 */
public class EmAds {

    private static final String TAG = "EmAds";


    /**
     * Null until init reaches its creation step; an init that fails validation or throws earlier
     * leaves it null for getScheduledThreadPool callers.
     */
    private static ScheduledExecutorService scheduledExecutor;

    public static ScheduledExecutorService getScheduledThreadPool() {
        return scheduledExecutor;
    }

    /**
     * SDK初始化
     *
     * @param application 全局Application
     * @param isDebug     是否开启调试日志
     * @param emappid     EM appid
     */
    @Deprecated
    public static void init(Application application, boolean isDebug, String emappid) {
        init(new EmConfig.Builder(application, emappid).debug(isDebug).build());
    }

    /**
     * sdk初始化
     *
     * @param application 全局Application
     * @param isDebug     是否开启调试日志
     * @param emAppId     EM appid
     * @param wxAppId     wx APPID
     */
    @Deprecated
    public static void init(Application application, boolean isDebug, String emAppId, String wxAppId) {
        init(new EmConfig.Builder(application, emAppId).debug(isDebug).wxAppId(wxAppId).build());
    }

    @Deprecated
    public static void init(EmConfig emConfig) {
        // Passes no listener, so the outcome is only logged and reported.
        init(emConfig, null);
    }

    /**
     * SDK初始化
     *
     * @param emConfig 初始化实体参数
     * @param listener 初始化回调
     */
    public static void init(EmConfig emConfig, EmInitListener listener) {
        Application application = emConfig.getApplication();
        String emAppId = emConfig.getEmAppId();
        // Each validation failure notifies the listener, reports a failed start-up and returns
        // before any global state is set.
        if (application == null) {
            EmLog.e(TAG, "：" + "emSdk init fail,application is null");
            if (listener != null) {
                listener.onFail(new Exception("emSdk init fail,application is null"));
            }
            ReportNetUtil.reportStartUp(false, "emSdk init fail,application is null");
            return;
        }
        if (TextUtils.isEmpty(emAppId)) {
            EmLog.e(TAG, "：" + "emSdk init fail,emAppId is null");
            if (listener != null) {
                listener.onFail(new Exception("emSdk init fail,emAppId is null"));
            }
            ReportNetUtil.reportStartUp(false, "emSdk init fail,emAppId is null");
            return;
        }

        try {
            // The log buffer is 128 * 1024 = 131072 bytes, and the debug flag comes from the
            // config.
            EmLog.init(EmLog.QLogConfig.Build(application).buffSize(128 * 1024)
                    .day(15).debug(emConfig.isDebug()).build());

            GlobalConst.app = application;
            GlobalConst.appid = emAppId;

            GlobalConst.wxAppId = emConfig.getWxAppId();
            GlobalConst.uniqueId = EmUtil.getUniqueId();

            //先取个人化开关
            if (GlobalConst.personalSwitch) {
                // A true value set through personalSwitch before init is persisted here; otherwise
                // the stored value, defaulting to false, becomes the current setting.
                PreferencesUtil.get().putObject(AdsKey.SP_PERSONAL_SWITCH, true);
            } else {
                GlobalConst.personalSwitch = PreferencesUtil.get().getBoolean(AdsKey.SP_PERSONAL_SWITCH, false);
            }

            EmLog.i(TAG, "#init：emAppId=" + emAppId + ",sdkVersion=" + getVersion() + ",uniqueId="+GlobalConst.uniqueId + ",personalSwitch=" + GlobalConst.personalSwitch);
            //先请求，若失败再取本地相应配置
            reqConfigFirst(emAppId, listener);
            scheduledExecutor = Executors.newScheduledThreadPool(3);

            // Depends on scheduledExecutor being assigned on the previous line.
            startConfigWorker();

            ReportNetUtil.reportStartUp(true, "success");
        } catch (Exception e) {
            // Logged and reported but not passed to the listener, which reqConfigFirst may already
            // have notified.
            EmLog.e(TAG, "#init：init emSdk failed ", e);
            ReportNetUtil.reportStartUp(false, "init emSdk failed");
        }
    }


    /**
     * 获取SDK版本号
     */
    public static String getVersion() {
        return "v2.28";
    }

    public static void setSplashPlusAutoClose(int timeInfo) {
        // Stored as given in the shared AdConfig timeout.
        AdConfig.getInstance().timeout = timeInfo;
    }

    /**
     * 设置个性化推荐开关，下次启动生效
     */
    public static void personalSwitch(boolean isPersonal) {
        GlobalConst.personalSwitch = isPersonal;
        // Persisted only when preferences are available; the in-memory value changes either way,
        // and the next init persists a true one.
        if (PreferencesUtil.get().getSp() != null)
            PreferencesUtil.get().putObject(AdsKey.SP_PERSONAL_SWITCH, isPersonal);
        EmLog.d(TAG, "#personalSwitch：设置个性化推荐为【" + isPersonal + "】,下次启动生效");
    }

    /**
     * 首先先请求config 若失败 则使用本地config
     */
    private static void reqConfigFirst(String emAppId, EmInitListener listener) {
        // Written in the callback and read after the wait.
        final AtomicBoolean reqSuccessAt = new AtomicBoolean(false);
        //初始化配置 -> 配置信息
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ConfigRequestWorker.fetchConfig(emAppId, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                // Success needs a response that applyConfig accepts. The latch is released in
                // every outcome, so the waiting thread does not sit out the full timeout.
                if (ConfigRequestWorker.applyConfig(msg)) {
                    EmLog.i(TAG, "#reqConfigFirst：request remote config success =" + msg);
                    reqSuccessAt.set(true);
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Exception e) {
                countDownLatch.countDown();
            }
        });

        try {
            // 若超过500毫秒未返回，则放弃
            countDownLatch.await(500, TimeUnit.MILLISECONDS);
            if (reqSuccessAt.get()) {
                Log.i(TAG, "#reqConfigFirst：use remote config.");
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                useLocalConfig(emAppId, listener);
            }
        } catch (InterruptedException e) {
            EmLog.e(TAG, "#reqConfigFirst：await error,use Local Config", e);
            useLocalConfig(emAppId, listener);
        }
    }

    private static void useLocalConfig(String emAppId, EmInitListener listener) {
        // Looks up a config stored under the app id, and the empty default marks that none is
        // stored.
        String localConfig = PreferencesUtil.get().getString(emAppId, "");
        if (localConfig != null && !localConfig.isEmpty()) {
            if (ConfigRequestWorker.applyConfig(localConfig)) {
                Log.i(TAG, "#useLocalConfig：use local config=" + localConfig);
                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }
        }
        // Reached both when nothing is stored and when the stored config is rejected; the message
        // names only the first case.
        if (listener != null) {
            listener.onFail(new Exception("local config is null"));
        }
    }

    private static void startConfigWorker() {
        // The first run is 3 minutes after init, and each later run starts 15 minutes after the
        // previous one finishes, since scheduleWithFixedDelay measures from the end of each run.
        getScheduledThreadPool().scheduleWithFixedDelay(new ConfigRequestWorker(), 3, 15, TimeUnit.MINUTES);
    }
}
