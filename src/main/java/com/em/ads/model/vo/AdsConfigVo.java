/*
 * Holds an ad configuration tree as serializable beans: a top-level disable value, magnitude
 * rates, timeout entries, a top-level rule set, and slot lists grouped under string keys. Each
 * SlotOuter carries its own channels, eCPM, timeout, rule type and optional RuleOuter, so
 * RuleOuter is reused at both levels. Every member is a plain get/set with no validation. After
 * deserialization any reference field may therefore be null; the slot's primitive overtime is the
 * exception.
 */
package com.em.ads.model.vo;

import com.em.ads.model.bean.SdkRule;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.RuleTypeEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @description: 广告配置--Vo
 */
public class AdsConfigVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer disable;
    private List<MagnitudeRateVo> magnitudeRates;
    private List<OvertimeVo> overtimes;
    private RuleOuter rules;
    /**
     * Keyed by plain strings, not by RuleTypeEnum. getSlotsByRuleType looks the key up directly,
     * so the caller's string must match a stored key exactly.
     */
    private Map<String, List<SlotOuter>> slots;

    public Integer getDisable() {
        return disable;
    }

    public List<MagnitudeRateVo> getMagnitudeRates() {
        return magnitudeRates;
    }

    public List<OvertimeVo> getOvertimes() {
        return overtimes;
    }

    public RuleOuter getRules() {
        return rules;
    }

    public Map<String, List<SlotOuter>> getSlots() {
        return slots;
    }

    public List<SlotOuter> getSlotsByRuleType(String ruleType) {
        // Returns null both when the map is absent and when the key is missing. Callers cannot
        // tell these two cases apart and must null-check the result.
        return slots == null ? null : slots.get(ruleType);
    }

    public void setDisable(Integer disable) {
        this.disable = disable;
    }

    public void setMagnitudeRates(List<MagnitudeRateVo> magnitudeRates) {
        this.magnitudeRates = magnitudeRates;
    }

    public void setOvertimes(List<OvertimeVo> overtimes) {
        this.overtimes = overtimes;
    }

    public void setRules(RuleOuter rules) {
        this.rules = rules;
    }

    public void setSlots(Map<String, List<SlotOuter>> slots) {
        this.slots = slots;
    }

    /**
     * Used both at the top level and inside each slot. The deprecated type has no default, so
     * getType may return null.
     */
    public static class RuleOuter implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 规则类型
         *
         * @see com.em.ads.model.enums.RuleTypeEnum
         */
        @Deprecated
        private Integer type;
        private List<SdkRule> waterfallRules;

        public Integer getType() {
            return type;
        }

        public List<SdkRule> getWaterfallRules() {
            return waterfallRules;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public void setWaterfallRules(List<SdkRule> waterfallRules) {
            this.waterfallRules = waterfallRules;
        }
    }

    public static class SlotOuter implements Serializable {
        private static final long serialVersionUID = 1L;
        private Integer adType;
        private List<SdkSupplier> channels;
        private Integer ecpm;
        /**
         * This is a primitive int, so a missing value reads as 0 rather than null, unlike the
         * Integer fields around it.
         */
        private int overtime;
        /**
         * 2 默认
         *
         * @see com.em.ads.model.enums.RuleTypeEnum
         */
        private Integer ruleType = RuleTypeEnum.bidding.getValue();
        /**
         * Per-slot rule set, separate from AdsConfigVo.rules; nothing in this class links or
         * merges the two.
         */
        private RuleOuter rules;
        private Integer slotId;


        public Integer getAdType() {
            return adType;
        }

        public List<SdkSupplier> getChannels() {
            return channels;
        }

        public Integer getEcpm() {
            return ecpm;
        }

        public int getOvertime() {
            return overtime;
        }

        /**
         * A fresh SlotOuter reports 2 (bidding). After setRuleType(null) this returns null,
         * because there is no fallback here, unlike OvertimeVo.getRuleType.
         */
        public Integer getRuleType() {
            return ruleType;
        }

        public RuleOuter getRules() {
            return rules;
        }

        public Integer getSlotId() {
            return slotId;
        }

        public void setAdType(Integer adType) {
            this.adType = adType;
        }

        public void setChannels(List<SdkSupplier> channels) {
            this.channels = channels;
        }

        public void setEcpm(Integer ecpm) {
            this.ecpm = ecpm;
        }

        public void setOvertime(int overtime) {
            this.overtime = overtime;
        }

        public void setRuleType(Integer ruleType) {
            this.ruleType = ruleType;
        }

        public void setRules(RuleOuter rules) {
            this.rules = rules;
        }

        public void setSlotId(Integer slotId) {
            this.slotId = slotId;
        }
    }

}
