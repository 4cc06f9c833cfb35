/*
 * Drives one ad source's request lifecycle and forwards its outcomes to a BaseAdapterEvent,
 * leaving the source-specific load, show and destroy work to subclasses. loadAndShow or loadOnly
 * records the mode and calls startAdapterADLoad, which marks the SdkSupplier as loading (adStatus
 * 0) and calls doLoad. The subclass then reports back through handleSucceed, handleFailed,
 * doBannerFailed, handleClick, handleExposure and handleClose. The supplier's adStatus is the
 * shared state: 0 loading, 1 loaded, 2 failed, 3 show requested before the load finished.
 * setSDKSupplier must come before loading; without it the load and failure paths end in a caught
 * exception and no callback is sent.
 */
package com.em.ads.core;

import android.app.Activity;

import com.em.ads.itf.AdCoreAction;
import com.em.ads.itf.BaseAdapterEvent;
import com.em.ads.itf.BaseEnsureListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;

import java.lang.ref.SoftReference;

public abstract class BaseSupplierAdapter implements AdCoreAction {

    private static final String TAG = "BaseSupplierAdapter";

    //当前正在请求的适配层信息
    protected SdkSupplier sdkSupplier;

    /**
     * Held softly so the adapter does not keep the Activity alive; it may be null or cleared, and
     * getActivity then returns null.
     */
    protected SoftReference<Activity> softReferenceActivity;

    /**
     * 当前adapter 是否已销毁
     */
    protected boolean isDestroy = false;
    /**
     * 是否正在刷新 默认false
     */
    protected boolean refreshing = false;

    /**
     * Receives every lifecycle callback; each handler checks it for null and only logs when it is
     * absent.
     */
    private final BaseAdapterEvent adapterEvent;

    /**
     * Activity  can may be null
     */
    public BaseSupplierAdapter(SoftReference<Activity> softReferenceActivity,
                               final BaseAdapterEvent adapterEvent) {
        this.softReferenceActivity = softReferenceActivity;
        this.adapterEvent = adapterEvent;
    }

    public void setSDKSupplier(SdkSupplier sdkSupplier) {
        this.sdkSupplier = sdkSupplier;
    }

    /**
     * 根据当前的sdkSupplier做一次检查
     * 若当前优先级已回调过失败，则抛出异常以跳过重复的onFailed回调
     * 否则记录失败状态及失败源优先级
     */
    private void checkFailed() throws Exception {
        // Each failure report uses up one of the starts counted in adNum. With one load started,
        // adNum goes from 1 to 0 on the first failure, which records hasFailed and the priority. A
        // second failure for that load brings adNum to -1 with the same priority and throws, so
        // handleFailed skips the duplicate adapterDidFailed.
        adNum--;
        EmLog.d(TAG, "#checkFailed：adNum=" + adNum);
        if (null != sdkSupplier) {
            // 若 已有当前优先级的回调onFailed已执行，且所有适配层均已回调完毕
            if (hasFailed && lastFailedPri == sdkSupplier.priority && adNum < 0) {
                EmLog.e(TAG, "#checkFailed：" + "ad failed check,already failed, skip callback onFailed.");
                throw new Exception("ad failed check,already failed, skip callback onFailed.");
            }
            hasFailed = true;
            lastFailedPri = sdkSupplier.priority;
        }
    }

    /**
     * 是否为当前广告的失败回调
     * 通过优先级判断
     *
     * 对于banner类型，由于存在刷新机制
     * 在刷新时，需要加载新的广告，并且在加载成功后才进行销毁操作
     * 故加入附加条件，即当前的广告实例并未执行刷新操作
     * 方可进行销毁
     * 否则等待广告刷新操作回调销毁
     */
    private boolean isBannerFailed() {
        // Defaults to true, so when either priority is unknown a refreshing banner is treated as
        // the current one and kept.
        boolean isRunning = true;
        if (null != sdkSupplier) {
            int pri = sdkSupplier.priority;
            if (null != adapterEvent && null != adapterEvent.getSupplierInf()) {
                int curPri = adapterEvent.getSupplierInf().priority;
                EmLog.v(TAG, "#isBannerFailed：curPri = "
                        + curPri + " pri = " + pri);

                // Equal priorities mean this adapter is the supplier the event holder is running:
                // 3 against 3 gives true, 3 against 5 gives false. A non-running adapter is
                // destroyed on failure even while refreshing.
                isRunning = curPri == pri;
            }
        }
        EmLog.d(TAG, "#isBannerFailed：refreshing = " + refreshing + " isRunning = " + isRunning);
        if (refreshing && isRunning) {
            EmLog.d(TAG, "#isBannerFailed：等待刷新中，即使失败也不进行销毁操作");
            return false;
        } else {
            EmLog.e(TAG, "#isBannerFailed：广告失败，进行销毁操作");
            return true;
        }
    }

    //是否有fail 回调
    private boolean hasFailed = false;
    //上次失败的广告源 优先级
    private int lastFailedPri = -1;
    //已发起请求的广告数量，用于处理 hasFailed标记位
    private int adNum = 0;

    //load only & load and show
    private boolean isLoadOnly = false;

    /**
     * 是否可以初始化sdk
     */
    public boolean canOptInit() {
        // Returns true here; being public and non-final, subclasses can override it.
        return true;
    }

    /**
     * 实现类实现具体加载操作
     */
    protected abstract void doLoad();

    /**
     * 实现类实现具体销毁操作
     */
    protected abstract void doDestroy();

    protected abstract void doShow();

    public Activity getActivity() {
        // Null when no reference was given or the Activity has been reclaimed.
        if (null != softReferenceActivity)
            return softReferenceActivity.get();
        return null;
    }

    public abstract int getECPM();

    public String getAppID() {
        // Returns an empty string rather than null when no supplier is set; getPosID and getReqId
        // do the same.
        if (null != sdkSupplier) {
            return sdkSupplier.appId;
        }
        return "";
    }

    public String getPosID() {
        if (null != sdkSupplier) {
            return sdkSupplier.adspotId;
        }
        return "";
    }

    public String getReqId() {
        if (null != sdkSupplier) {
            return sdkSupplier.getReqId();
        }
        return "";
    }

    public abstract void biddingSuccess(Integer winnerPrice, Integer secondHighPrice, SdkSupplier sdkSupplier);

    public abstract void biddingFail(Integer winnerPrice, BiddingLoseType bidFailedReason, SdkSupplier sdkSupplier);

    /**
     * 广告请求失败
     */
    @Deprecated
    public void handleFailed(String code, String msg) {
        handleFailed(EmAdError.parseErr(code, msg), true);
    }

    public void handleFailed(String code, String msg, boolean hasErrorMsg) {
        handleFailed(new EmAdError(code, msg), hasErrorMsg);
    }

    public void handleFailed(EmAdError adError) {
        handleFailed(adError, true);
    }

    /**
     * 广告请求失败
     */
    public void handleFailed(EmAdError adError, boolean showerrlog) {
        try {
            // showerrlog only suppresses this log line; the failure is still recorded and
            // reported.
            if (null != adError && showerrlog) {
                EmLog.e(TAG, "#handleFailed：" + adError);
            }
            // Throws for a duplicate failure of the same load, jumping to the catch so neither the
            // status change to 2 nor adapterDidFailed happens twice.
            checkFailed();
            sdkSupplier.requestEnd();
            // 2：失败
            sdkSupplier.adStatus = 2;
            if (null == adapterEvent) {
                EmLog.e(TAG, "baseListener is null");
                return;
            }
            adapterEvent.adapterDidFailed(adError, sdkSupplier);
        } catch (Throwable e) {
            EmLog.e(TAG, "#handleFailed：Throwable", e);
        }
    }

    @Deprecated
    public void handleFailed(int code, String msg) {
        // Converts the numeric code to text, so -1 becomes "-1", and keeps error logging on.
        handleFailed("" + code, msg, true);
    }

    /**
     * 广告拉取成功
     */
    public void handleSucceed() {
        try {
            EmLog.d(TAG, "#handleSucceed：广告获取成功");
            sdkSupplier.requestEnd();
            // Read before adStatus is overwritten with 1. A show() call made while loading in
            // loadOnly mode left it at 3, and that request would otherwise be lost.
            boolean pendingShow = sdkSupplier.adStatus == 3;
            // 1：获取成功
            sdkSupplier.adStatus = 1;
            if (null == adapterEvent) {
                EmLog.e(TAG, "baseListener is null");
                return;
            }
            adapterEvent.adapterDidSucceed(sdkSupplier);
            // loadAndShow mode always shows on success, and loadOnly mode shows only if show() was
            // requested earlier. adStatus is already 1 here, so show() passes its loadOnly check
            // instead of marking 3 again.
            if (!isLoadOnly) {
                show();
            } else if (pendingShow) {
                // 3：获取成功前已请求展示
                show();
            }
        } catch (Throwable e) {
            EmLog.e(TAG, "#handleSucceed：Throwable", e);
            // An exception from the success callback or from show is reported as a load failure.
            handleFailed(EmAdError.parseErr("9902"), true);
        }
    }

    public void doBannerFailed(final EmAdError error) {
        try {
            // During a refresh of the running banner the failure is dropped. Otherwise it is
            // reported and the source is torn down by calling doDestroy directly, which leaves
            // isDestroy unset.
            if (isBannerFailed()) {
                handleFailed(error, true);
                doDestroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告点击回调
     */
    public void handleClick() {
        try {
            EmLog.v(TAG, "#handleClick：广告点击");
            if (null == adapterEvent) {
                EmLog.e(TAG, "#handleClick：baseListener is null");
                return;
            }
            adapterEvent.adapterDidClicked(sdkSupplier);
        } catch (Throwable e) {
            EmLog.e(TAG, "#handleClick：Throwable", e);
        }
    }

    /**
     * 广告曝光回调
     */
    public void handleExposure() {
        try {
            EmLog.d(TAG, "#handleExposure：广告曝光成功"
                    + ", tag=" + sdkSupplier.getTag());
            if (null == adapterEvent) {
                EmLog.e(TAG, "baseListener is null");
                return;
            }
            adapterEvent.adapterDidExposure(sdkSupplier);
        } catch (Throwable e) {
            EmLog.e(TAG, "#handleExposure：Throwable", e);
        }
    }


    /**
     * @param closeType 广告关闭类型
     */
    public void handleClose(final CloseType closeType) {
        try {
            // The adapterEvent null check and adapterDidClose run inside the listener handed to
            // EmUtil.switchMainThread, not directly on the calling thread.
            EmUtil.switchMainThread(new BaseEnsureListener() {
                @Override
                public void ensure() {
                    if (null == adapterEvent) {
                        EmLog.e(TAG, "#handleClose：baseListener is null");
                        return;
                    }
                    adapterEvent.adapterDidClose(sdkSupplier, closeType);
                }
            });
        } catch (Throwable e) {
            EmLog.e(TAG, "#handleClose：Throwable", e);
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        try {
            // Set first so the flag holds even if doDestroy throws.
            isDestroy = true;
            doDestroy();
        } catch (Throwable e) {
            EmLog.e(TAG, "#destroy：Throwable", e);
        }
    }

    /**
     * load and show
     */
    @Override
    public void loadAndShow() {
        // The mode must be set before loading starts because handleSucceed reads it to decide
        // whether to show.
        isLoadOnly = false;
        startAdapterADLoad();
    }

    /**
     * load only
     */
    @Override
    public void loadOnly() {
        isLoadOnly = true;
        startAdapterADLoad();
    }


    /**
     * 展示广告，loadOnly模式下若广告尚未获取到，则在获取成功后展示
     */
    @Override
    public void show() {
        try {
            if (isLoadOnly) {
                // Any status other than 1 is marked 3, so handleSucceed shows the ad once loading
                // completes; loadAndShow mode skips this wait.
                if (sdkSupplier.adStatus != 1) {
                    sdkSupplier.adStatus = 3;
                    EmLog.e(TAG, "#show：广告尚未获取到，暂无法执行展示，请耐心等待，SDK会在收到广告后，立即执行广告展示。若广告一直未展示，请检查广告失败回调和对应log信息，了解展示失败原因");
                    return;
                }
            }
            EmUtil.switchMainThread(new BaseEnsureListener() {
                @Override
                public void ensure() {
                    doShow();
                }
            });
        } catch (Throwable e) {
            EmLog.e(TAG, "#show：Throwable", e);
            // A show exception goes through handleFailed, so it also uses up one count of adNum.
            handleFailed(EmAdError.parseErr("9903", "BaseSupplierAdapter show Throwable"), true);
        }
    }

    /**
     * 广告开始加载
     */
    public void startAdapterADLoad() {
        try {
            if (null != sdkSupplier) {
                EmLog.d(TAG, sdkSupplier.getTag() +
                        "#startAdapterADLoad：开始请求广告");
            }
            // Counted before anything below can throw, so the failure reported from the catch has
            // a start for checkFailed to use up.
            adNum++;
            sdkSupplier.requestStart();
            // Resets any earlier status, including a pending 3, for the new request.
            sdkSupplier.adStatus = 0;
            doLoad();
        } catch (Throwable e) {
            EmLog.e(TAG, "#startAdapterADLoad：Throwable", e);
            // 广告开始加载时的异常
            handleFailed(EmAdError.parseErr("9902", "BaseSupplierAdapter load Throwable"), true);
        }
    }
}
