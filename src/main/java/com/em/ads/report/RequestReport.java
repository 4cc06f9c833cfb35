/*
 * Collects one batch of per-supplier ad request events (requests, bids, no-fill, failures,
 * throttling) and uploads it once. create registers a report in a static map under a key from
 * buildKey. Callers fetch it with getReport, add entries, may start a timeout timer, and call
 * submit. The pending flag lets only the first submit remove the report from the map and queue it
 * through ReportNetUtil.reportRequest. run then turns each entry into one comma-separated line and
 * posts the list, and reportAll flushes every registered report.
 */
package com.em.ads.report;

import com.em.ads.core.EmAds;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.model.enums.AdType;
import com.em.ads.request.ApiUrls;
import com.em.ads.request.OkHttpUtil;
import com.em.ads.request.SignedUrlBuilder;
import com.em.ads.utils.EmLog;
import com.em.ads.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestReport implements Runnable {

    private static final String requestTag = "RequestReport";
    /**
     * Kept in the order the add methods were called; run emits one line per entry in this order.
     */
    private final List<RequestEntry> entries;
    /**
     * Shared by all instances and keyed by buildKey strings. create with an existing key replaces
     * the earlier report, and submit removes the entry.
     */
    private static final Map<String, RequestReport> reports = new HashMap<>();
    private String reportKey;
    private long startTime;
    /**
     * Milliseconds. isTimedOut compares elapsed time against it, and startTimeout fires its
     * callback 30 ms earlier.
     */
    private int timeoutMillis = 6000;
    /**
     * The chosen supplier. run writes 1 for entries whose adspot id equals its adspot id and 0
     * otherwise; when it is null, every entry gets 0.
     */
    private SdkSupplier supplier;
    /**
     * Starts true. submit flips it to false exactly once with compareAndSet, so the report is
     * queued at most once even if submit is called repeatedly or from several threads.
     */
    private volatile AtomicBoolean pending = new AtomicBoolean(true);
    /**
     * Written into every line so the server can group the lines of one batch.
     */
    private final String batchNo;

    private RequestReport(String key, String batchNo) {
        this.reportKey = key;
        this.batchNo = batchNo;
        this.entries = new ArrayList<>();
    }

    @Override
    public void run() {
        try {
            // A report with no entries posts nothing.
            if(entries == null || entries.isEmpty()) {
                EmLog.e(requestTag, "请求（request）数据上传失败, 请求数据为空");
                return;
            }
            List<String> dataList = new ArrayList<>(entries.size());
            // After the loop this holds the last entry's slot id, and that is the slot id the
            // header carries.
            int slotId = 0;
            for (RequestEntry entry : entries) {
                StringBuilder sb = new StringBuilder();
                SdkSupplier supplier = entry.getSupplier();
                slotId = supplier.getEmSlotId();
                // Fields in order: appid, slot id, ad type, union appid, adspot id, channel, event
                // type, reason, request start, duration, batch number, selected flag, price. A
                // null reason becomes an empty field. A no-ad entry (type 3) has no reason and a
                // price of 0, so its line ends with the batch number, the flag and ",0".
                sb.append(GlobalConst.appid)
                        .append(",")
                        .append(supplier.getEmSlotId())
                        .append(",")
                        .append(supplier.getEmAdType())
                        .append(",")
                        .append(supplier.getAppId()) // 联盟appid
                        .append(",")
                        .append(supplier.getAdspotId()) //联盟广告位id
                        .append(",")
                        .append(supplier.getChannel()) //联盟渠道
                        .append(",")
                        .append(entry.getType()) //上报事件
                        .append(",")
                        .append(entry.getReason() == null ? "" : entry.getReason()) //阻塞/拒绝/超时错误原因
                        .append(",")
                        .append(supplier.getRequestStart()) //开始请求该联盟广告时间戳
                        .append(",")
                        .append(supplier.getRequestDuration()) //请求该联盟广告总耗时ms
                        .append(",")
                        .append(batchNo)
                        .append(",")
                        .append(this.supplier != null && this.supplier.getAdspotId().equals(supplier.getAdspotId()) ? 1 : 0) // 是否为选中的 supplier
                        .append(",")
                        .append(entry.getPrice()); //cpm
                dataList.add(sb.toString());
            }
            Map<String, Object> params = new HashMap<>();
            params.put("dataList", dataList);
            // The header is signed with event code 7005; the list of lines goes under "dataList".
            params.put("header", SignedUrlBuilder.buildReportParams(7005, slotId));
            EmLog.d(requestTag, "请求（request）数据开始上传，" + " size=" + dataList.size());
            OkHttpUtil.postJson(ApiUrls.adQueryV2Url, params, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    EmLog.e(requestTag, "请求（request）数据上传失败", e);
                }
                @Override
                public void onSuccess(String res) {
                    EmLog.d(requestTag, "请求（request）数据上传成功");
                }
            });
        } catch (Exception e) {
            // An exception while building the lines, such as a null supplier or a null adspot id
            // on the selected supplier, is logged, and then nothing is posted.
            EmLog.e(requestTag, "#run：Exception", e);
        }
    }

    /**
     * Produces the AdType's string form, plus "#" and the slot id when one is given. For example,
     * slot 12 yields "<type>#12", and null yields "<type>" alone.
     */
    public static String buildKey(AdType adType, Integer slotId) {
        return adType + (slotId == null ? "" : "#" + slotId);
    }

    /**
     * Returns null if no report was created under the key or it has already been submitted.
     */
    public static RequestReport getReport(String key) {
        return reports.get(key);
    }

    public void addLimited(SdkSupplier supplier) {
        addEntry(RequestEntry.createLimited(supplier));
    }

    public void setSupplier(SdkSupplier supplier) {
        this.supplier = supplier;
    }

    /**
     * Each call makes a fresh report with pending set to true and an empty entry list.
     */
    public static void create(String key, String batchNo) {
        EmLog.d(requestTag, "RequestReport create, reportKey=" + key);
        reports.put(key, new RequestReport(key, batchNo));
    }

    /**
     * startTime is 0 until startTimeout sets it, so before then the elapsed value is the full
     * current epoch time and the result is true.
     */
    public boolean isTimedOut() {
        return System.currentTimeMillis() - startTime >= timeoutMillis;
    }

    public boolean submit() {
        // Only the caller that sees true and sets it to false proceeds; every later call returns
        // false and sends nothing.
        boolean result = pending.compareAndSet(true, false);
        if(result) {
            // Removing first means getReport no longer finds the report once it has been queued.
            ReportNetUtil.reportRequest(reports.remove(reportKey));
        }
        return result;
    }

    public void addNoAd(SdkSupplier supplier) {
        addEntry(RequestEntry.createNoAd(supplier));
    }

    private void addEntry(RequestEntry entry) {
        entries.add(entry);
    }

    /**
     * The callback gets whatever selected supplier is set when the timer fires, which may be null.
     * With the default 6000 ms it fires after 5970 ms. The timer does not call submit itself.
     */
    public void startTimeout(TimeoutCallback callback) {
        EmLog.d(requestTag, "RequestReport startTimeoutTask, reportKey=" + reportKey + ", timeout=" + timeoutMillis);
        startTime = System.currentTimeMillis();
        EmAds.getScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                EmLog.d(requestTag, "RequestReport startTimeoutTask end, reportKey=" + reportKey);
                if(callback != null) {
                    callback.onTimeout(supplier);
                }
            }
        }, timeoutMillis - 30, TimeUnit.MILLISECONDS);
    }

    /**
     * Iterates over a copy because submit removes from the map during the loop, which would make
     * the HashMap iterator throw ConcurrentModificationException.
     */
    public static void reportAll() {
        EmLog.i(requestTag, "RequestReport reportAll ...");
        for (RequestReport requestReport : new ArrayList<>(reports.values())) {
            requestReport.submit();
        }
    }

    /**
     * One reported event. The type codes are set by the factories: 1 request, 2 bid, 3 no ad, 4
     * failure, 5 limited. Only bid sets a price; only failure and limited set a reason.
     */
    static class RequestEntry {
        private SdkSupplier supplier;
        private int type;
        private int price;
        private String reason;

        public static RequestEntry createBid(SdkSupplier supplier, int price) {
            RequestEntry entry = new RequestEntry();
            entry.supplier = supplier;
            entry.type = 2;
            entry.price = price;
            return entry;
        }

        public static RequestEntry createLimited(SdkSupplier supplier) {
            RequestEntry entry = new RequestEntry();
            entry.supplier = supplier;
            entry.type = 5;
            // A fixed reason text is sent for throttled suppliers.
            entry.reason = "限流";
            return entry;
        }

        public static RequestEntry createNoAd(SdkSupplier supplier) {
            RequestEntry entry = new RequestEntry();
            entry.supplier = supplier;
            entry.type = 3;
            return entry;
        }

        public SdkSupplier getSupplier() {
            return supplier;
        }

        public int getType() {
            return type;
        }

        public static RequestEntry createRequest(SdkSupplier supplier) {
            RequestEntry entry = new RequestEntry();
            entry.supplier = supplier;
            entry.type = 1;
            return entry;
        }

        public String getReason() {
            return reason;
        }

        public static RequestEntry createFailure(SdkSupplier supplier, String reason) {
            RequestEntry entry = new RequestEntry();
            entry.supplier = supplier;
            entry.type = 4;
            entry.reason = reason;
            return entry;
        }

        public int getPrice() {
            return price;
        }
    }

    public void addBid(SdkSupplier supplier, int price) {
        addEntry(RequestEntry.createBid(supplier, price));
    }

    public void addRequest(SdkSupplier supplier) {
        addEntry(RequestEntry.createRequest(supplier));
    }

    public void addFailure(SdkSupplier supplier, String reason) {
        addEntry(RequestEntry.createFailure(supplier, reason));
    }

    /**
     * Set this before startTimeout, which reads it to compute the delay; isTimedOut reads it on
     * each call.
     */
    public void setTimeout(int timeout) {
        this.timeoutMillis = timeout;
    }

    public int getTimeout() {
        return timeoutMillis;
    }
}
