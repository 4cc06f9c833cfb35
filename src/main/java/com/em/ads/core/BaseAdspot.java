/*
 * Runs one ad slot's request lifecycle: startLoad creates a request id and report, lets the
 * subclass set up suppliers, reads the bidding and waterfall strategy configs, builds one adapter
 * per supplier keyed by adspot id, then hands both supplier lists to a BiddingWaterfallRule that
 * drives the requests. Adapters call back through the BaseAdapterEvent methods, which record the
 * current supplier, pass success and failure on to the rule, forward click, close and exposure to
 * the developer listener on the main thread, and send click and exposure reports tagged with the
 * request id. A lifecycle callback registered in the constructor forwards resume and pause to the
 * splash callback and runs destroy when the owning activity is destroyed. show only works after a
 * load has created the rule and the rule has picked a current supplier.
 */
package com.em.ads.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.em.ads.core.rule.BiddingWaterfallRule;
import com.em.ads.core.rule.RequestRule;
import com.em.ads.core.splash.EmSplashListener;
import com.em.ads.core.splash.SplashLifeCallback;
import com.em.ads.report.ReportNetUtil;
import com.em.ads.report.RequestReport;
import com.em.ads.itf.AdCoreAction;
import com.em.ads.itf.BaseADListener;
import com.em.ads.itf.BaseAdapterEvent;
import com.em.ads.itf.BaseEnsureListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.bean.StrategyModel;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.model.enums.AdType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.model.enums.RuleTypeEnum;
import com.em.ads.model.vo.ReportClickVo;
import com.em.ads.model.vo.ReportShowVo;
import com.em.ads.utils.AdapterLoader;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * 广告位接口
 * 1. load和show的管理
 * 2. 聚合层级管理：adapter
 */
public abstract class BaseAdspot implements AdCoreAction, BaseAdapterEvent {

    private static final String TAG = "BaseAdspot";
    /**
     * Set true by loadOnly and false by loadAndShow, each time just before startLoad runs.
     */
    public boolean isLoadOnly = false;
    /**用于全局调用策略对象**/
    private StrategyModel mStrategyModel;
    /**用于全局调用策略对象(双向竞价)**/
    private StrategyModel mStrategyModel4Bidding;
    /**最近一次的错误信息**/
    private EmAdError emAdError;
    /**从父activity的销毁中进入sdk销毁的标识变量**/
    private boolean fromActivityDestroy = false;
    /**
     * Registered application-wide in the constructor; destroy unregisters it only when destroy was
     * triggered by the owning activity being destroyed.
     */
    private Application.ActivityLifecycleCallbacks alcb;
    /**
     * Held softly so this slot does not keep the activity alive; getActivity returns null once the
     * reference is cleared.
     */
    protected SoftReference<Activity> mSoftActivity;
    // 广告回调，交互回调接口
    private BaseADListener baseADListener;
    // 三方广告：三方广告位对象
    private HashMap<String, BaseSupplierAdapter> supplierAdapters = new HashMap<>();
    // 当前回调的渠道
    protected SdkSupplier callBackRunningSupplier;
    // 当前流程所有渠道的规则配置
    protected ArrayList<SdkSupplier> suppliers;
    // 规则选择器
    protected RequestRule requestRule;
    // 生命周期回调
    protected SplashLifeCallback splashLifeCallback;
    // 广告样式
    protected AdType adType;
    // 请求唯一标识（用于上报）
    private String reqId = "";
    // 上报的key
    protected String reportKey;
    // 广告位ID
    protected Integer emSlotId;

    /**
     * Stores the activity and listener, empties the adapter map and registers lifecycle callbacks;
     * any exception is printed and swallowed, so the object may be left partly set up.
     */
    public BaseAdspot(Activity mActivity, BaseADListener listener) {
        try {
            mSoftActivity = new SoftReference<>(mActivity);
            baseADListener = listener;
            initSupplierAdapterList();
            if (alcb != null) {
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(alcb);
            }
            alcb = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityResumed(Activity mActivity) {
                    // The callbacks fire for every activity in the app, so the identity check
                    // limits splash resume and pause to the activity this slot was created with.
                    if (splashLifeCallback != null
                            && mActivity == BaseAdspot.this.getActivity()) {
                        splashLifeCallback.onResume();
                    }
                }

                @Override
                public void onActivityPaused(Activity mActivity) {
                    if (splashLifeCallback != null
                            && mActivity == BaseAdspot.this.getActivity()) {
                        splashLifeCallback.onPause();
                    }
                }

                @Override
                public void onActivityDestroyed(Activity mActivity) {
                    if (BaseAdspot.this.getActivity() == mActivity) {
                        // Marks the destroy as activity-driven so destroy() also unregisters this
                        // callback; a direct destroy() call from the developer leaves it
                        // registered.
                        fromActivityDestroy = true;
                        EmLog.w(this.getClass().getName() + ", activity 已销毁，开始sdk destroy(), mActivity = " + mActivity.getClass().getName());
                        destroy();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }
            };
            mActivity.getApplication().registerActivityLifecycleCallbacks(alcb);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 聚合层级管理：按选择器和广告素材，聚合权重等综合条件完成一次层级选择
     */
    private void dispatchSuppliers() {
        // 策略对象都未初始化则整体失败，否则开始执行请求
        if (mStrategyModel == null && mStrategyModel4Bidding == null) {
            // An error already recorded by an adapter is kept so the developer sees that cause;
            // "9907" is used only when nothing was recorded.
            if (emAdError == null) {
                emAdError = EmAdError.parseErr("9907");
            }
            onTotalFailed();
        } else {
            receivedSuppliers();
        }
    }

    /**
     * 数据层级处理：层级排序和方案开始执行
     */
    private void receivedSuppliers() {
        try {
            // Sorting uses SdkSupplier's own ordering; if it throws, the failure is printed and
            // the list is used in its current order.
            if (suppliers != null) {
                // 通过聚合权重比较优先级
                Collections.sort(suppliers);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The rule starts requesting whether or not the sort succeeded.
        requestRule.doRequest();
    }

    @Override
    public void adapterDidClicked(SdkSupplier supplierBean) {
        // Every adapter callback first records its supplier, so getSupplierInf reflects the
        // channel that called back last.
        updateSupplier("adapterDidClicked", supplierBean);
        if (baseADListener != null) {
            // Listener calls are handed to EmUtil.switchMainThread rather than run on the
            // adapter's calling thread.
            EmUtil.switchMainThread(new BaseEnsureListener() {
                @Override
                public void ensure() {
                    baseADListener.onAdClicked();
                }
            });
        }

        // 广告被点击时，上报
        ReportClickVo reportClickVo = ReportClickVo.fromSupplier(supplierBean);
        // The batch number ties the click report to the request id generated in startLoad.
        reportClickVo.setBatchNo(this.getReqId());
        ReportNetUtil.reportClick(reportClickVo);
    }

    @Override
    public void adapterDidClose(SdkSupplier mSupplier, CloseType type) {
        updateSupplier("adapterDidClose", mSupplier);
        if (baseADListener != null) {
            EmUtil.switchMainThread(new BaseEnsureListener() {
                @Override
                public void ensure() {
                    baseADListener.onAdClose();
                }
            });
        }

    }

    @Override
    public void adapterDidExposure(SdkSupplier mSupplier) {
        updateSupplier("adapterDidExposure", mSupplier);
        if (baseADListener != null) {
            EmUtil.switchMainThread(new BaseEnsureListener() {
                @Override
                public void ensure() {
                    baseADListener.onAdExposure();
                }
            });
        }
        // 广告曝光上报
        ReportShowVo reportShowVo = ReportShowVo.fromSupplier(mSupplier);
        reportShowVo.setBatchNo(this.getReqId());
        // Duration is whole seconds since the report object's create time, truncated by integer
        // division: 2500 ms gives 2.
        long diffTime = System.currentTimeMillis() - reportShowVo.getCreateTime();
        int diffTimeS = (int) (diffTime / 1000);
        reportShowVo.setDuration(diffTimeS);
        // Price data comes from the rule, so this relies on startLoad having built requestRule
        // before any exposure arrives.
        reportShowVo.setPrice(requestRule.getPrice());
        reportShowVo.setSecondPrice(requestRule.getSecondPrice());
        reportShowVo.setSecondChannel(requestRule.getSecondChannel());
        ReportNetUtil.reportShow(reportShowVo);
    }

    /**
     * 渠道加载失败
     */
    @Override
    public void adapterDidFailed(EmAdError error, SdkSupplier mSupplier) {
        try {
            // The error is stored first so that, if the rule gives up and onTotalFailed runs, the
            // developer receives this latest adapter error.
            this.emAdError = error;
            updateSupplier("adapterDidFailed", mSupplier);
            // The rule decides what happens next after a failed supplier.
            requestRule.adapterDidFailed(mSupplier);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void adapterDidSucceed(SdkSupplier mSupplier) {
        updateSupplier("adapterDidSucceed", mSupplier);
        // 交给规则选择器调度
        requestRule.adapterDidSucceed(mSupplier);
    }

    /**
     * 直接添加开发者自己的adapter，同一标志下已存在时不重复添加
     *
     * @param adapterTag          广告源标志
     * @param supplierAdapterItem 渠道adapter实例
     */
    public void addCustomSupplier(String adapterTag, BaseSupplierAdapter supplierAdapterItem) {
        try {
            if (supplierAdapters == null) {
                supplierAdapters = new HashMap<>();
            }
            //从map中根据别名 取supplier，如果没有就设置supplier数据，有就打印提示信息
            BaseSupplierAdapter oldSupplier = supplierAdapters
                    .get(adapterTag);
            // The first adapter under a tag stays and later ones are only logged; the map is
            // shared with initAdapter, which keys by adspot id, so a tag equal to an adspot id
            // refers to the same entry.
            if (oldSupplier == null) {
                supplierAdapters.put(adapterTag, supplierAdapterItem);
            } else {
                EmLog.i(TAG, "#addCustomSupplier：该sdkTag=" + adapterTag + "下已存在渠道adapter，无法重复添加");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁所有渠道adapter和规则选择器，并提交上报
     */
    @Override
    public void destroy() {
        try {
            String tag = this.getClass().getName() + ", adspot destroy";
            EmLog.v(tag);
            // Every registered adapter is destroyed, whatever its supplier or priority.
            if (supplierAdapters != null && !supplierAdapters.isEmpty()) {
                Set<String> keys = supplierAdapters.keySet();
                for (String key : keys) {
                    BaseSupplierAdapter supplier = supplierAdapters.get(key);
                    if (supplier != null) {
                        supplier.destroy();
                    }
                }
            }
            if (getActivity() != null && fromActivityDestroy) {
                getActivity().getApplication()
                        .unregisterActivityLifecycleCallbacks(alcb);
            }
            if (requestRule != null) {
                requestRule.destroy();
            }

            // Submits the report created in startLoad; before any load reportKey is null and
            // whatever getReport returns for it decides whether anything is submitted.
            RequestReport report = RequestReport.getReport(reportKey);
            if (report != null) {
                report.submit();
            }
        } catch (Throwable e) {
            EmLog.e(TAG, " do destroy catch Throwable", e);
        }
    }

    /**
     * Keeps the given supplier's adapter and destroys every other adapter whose supplier priority
     * is strictly lower: with the current priority 3 and others at 1 and 3, only the priority-1
     * adapter is destroyed. Exceptions are logged without a stack trace.
     */
    protected void destroyOtherSupplier(SdkSupplier mSupplier) {
        try {
            if (supplierAdapters != null && !supplierAdapters.isEmpty() && mSupplier != null) {
                String mAdspotId = mSupplier.getAdspotId();
                Set<String> keys = supplierAdapters.keySet();
                for (String key : keys) {
                    // A null adspot id on the given supplier means no adapter is destroyed.
                    if (mAdspotId != null && !mAdspotId.equals(key)) {
                        BaseSupplierAdapter supplierAdapter = supplierAdapters.get(key);
                        if (supplierAdapter != null) {
                            SdkSupplier sdkSupplier = supplierAdapter.sdkSupplier;
                            // 只销毁优先级值小于当前渠道的adapter，相同优先级不销毁
                            if (sdkSupplier != null && sdkSupplier.priority < mSupplier.priority) {
                                supplierAdapter.destroy();
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            EmLog.e(TAG, "destroyOtherSupplier catch Throwable");
        }
    }

    /**
     * Returns null when no activity reference exists or it has been cleared.
     */
    public Activity getActivity() {
        Activity mActivity = null;
        if (mSoftActivity != null) {
            mActivity = mSoftActivity.get();
        }
        return mActivity;
    }

    public AdType getAdType() {
        return adType;
    }

    public EmAdError getEmAdError() {
        return emAdError;
    }

    public void setEmAdError(EmAdError emAdError) {
        this.emAdError = emAdError;
    }

    public String getReqId() {
        return reqId;
    }

    /**
     * 查找adapter
     */
    public BaseSupplierAdapter getSupplierAdapter(String adspotId) {
        // Lookup is by adspot id, the key initAdapter uses.
        return supplierAdapters.get(adspotId);
    }

    /**
     * 获取当前渠道
     */
    @Override
    public SdkSupplier getSupplierInf() {
        // Null until the first adapter callback passes a non-null supplier to updateSupplier.
        return callBackRunningSupplier;
    }

    /**
     * Asks AdapterLoader for an adapter matching sdkTag and adType; a null result is skipped, and
     * a new adapter replaces any existing one under the same adspot id.
     */
    protected void initAdapter(String sdkTag, String adspotId, Object adExposuredListener) {
        try {
            EmLog.v(TAG, "#initAdapter：sdkTag=" + sdkTag + ",adType=" + adType + ",adspotId=" + adspotId);
            BaseSupplierAdapter adapter = AdapterLoader.getSDKLoader(sdkTag, adType, mSoftActivity, adExposuredListener);
            if (adapter != null && supplierAdapters != null) {
                supplierAdapters.put(adspotId, adapter);
            }
        } catch (Throwable e) {
            EmLog.e(TAG, "#initAdapter catch Throwable", e);
        }
    }

    /**
     * Called from the constructor so a new slot starts with an empty adapter map.
     */
    void initSupplierAdapterList() {
        if (supplierAdapters == null) {
            supplierAdapters = new HashMap<>();
        } else {
            supplierAdapters.clear();
        }
    }

    /**
     * Called by startLoad before the strategy config is read.
     */
    protected abstract void initSupplier();

    /**
     * 读取策略配置
     */
    public void initSupplierConfig() {
        try {
            // bidding：双向广告，waterfall：聚合瀑布流，
            mStrategyModel4Bidding = StrategyModel.getSupplierConfig(RuleTypeEnum.bidding.name(), adType, emSlotId);
            mStrategyModel = StrategyModel.getSupplierConfig(RuleTypeEnum.waterfall.name(), adType, emSlotId);
            // 所有渠道的规则配置
            suppliers = new ArrayList<>(mStrategyModel.supplierMap.values());
            // Adapters for both strategies share one map; when an adspot id appears in both, the
            // waterfall adapter, created second, replaces the bidding one.
            if (mStrategyModel4Bidding != null) {
                for (SdkSupplier supplier : mStrategyModel4Bidding.supplierMap.values()) {
                    initAdapter(supplier.tag, supplier.getAdspotId(), this);
                }
            }

            if (mStrategyModel != null) {
                for (SdkSupplier supplier : mStrategyModel.supplierMap.values()) {
                    initAdapter(supplier.tag, supplier.getAdspotId(), this);
                }
            }
        } catch (Throwable e) {
            // Errors are logged and the load continues in startLoad with whatever state was set
            // up.
            EmLog.e(TAG, "#initSupplierConfig", e);
        }
    }

    @Override
    public void loadAndShow() {
        // Both entry points differ only in the isLoadOnly flag they set.
        isLoadOnly = false;
        startLoad();
    }

    @Override
    public void loadOnly() {
        isLoadOnly = true;
        startLoad();
    }

    public void onAdSucceed() {
        if (baseADListener != null) {
            EmUtil.switchMainThread(new BaseEnsureListener() {
                @Override
                public void ensure() {
                    baseADListener.onAdSucceed();
                }
            });
        }
    }

    public void onTotalFailed() {
        try {
            if (baseADListener != null) {
                EmUtil.switchMainThread(new BaseEnsureListener() {
                    @Override
                    public void ensure() {
                        // Reports the last recorded error; a splash listener additionally receives
                        // onAdClose right after onAdFailed.
                        baseADListener.onAdFailed(emAdError);
                        // 开屏广告失败时同时回调关闭
                        if (baseADListener instanceof EmSplashListener) {
                            ((EmSplashListener) baseADListener).onAdClose();
                        }
                    }
                });
            }

        } catch (Throwable e) {
            EmLog.e(TAG, "#onTotalFailed：回调开发者错误信息失败", e);
        }
    }


    /**
     * Unlike addCustomSupplier, this overwrites any adapter already stored under the adspot id.
     */
    public void putSupplierAdapter(String adspotId, BaseSupplierAdapter supplierAdapter) {
        supplierAdapters.put(adspotId, supplierAdapter);
    }

    public void setEmSlotId(Integer emSlotId) {
        this.emSlotId = emSlotId;
    }

    @Override
    public void show() {
        try {
            // Checks run in order: rule, current supplier, adapter map, the supplier's adapter,
            // then its destroyed flag; each failure only logs and returns, and the listener is not
            // notified.
            if (requestRule == null) {
                EmLog.e(TAG, "#show：未初始化规则选择器");
                return;
            }
            SdkSupplier supplierBean = requestRule.getCurrentSdkSupplier();
            // 当前渠道为空
            if (supplierBean == null) {
                EmLog.e(TAG, "#show：未选中任何SDK");
                return;
            }
            // SDK渠道为空
            if (supplierAdapters == null || supplierAdapters.isEmpty()) {
                EmLog.e(TAG, "#show：无可用渠道");
                return;
            }
            // 当前渠道的adapter为空
            BaseSupplierAdapter adapter = supplierAdapters.get(supplierBean.getAdspotId());
            if (adapter == null) {
                EmLog.e(TAG, "#show：未找到当前渠道下adapter，渠道id：" + supplierBean.getTag()
                        + "，adspotId:" + supplierBean.getAdspotId());
                return;
            }
            // 当前广告已销毁
            if (adapter.isDestroy) {
                EmLog.e(TAG, "#show：广告已销毁，无法展示，请重新初始化");
                return;
            }
            adapter.show();

        } catch (Exception e) {
            EmLog.e(TAG, "#show", e);
        }
    }

    protected void startLoad() {
        try {
            // When the SDK is closed the load fails at once with an emSdk_closed error, before any
            // request id or report is created.
            if (GlobalConst.isClose) {
                String errorMsg = "emSdk has closed,can not load!!!";
                EmLog.e(TAG, "#startLoad：" + errorMsg);
                emAdError = new EmAdError("emSdk_closed", errorMsg);
                onTotalFailed();
                return;
            }
            // 生成请求唯一标识（上报用）
            reqId = EmUtil.getUUID();
            // 初始化请求上报对象
            reportKey = RequestReport.buildKey(adType, emSlotId);
            // The report is created before suppliers are read so that destroy can submit it even
            // if a later step fails.
            RequestReport.create(reportKey, reqId);
            // 由子类初始化渠道
            initSupplier();
            // 读取策略配置并初始化各渠道adapter
            initSupplierConfig();
            // 规则选择器初始化，集合不为空，走双向竞价
            if (!mStrategyModel4Bidding.supplierMap.isEmpty()) {
                ArrayList<SdkSupplier> suppliers4Bidding = new ArrayList<>(mStrategyModel4Bidding.supplierMap.values());
                requestRule = new BiddingWaterfallRule(this, reportKey, suppliers4Bidding, suppliers);
            } else if (suppliers == null || suppliers.isEmpty()) {
                String errorMsg = "emSdk 所有规则为空!!!";
                EmLog.e(TAG, "#startLoad：" + errorMsg);
                // Uses the same emSdk_closed code as the closed-SDK case above.
                emAdError = new EmAdError("emSdk_closed", errorMsg);
                onTotalFailed();
                return;
            } else {
                requestRule = new BiddingWaterfallRule(this, reportKey, null, suppliers);
            }
            //根据suppliers选择模式、策略
            dispatchSuppliers();
            SdkSupplier bean = requestRule.getCurrentSdkSupplier();
            if (bean != null) {
                bean.setReqId(reqId);
            }
        } catch (Throwable e) {
            EmLog.e(TAG, "#startLoad", e);
        }
    }


    /**
     * A null supplier is ignored, so the previously recorded current supplier stays in place.
     */
    public void updateSupplier(String tag, SdkSupplier mSupplier) {
        if (mSupplier != null) {
            callBackRunningSupplier = mSupplier;
        }
    }


}
