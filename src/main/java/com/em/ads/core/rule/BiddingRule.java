/*
 * Runs one round of parallel bidding among the given suppliers and turns the result into the ad
 * slot's outcome. The constructor sets up a ParallelRequest whose completion callback stores the
 * collected responses and calls bidding(). bidding() ranks the responses, picks at most one winner
 * and marks every other response as a loser. afterDoRequest then tells each bidding-type adapter
 * whether it won or lost, and if tryReport allows it, reports success or total failure to the
 * slot; on success the winner is shown unless the slot is load-only. doRequest reads the bidding
 * wait time from overtimeVo, so overtimeVo must be assigned before a request starts.
 */
package com.em.ads.core.rule;

import com.em.ads.core.BaseAdspot;
import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.model.bean.BiddingResponse;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.RuleTypeEnum;
import com.em.ads.model.vo.OvertimeVo;
import com.em.ads.report.RequestReport;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.ThreadUtils;

import java.util.List;
import java.util.Random;

/**
 * 仅竞价逻辑
 */
public class BiddingRule extends RequestRule {

    private static final String TAG = "BiddingRule";
    /**
     * Filled only by the ParallelRequest callback and stays null if no bidding request completes,
     * which biddingResultCallback checks for.
     */
    private List<BiddingResponse> responses;
    /**
     * The highest-ranked response with a non-negative eCPM; null means there is no winner, which
     * makes getPrice return 0 and sends afterDoRequest to the failure branch.
     */
    protected BiddingResponse winner;
    /**
     * Drawn once in the range 0 to 99 and passed to every ParallelRequest this rule creates, so
     * all stages share one value.
     */
    protected final int random;
    /**
     * Created only when the supplier list is non-empty; the adapter callbacks and doRequest only
     * log when it is null.
     */
    protected ParallelRequest biddingParallelRequest;
    protected List<SdkSupplier> biddingSuppliers; //竞价投放逻辑列表

    /**
     * Not assigned in this class; doRequest dereferences it.
     */
    protected OvertimeVo overtimeVo;

    public BiddingRule(BaseAdspot baseAdspot, String reportKey, List<SdkSupplier> biddingSuppliers) {
        super(baseAdspot, reportKey);
        this.biddingSuppliers = biddingSuppliers;
        this.random = new Random().nextInt(100);
        if (biddingSuppliers != null && !biddingSuppliers.isEmpty()) {
            // This lambda runs when the parallel request finishes and hands over the collected
            // responses.
            biddingParallelRequest = new ParallelRequest(baseAdspot, reportKey, random, biddingResponses -> {
                this.responses = biddingResponses;
                bidding();
            });
            biddingParallelRequest.addSdkSupplier(biddingSuppliers);
        }
    }

    private void bidding() {
        if (!responses.isEmpty()) {
            // A null comparator sorts by BiddingResponse's natural ordering, and the first element
            // is then taken as the top bid.
            responses.sort(null);
            int ecpm;
            int i = 1;
            BiddingResponse response = responses.get(0);
            currentSdkSupplier = response.getSupplier();
            if ((ecpm = response.getEcpm()) < 0) { // 第一顺位
                EmLog.e(TAG, "竞价第一顺位广告没有价格, tag=" + currentSdkSupplier.tag  + ", ecpm=" + response.getEcpm());
                i = 0; // 第一顺位无价格时同样通知竞败
            } else {
                winner = response;
                winner.setBiddingSuccess(true);
                RequestReport report = RequestReport.getReport(reportKey);
                if (report != null) {
                    report.setSupplier(winner.getSupplier());
                }
            }
            for (; i < responses.size(); i++) { // 其余顺位通知竞败
                response = responses.get(i);
                ecpm = response.getEcpm();
                // Only the first loser, which is second place after sorting, is recorded as the
                // winner's loss bid and supplies the second price; for example, sorted eCPMs 80,
                // 50 and 20 give winner 80 with loss bid 50.
                if (winner != null && winner.getLossBidding() == null) {
                    winner.setLossBidding(response);
                }
                response.setWinBidding(winner);
                response.setBiddingSuccess(false);
                // Every loser starts as LOW_PRICE, and an eCPM of exactly 0 is relabelled
                // NO_PRICE.
                response.setLoseType(BiddingLoseType.LOW_PRICE);
                if (ecpm == 0) {
                    response.setLoseType(BiddingLoseType.NO_PRICE);
                } else if (response.getLoseType() == null) {
                    response.setLoseType(BiddingLoseType.OTHER);
                }
            }
        }
        EmLog.d(TAG, "bidding竞价完成，winner=" + (winner == null ? "null" : winner.toWinMessage()));
        //结束竞价流程
        this.afterDoRequest();
    }

    /**
     * 开始后竞价广告位逻辑处理
     */
    protected void afterDoRequest() {
        // Adapters learn the outcome before the slot is told of success or failure.
        biddingResultCallback();
        // When tryReport returns false, nothing reaches the slot.
        if (tryReport()) {
            // A winner triggers onAdSucceed, and is shown at once unless the slot is load-only.
            if (!baseAdspot.isLoadOnly
                    && winner != null) {
                baseAdspot.onAdSucceed();
                winner.getAdapter().show();
            } else {
                if (winner == null) {
                    if (baseAdspot.getEmAdError() == null) {
                        // Error 9901 is only a fallback; an error the slot already holds is kept.
                        baseAdspot.setEmAdError(EmAdError.parseErr("9901"));
                    }
                    baseAdspot.onTotalFailed();
                } else {
                    baseAdspot.onAdSucceed();
                }
            }
        }
    }

    /**
     * 竞价完成回调
     */
    protected void biddingResultCallback() {
        if (responses != null && !responses.isEmpty()) {
            for (BiddingResponse response : responses) {
                // Only suppliers whose channel rule type is bidding get win or loss callbacks;
                // other responses in the list are skipped.
                if (response.getSupplier().getChannelRuleType() == RuleTypeEnum.bidding.getValue()) {
                    BaseSupplierAdapter adapter = response.getAdapter();
                    if (adapter != null) {
                        try {
                            if (response.isBiddingSuccess()) { // 竞胜者
                                BiddingResponse lossBidding = response.getLossBidding();
                                if (lossBidding == null) { // 竞价未出现第二顺位时，第二顺位是自己
                                    lossBidding = response;
                                }
                                // The winner's second price is its loss bid's eCPM, or its own
                                // when it had no rival, so a lone bid of 60 is reported as 60 and
                                // 60.
                                int ecpm = response.getEcpm();
                                Integer secondPrice = lossBidding.getEcpm();
                                final SdkSupplier lossSdkSupplier = lossBidding.getSupplier();
                                adapter.biddingSuccess(ecpm, secondPrice, lossSdkSupplier);
                            } else {
                                // The link is set again because a later stage can replace the
                                // winner after bidding() has run.
                                response.setWinBidding(winner);
                                Integer winPrice = winner == null ? null : winner.getEcpm();
                                BiddingLoseType loseType = response.getLoseType();
                                final SdkSupplier winSdkSupplier = winner == null ? null : winner.getSupplier();
                                final Integer ecpm = winPrice;
                                // Loss notices run on the cached thread pool, so they may finish
                                // after this method returns and in any order; the winner's price
                                // and supplier are captured first and are null when there is no
                                // winner.
                                ThreadUtils.getCachePool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.biddingFail(ecpm, loseType, winSdkSupplier);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // An exception from one adapter is logged, and the loop goes on to the
                            // next response.
                            EmLog.e(TAG, "竞价完成后调用渠道回调失败， " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void adapterDidFailed(SdkSupplier supplier) {
        if (biddingParallelRequest != null) {
            biddingParallelRequest.adapterDidFailed(supplier);
        } else {
            EmLog.v(TAG, "adapterDidFailed, but biddingParallelRequest null");
        }
    }

    @Override
    public void adapterDidSucceed(SdkSupplier supplier) {
        if (biddingParallelRequest != null) {
            biddingParallelRequest.adapterDidSucceed(supplier);
        } else {
            EmLog.v(TAG, "adapterDidSucceed, but biddingParallelRequest null");
        }
    }

    @Override
    public void doRequest() {
        if (biddingParallelRequest != null) {
            // The bidding wait time limits how long the parallel request waits for bids.
            biddingParallelRequest.setTimeout(overtimeVo.getBiddingWaitTime());
            biddingParallelRequest.startRequest();
        } else {
            EmLog.v(TAG, "doRequest, but biddingParallelRequest null");
        }
    }

    @Override
    public int getPrice() {
        if (winner == null) {
            return 0;
        }
        return winner.getEcpm();
    }

    @Override
    public int getSecondPrice() {
        // Falls back to the winner's own price when there was no second bidder, and through
        // getPrice to 0 when there is no winner.
        if (winner != null && winner.getLossBidding() != null) {
            return winner.getLossBidding().getEcpm();
        } else {
            return this.getPrice();
        }
    }

    @Override
    public int getSecondChannel() {
        // Returns 0 when there is no winner or no second bidder.
        if (winner != null && winner.getLossBidding() != null) {
            return winner.getLossBidding().getSupplier().getChannel();
        } else {
            return 0;
        }
    }
}
