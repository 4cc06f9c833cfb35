/*
 * Runs one round of ad loads against several suppliers at once and gathers a BiddingResponse for
 * each one. startRequest gives every supplier its own task on a shared pool, while a watcher task
 * waits on a latch until every supplier has settled or the time is up. The adapters then report
 * back through adapterDidSucceed or adapterDidFailed. Each of those removes the supplier from the
 * pending map, records a response and counts the latch down. Once the wait ends, the watcher marks
 * any still-pending suppliers as timed out and waits for running handlers to finish before passing
 * the list to the callback. addSdkSupplier and setTimeout must come before startRequest.
 */
package com.em.ads.core.rule;

import com.em.ads.core.BaseAdspot;
import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.model.bean.BiddingResponse;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.RuleTypeEnum;
import com.em.ads.model.vo.MagnitudeRateVo;
import com.em.ads.report.RequestReport;
import com.em.ads.request.ConfigRequestWorker;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelRequest {

    private static final String TAG = "ParallelRequest";

    private final BaseAdspot baseAdspot;
    private final String reportKey;
    /**
     * Fixed for the whole round. isFilter compares it against each supplier's configured rate.
     */
    private final int random;
    private final ParallelRequestCallback callback;

    /**
     * Created in startRequest with one count per supplier. Each supplier counts it down once,
     * whether it is filtered, has no adapter, succeeds or fails. The watcher therefore wakes early
     * once every supplier has settled.
     */
    private CountDownLatch countDownLatch;

    private final List<SdkSupplier> sdkSuppliers;
    /**
     * Keyed by adspot id and holds the suppliers whose load has started but that have not yet
     * called back. A callback that finds no entry here is treated as a repeat.
     */
    private final Map<String, SdkSupplier> requested;

    /**
     * Starts at zero and can only be raised through setTimeout.
     */
    private int timeout = 0;

    private final List<BiddingResponse> responses;
    /**
     * Counts the callbacks now running inside adapterDidSucceed or adapterDidFailed. The watcher
     * waits for it to reach zero so that no response is added after the list is handed to the
     * callback.
     */
    private final AtomicInteger handleSize;
    /**
     * Set once the watcher stops waiting. Callbacks that arrive after that only log.
     */
    private final AtomicBoolean isEnd;

    public ParallelRequest(BaseAdspot baseAdspot, String reportKey, int random, ParallelRequestCallback callback) {
        this.baseAdspot = baseAdspot;
        this.reportKey = reportKey;
        this.random = random;
        this.callback = callback;
        sdkSuppliers = new ArrayList<>();
        requested = new ConcurrentHashMap<>(); // written by several pool threads at once
        responses = Collections.synchronizedList(new ArrayList<>());
        handleSize = new AtomicInteger(0);
        isEnd = new AtomicBoolean(false);
    }

    // Rate limiting: a supplier is filtered when random is not below the configured rate
    // for its slot, falling back to the channel-wide rate.
    private boolean isFilter(SdkSupplier s) {
        // The slot-specific key is checked first, then the channel-wide key with a null slot. When
        // neither key is configured, the supplier is never filtered.
        boolean result = false;
        String key = ConfigRequestWorker.buildRateKey(s.getChannel(), s.getEmSlotId());
        if (GlobalConst.magnitudeRateMap.containsKey(key)) {
            MagnitudeRateVo vo = GlobalConst.magnitudeRateMap.get(key);
            // For example, with random 70 and a rate of 50, 70 >= 50 holds, so the supplier is
            // skipped. With random 30 it is requested.
            result = random >= vo.getMagnitudeRate();
        } else {
            key = ConfigRequestWorker.buildRateKey(s.getChannel(), null);
            if (GlobalConst.magnitudeRateMap.containsKey(key)) {
                MagnitudeRateVo vo = GlobalConst.magnitudeRateMap.get(key);
                result = random >= vo.getMagnitudeRate();
            }
        }
        return result;
    }

    public void adapterDidFailed(SdkSupplier thSdk) {
        // Incremented first, so the watcher cannot pass its zero check while this handler is still
        // running.
        handleSize.incrementAndGet();
        boolean duplicate = false;
        try {
            String tag = thSdk.getTag();
            String adspotId = thSdk.getAdspotId();
            String type = RuleTypeEnum.getNameByValue(thSdk.getChannelRuleType());
            if (!isEnd.get()) {
                // Removing from the concurrent map is atomic, so only the first callback for a
                // given adspot id gets the entry.
                SdkSupplier sdkSupplier = requested.remove(adspotId);
                if (sdkSupplier == null) {
                    EmLog.i(TAG, type + " - 重复或错误回调，tag=" + tag + "，渠道广告位=" + adspotId);
                    duplicate = true;
                    return;
                } else {
                    EmLog.d(TAG, type + " - 广告load失败回调，tag=" + tag + "，渠道广告位=" + adspotId);
                }

                BaseSupplierAdapter adapter = baseAdspot.getSupplierAdapter(adspotId);
                BiddingResponse response = new BiddingResponse();
                response.setAdapter(adapter);
                // An ecpm of -1 with lose type OTHER marks a load failure, as opposed to the
                // TIME_OUT responses the watcher creates.
                response.setEcpm(-1);
                response.setBiddingSuccess(false);
                response.setLoseType(BiddingLoseType.OTHER);
                response.setSupplier(thSdk);
                responses.add(response);
                RequestReport report = RequestReport.getReport(reportKey);
                if (report != null) {
                    report.addRequest(thSdk);
                } else {
                    EmLog.w(TAG, type + " - 失败回调[report已销毁]，tag=" + tag + "，渠道广告位=" + adspotId);
                }
            } else {
                EmLog.w(TAG, type + " - 失败回调[已超时]，tag=" + tag + "，渠道广告位=" + adspotId);
            }
        } finally {
            // Runs on every path, including the early return; a repeated callback does not count down.
            if (!duplicate) {
                countDownLatch.countDown();
            }
            handleSize.decrementAndGet();
        }
    }

    public void adapterDidSucceed(SdkSupplier thSdk) {
        handleSize.incrementAndGet();
        boolean duplicate = false;
        try {
            String tag = thSdk.getTag();
            String adspotId = thSdk.getAdspotId();
            String type = RuleTypeEnum.getNameByValue(thSdk.getChannelRuleType());
            if (!isEnd.get()) {
                SdkSupplier sdkSupplier = requested.remove(adspotId);
                if (sdkSupplier == null) {
                    EmLog.i(TAG, type + " - 重复或错误回调，tag=" + tag + "，渠道广告位=" + adspotId);
                    duplicate = true;
                    return;
                } else {
                    EmLog.d(TAG, type + " - 广告load成功回调，tag=" + tag + "，渠道广告位=" + adspotId);
                }

                BaseSupplierAdapter adapter = baseAdspot.getSupplierAdapter(adspotId);
                Integer ecpm;
                // Bidding channels take their price from the adapter. All other rule types use the
                // supplier's configured default ecpm.
                if (thSdk.getChannelRuleType() == RuleTypeEnum.bidding.getValue()) {
                    ecpm = adapter.getECPM();
                } else {
                    ecpm = thSdk.getDefaultEcpm().intValue();
                }

                BiddingResponse response = new BiddingResponse();
                response.setAdapter(adapter);
                // A null ecpm is stored in the response as 0.
                response.setEcpm(ecpm != null ? ecpm : 0);
                response.setSupplier(thSdk);
                responses.add(response);

                RequestReport report = RequestReport.getReport(reportKey);
                if (report != null) {
                    report.addBid(thSdk, ecpm.intValue());
                } else {
                    EmLog.w(TAG, type + " - 成功回调[report已销毁]，tag=" + tag + "，渠道广告位=" + adspotId);
                }
            } else {
                EmLog.w(TAG, type + " - 成功回调[已超时]，tag=" + tag + "，渠道广告位=" + adspotId);
            }
        } finally {
            if (!duplicate) {
                countDownLatch.countDown();
            }
            handleSize.decrementAndGet();
        }
    }

    public void addSdkSupplier(List<SdkSupplier> suppliers) {
        sdkSuppliers.addAll(suppliers);
    }

    public void setTimeout(int timeout) {
        // Keeps the largest value seen. For example, setTimeout(500) followed by setTimeout(300)
        // leaves 500.
        this.timeout = Math.max(timeout, this.timeout);
    }

    public void startRequest() {
        // With no suppliers, the callback gets the empty list at once and no latch or tasks are
        // created.
        if (sdkSuppliers.isEmpty()) {
            callback.callback(responses);
            return;
        }
        long start = System.currentTimeMillis();
        EmLog.d(TAG, "startRequest, start=" + start + ", timeout=" + timeout + ", size=" + sdkSuppliers.size() + ", reportKey=" + reportKey);
        countDownLatch = new CountDownLatch(sdkSuppliers.size());
        ThreadUtils.getCachePool().execute(() -> {
            try {
                // Waits 20 ms less than the configured timeout, so a timeout of 500 gives a 480 ms
                // wait. A non-positive result makes await return without blocking.
                long timeout = this.timeout - 20;
                countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                EmLog.e(TAG, "countDownLatch.await error, " + e.getMessage());
            }
            // From here on, late callbacks are ignored. Suppliers still in requested become
            // TIME_OUT responses, but only while the report still exists.
            isEnd.set(true);
            RequestReport report = RequestReport.getReport(reportKey);
            if (!requested.isEmpty() && report != null) {
                Collection<SdkSupplier> values = requested.values();
                for (SdkSupplier supplier : values) {
                    String adspotId = supplier.getAdspotId();
                    BaseSupplierAdapter adapter = baseAdspot.getSupplierAdapter(adspotId);
                    BiddingResponse response = new BiddingResponse();
                    response.setAdapter(adapter);
                    response.setEcpm(-1);
                    response.setBiddingSuccess(false);
                    response.setLoseType(BiddingLoseType.TIME_OUT);
                    response.setSupplier(supplier);
                    responses.add(response);
                    report.addNoAd(supplier);
                    EmLog.d(TAG, RuleTypeEnum.getNameByValue(supplier.getChannelRuleType()) + " - 广告load超时回调，tag=" + supplier.getTag() + "，渠道广告位=" + adspotId);
                }
            }
            // Wait until callbacks that are still being handled have finished.
            while (true) {
                if (handleSize.get() == 0) {
                    break;
                }
            }
            // The watcher never removes entries from requested, so its size here is the number of
            // suppliers that timed out.
            EmLog.d(TAG, "本轮请求结束，时间差：" + (System.currentTimeMillis() - start) + "(毫秒)，请求广告位数：" + sdkSuppliers.size() + ", 超时广告位数：" + requested.size());
            callback.callback(responses);
        });
        for (SdkSupplier sdkSupplier : sdkSuppliers) {
            // Each supplier starts on its own pool task. Filtered suppliers and those with no
            // adapter never call back, so they count down here instead.
            ThreadUtils.getCachePool().execute(() -> {
                String tag = sdkSupplier.getTag();
                String adspotId = sdkSupplier.getAdspotId();
                BaseSupplierAdapter adapter = baseAdspot.getSupplierAdapter(adspotId);
                if (adapter != null) {
                    if (this.isFilter(sdkSupplier)) {
                        RequestReport report = RequestReport.getReport(reportKey);
                        if (report != null) {
                            report.addLimited(sdkSupplier);
                        }
                        EmLog.d(TAG, "限流：tag=" + tag + ", slotId=" + sdkSupplier.getEmSlotId() + ", random=" + random);
                        countDownLatch.countDown();
                    } else {
                        adapter.setSDKSupplier(sdkSupplier);
                        // Registered before loadOnly, so a callback fired during loadOnly still
                        // finds its entry.
                        requested.put(adspotId, sdkSupplier);
                        adapter.loadOnly();
                    }
                } else {
                    EmLog.v(TAG, "startRequest, adapter is null, tag=" + tag + ", adspotId=" + adspotId);
                    countDownLatch.countDown();
                }
            });
        }
    }

    /**
     * Drains whatever count is left so the watcher stops waiting at once. Any exception is
     * swallowed, including when startRequest has not yet created the latch.
     */
    public void timeoutRequest() {
        try {
            int size = (int) countDownLatch.getCount();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    countDownLatch.countDown();
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }
}
