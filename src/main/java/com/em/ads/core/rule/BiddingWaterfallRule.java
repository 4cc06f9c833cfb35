/*
 * Adds a waterfall stage after the bidding round: suppliers from a second list are tried in
 * batches, and a batch winner replaces the bidding winner. The constructor picks the slot's timing
 * settings using the first supplier of either list. doRequest either goes straight to the
 * waterfall or starts bidding, and in mix mode it adds the first waterfall batch to the bidding
 * request. When bidding ends, the overridden afterDoRequest starts the waterfall timeout and
 * waterfallBidding. waterfallBidding takes batches from the head of the shared list until a batch
 * returns a priced response, the next tier cannot beat the winner, the list is empty or the report
 * has timed out.
 */
package com.em.ads.core.rule;

import com.em.ads.core.BaseAdspot;
import com.em.ads.model.bean.BiddingResponse;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.RuleTypeEnum;
import com.em.ads.model.vo.OvertimeVo;
import com.em.ads.report.RequestReport;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;

import java.util.ArrayList;
import java.util.List;

public class BiddingWaterfallRule extends BiddingRule {

    private static final String TAG = "BiddingWaterfallRule";
    /**
     * Consumed from the front by getWaterfallSuppliersBatch; whether it is empty tells
     * afterDoRequest and waterfallBidding if a waterfall stage remains.
     */
    private final List<SdkSupplier> waterfallSuppliers;//瀑布流投放列表
    /**
     * Non-null from the first waterfall batch on, after which adapter callbacks go here instead of
     * to the bidding request.
     */
    protected ParallelRequest waterfallParallelRequest;

    public BiddingWaterfallRule(BaseAdspot baseAdspot, String reportKey,
                                List<SdkSupplier> biddingSuppliers,
                                List<SdkSupplier> waterfallSuppliers) {
        // An empty list replaces null, so the base constructor leaves biddingParallelRequest null.
        super(baseAdspot, reportKey, biddingSuppliers != null ? biddingSuppliers : new ArrayList<>());
        this.waterfallSuppliers = waterfallSuppliers;
        // 获取控制参数
        int emSlotId;
        if (biddingSuppliers != null && !biddingSuppliers.isEmpty()) {
            emSlotId = biddingSuppliers.get(0).getEmSlotId();
            overtimeVo = GlobalConst.overtimeMap.get(emSlotId);
        } else {
            // With no bidding suppliers, the waterfall list must hold at least one supplier,
            // because its first entry gives the slot id.
            emSlotId = waterfallSuppliers.get(0).getEmSlotId();
            overtimeVo = GlobalConst.overtimeMap.get(emSlotId);
        }
        if (overtimeVo == null) {
            // A slot that is absent from GlobalConst.overtimeMap falls back to the default
            // settings for its slot id.
            overtimeVo = OvertimeVo.defaultVo(emSlotId);
        }
    }

    /**
     * 获取瀑布流这一批次请求广告源，动态调整瀑布流轮数 (多阶模式)
     *
     * @return 返回瀑布流这一批请求的广告源
     */
    private List<SdkSupplier> getWaterfallSuppliersBatch() {
        if (this.waterfallSuppliers == null || this.waterfallSuppliers.isEmpty()) {
            return null;
        }
        // 控制瀑布流轮数的降低
        int rounds = overtimeVo.getModel() == 1 ?
                Math.min(this.waterfallSuppliers.size(), overtimeVo.getBiddingNum()) : 1;//最多轮数
        // The number of candidates examined is set just above: model 1 looks at up to biddingNum
        // suppliers from the head, capped by the list size, and any other model looks at one.
        List<SdkSupplier> waterfallSuppliers = new ArrayList<>();
        int ecpm_temp = 0;
        // After the first candidate, a supplier joins only in parallel model 0 or when its default
        // eCPM matches the tier before it, and never when the winner already bids at least that
        // much; for example, model 1, biddingNum 3, parallel model 1, no winner and defaults 50,
        // 50, 30 give a batch of the two 50s and leave 30 in the list.
        for (int i = 0; i < rounds; i++) {
            SdkSupplier supplier = this.waterfallSuppliers.get(i);
            //第一轮|模式为并行加载（每轮只有一个广告源加载）|指定价格档位一致，则放入
            if (i == 0 || overtimeVo.getParallelModel() == 0 || ecpm_temp == supplier.getDefaultEcpm()) {
                ecpm_temp = supplier.getDefaultEcpm();
                if (winner == null || winner.getEcpm() < ecpm_temp) { // 只有ecpm大于当前winner，才继续请求
                    waterfallSuppliers.add(supplier);
                }
            }
        }
        //删除本次轮询可选广告源
        if (!waterfallSuppliers.isEmpty()) {
            // Removes as many head entries as the batch holds, so the next call starts after them.
            for (int j = 0; j < waterfallSuppliers.size(); j++) {
                this.waterfallSuppliers.remove(0);
            }
        }
        return waterfallSuppliers;
    }

    private void waterfallBidding() {
        // Each exit below calls the base afterDoRequest, which notifies adapters and reports
        // without starting this class's waterfall timer again.
        if (waterfallSuppliers == null || waterfallSuppliers.isEmpty()) {
            super.afterDoRequest();
        } else {
            RequestReport report = RequestReport.getReport(reportKey);
            // A missing or timed-out report ends the waterfall with whatever winner exists.
            if (report == null || report.isTimedOut()) {
                EmLog.d(TAG, "biddingWaterfall waterfallBidding, report null, return");
                super.afterDoRequest();
                return;
            }
            int ecpm = winner == null ? 0 : winner.getEcpm();
            Integer defaultEcpm = waterfallSuppliers.get(0).getDefaultEcpm();
            // Stops when the head supplier's default eCPM cannot beat the current winner, for
            // example a winner at 40 and a next default of 40.
            if (winner != null && defaultEcpm != null && defaultEcpm <= ecpm) {
                EmLog.d(TAG, "waterfall未有超过竞得者出价，结束waterfall广告请求");
                super.afterDoRequest();
            } else {
                List<SdkSupplier> suppliers = getWaterfallSuppliersBatch(); // 再获取下一总线网请求的渠道集合队列
                if (!EmUtil.isEmpty(suppliers)) {
                    // The callback calls waterfallBidding again for the next batch when the batch
                    // yields no response or only a negative top eCPM.
                    waterfallParallelRequest = new ParallelRequest(baseAdspot, reportKey, random, biddingResponses -> {
                        // waterfall请求结束，处理返回结果
                        if (EmUtil.isEmpty(biddingResponses)) {
                            waterfallBidding();
                        } else {
                            biddingResponses.sort(null);
                            BiddingResponse response = biddingResponses.get(0);
                            int topEcpm = response.getEcpm();
                            if (topEcpm < 0) {
                                waterfallBidding();
                            } else {
                                SdkSupplier supplier = response.getSupplier();
                                // A waterfall response with an eCPM of 0 or more replaces the
                                // bidding winner, which becomes its loss bid and a LOW_PRICE
                                // loser.
                                if (winner != null) {
                                    response.setLossBidding(winner);
                                    winner.setWinBidding(response);
                                    winner.setLoseType(BiddingLoseType.LOW_PRICE);
                                    winner.setBiddingSuccess(false);
                                }
                                winner = response;
                                report.setSupplier(supplier);
                                currentSdkSupplier = supplier;
                                super.afterDoRequest();
                            }
                        }
                    });
                    // Each batch waits at most the single-slot wait time.
                    waterfallParallelRequest.setTimeout(overtimeVo.getOneSlotWaitTime());
                    waterfallParallelRequest.addSdkSupplier(suppliers);
                    waterfallParallelRequest.startRequest();
                }
            }
        }
    }

    /**
     * Once a waterfall request exists, supplier failures go to it rather than to the bidding
     * request.
     */
    @Override
    public void adapterDidFailed(SdkSupplier supplier) {
        if (waterfallParallelRequest != null) { // 竞胜后不进入waterfallParallelRequest
            waterfallParallelRequest.adapterDidFailed(supplier);
        } else {
            super.adapterDidFailed(supplier);
        }
    }

    /**
     * Success callbacks are routed the same way as failures.
     */
    @Override
    public void adapterDidSucceed(SdkSupplier supplier) {
        if (waterfallParallelRequest != null) { // 竞胜后不进入waterfallParallelRequest
            waterfallParallelRequest.adapterDidSucceed(supplier);
        } else {
            super.adapterDidSucceed(supplier);
        }
    }

    @Override
    protected void afterDoRequest() {
        EmLog.d(TAG, "开始后竞价广告位逻辑处理");
        // Without a report the rule stops here, and neither the adapters nor the slot are
        // notified.
        RequestReport report = RequestReport.getReport(reportKey);
        if (report == null) {
            EmLog.d(TAG, "biddingWaterfall afterDoRequest, report null, return");
            return;
        }
        if (waterfallSuppliers == null || waterfallSuppliers.isEmpty()) {
            super.afterDoRequest();
        } else {
            // The waterfall overtime covers the whole waterfall stage; on expiry only the active
            // waterfall request is timed out, and any later waterfallBidding call sees the
            // timed-out report and finishes.
            report.setTimeout(overtimeVo.getWaterfallOverTime()); //获取瀑布流超时时间
            report.startTimeout((supplier) -> {
                if (waterfallParallelRequest != null) {
                    waterfallParallelRequest.timeoutRequest();
                }
            });
            waterfallBidding();
        }
    }

    @Override
    public void doRequest() {
        if (this.biddingSuppliers == null || this.biddingSuppliers.isEmpty()) {
            EmLog.d(TAG, "竞价广告位空，直接waterfall广告位");
            // This resolves to this class's afterDoRequest, so the waterfall starts at once
            // without a bidding round.
            this.afterDoRequest();
        } else {
            // In mix-bidding mode the first waterfall batch is taken off the list and bids
            // alongside the bidding suppliers, but biddingResultCallback sends win or loss notices
            // only to bidding-type channels.
            if (overtimeVo.getRuleType() == RuleTypeEnum.mix_bidding.getValue()) {
                List<SdkSupplier> waterfallSuppliersBatch = getWaterfallSuppliersBatch(); // 第一次获取的直接为下放进去
                if (waterfallSuppliersBatch != null && !waterfallSuppliersBatch.isEmpty()) {
                    biddingParallelRequest.addSdkSupplier(waterfallSuppliersBatch);
                    biddingParallelRequest.setTimeout(overtimeVo.getOneSlotWaitTime());
                }
            }
            // Starts the bidding request; when it completes, bidding() calls this class's
            // afterDoRequest.
            super.doRequest();
        }
    }
}
