/*
 * Holds a slot's timeout and bidding settings, storing times in whole seconds and returning them
 * in milliseconds. Each getter except getSlotId falls back to a class constant when its field is
 * null. A bare new OvertimeVo() therefore reads the same defaults as defaultVo, except that its
 * slot id stays null.
 */
package com.em.ads.model.vo;

import com.em.ads.model.enums.RuleTypeEnum;

import java.io.Serializable;

/**
 * @description: 超时配置Vo
 */
public class OvertimeVo implements Serializable {

    /**
     * 单个渠道的超时
     */
    private static final int ONE_SLOT_WAIT_TIME = 2000;
    /**
     * 瀑布流总超时
     */
    private static final int WATER_FALL_OVERTIME = 5000;
    /**
     * 竞价总超时
     */
    private static final int BIDDING_WAIT_TIME = 5000;
    /**
     * These are the fallback values returned by the getters. The millisecond constants above must
     * be whole seconds: defaultVo divides them by 1000 with integer division, so 2500 would come
     * back as 2000.
     */
    private static final int BIDDING_NUM = 1;
    private static final int MODEL = 0;
    private static final int PARALLEL_MODEL = 1;
    /**
     * Resolves to 3 (bidding_waterfall). AdsConfigVo.SlotOuter starts at 2 instead, so the two
     * classes default to different rule types.
     */
    private static final int RULE_TYPE = RuleTypeEnum.bidding_waterfall.getValue();
    private static final int AB = 0;
    private Integer ab;
    private Integer biddingNum;
    private Integer biddingWaitTime;
    private Integer model;
    private Integer oneSlotWaitTime;
    private Integer parallelModel;
    private Integer ruleType;
    private Integer slotId;
    private Integer waterfallOverTime;

    /**
     * Builds a new default instance on each call, so a setter called on the result changes only
     * that instance.
     */
    public static OvertimeVo defaultVo(int slotId) {
        OvertimeVo vo = new OvertimeVo();
        vo.setModel(MODEL);
        // 字段以秒存储，getter 会换算成毫秒
        vo.setBiddingWaitTime(BIDDING_WAIT_TIME / 1000);
        vo.setAb(AB);
        vo.setOneSlotWaitTime(ONE_SLOT_WAIT_TIME / 1000);
        vo.setWaterfallOverTime(WATER_FALL_OVERTIME / 1000);
        vo.setParallelModel(PARALLEL_MODEL);
        vo.setBiddingNum(BIDDING_NUM);
        vo.setRuleType(RULE_TYPE);
        vo.setSlotId(slotId);
        return vo;
    }

    public Integer getAb() {
        return ab == null ? AB : ab;
    }

    public Integer getBiddingNum() {
        return biddingNum == null ? BIDDING_NUM : biddingNum;
    }

    /**
     * 获取毫秒级超时时间
     */
    public Integer getBiddingWaitTime() {
        // Null gives the 5000 ms default, and a stored 3 gives 3000. A stored value above 2147483
        // seconds overflows int when multiplied by 1000.
        return biddingWaitTime == null ? BIDDING_WAIT_TIME : biddingWaitTime * 1000;
    }

    public Integer getModel() {
        return model == null ? MODEL : model;
    }

    /**
     * 获取毫秒级超时时间
     */
    public Integer getOneSlotWaitTime() {
        // Uses the same conversion: null gives 2000 and a stored 1 gives 1000. A stored 0 gives 0,
        // not the default.
        return oneSlotWaitTime == null ? ONE_SLOT_WAIT_TIME : oneSlotWaitTime * 1000;
    }

    public Integer getParallelModel() {
        return parallelModel == null ? PARALLEL_MODEL : parallelModel;
    }

    public Integer getRuleType() {
        return ruleType == null ? RULE_TYPE : ruleType;
    }

    /**
     * This is the only getter without a fallback. It returns null unless setSlotId was called,
     * including on a bare new OvertimeVo().
     */
    public Integer getSlotId() {
        return slotId;
    }

    /**
     * 获取毫秒级超时时间
     */
    public Integer getWaterfallOverTime() {
        // Null gives 5000. defaultVo stores 5, so this also returns 5000.
        return waterfallOverTime == null ? WATER_FALL_OVERTIME : waterfallOverTime * 1000;
    }

    public void setAb(Integer ab) {
        this.ab = ab;
    }

    public void setBiddingNum(Integer biddingNum) {
        this.biddingNum = biddingNum;
    }

    public void setBiddingWaitTime(Integer biddingWaitTime) {
        this.biddingWaitTime = biddingWaitTime;
    }

    public void setModel(Integer model) {
        this.model = model;
    }

    public void setOneSlotWaitTime(Integer oneSlotWaitTime) {
        this.oneSlotWaitTime = oneSlotWaitTime;
    }

    public void setParallelModel(Integer parallelModel) {
        this.parallelModel = parallelModel;
    }

    public void setRuleType(Integer ruleType) {
        this.ruleType = ruleType;
    }

    public void setSlotId(Integer slotId) {
        this.slotId = slotId;
    }

    public void setWaterfallOverTime(Integer waterfallOverTime) {
        this.waterfallOverTime = waterfallOverTime;
    }
}
