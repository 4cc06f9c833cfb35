/*
 * Builds the channel strategy for one ad placement from the global configuration in
 * GlobalConst.adsConfigVo. getSupplierConfig selects slots by rule type name and takes the first
 * one whose ad type and optional slot id match. It then checks that the slot's rule type agrees
 * with that name, copies slot-level settings onto each channel and stores the channels in
 * supplierMap keyed by list position. A failed check or a caught exception returns the model as
 * built up to that point, with the cause logged through EmLog.
 */
package com.em.ads.model.bean;

import com.em.ads.model.consts.GlobalConst;
import com.em.ads.model.enums.AdType;
import com.em.ads.model.enums.RuleTypeEnum;
import com.em.ads.model.enums.SdkChannelEnum;
import com.em.ads.model.vo.AdsConfigVo;
import com.em.ads.utils.EmLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告配置策略
 */
public class StrategyModel implements Serializable {

    private static final String TAG = "StrategyModel";
    public ArrayList<SdkRule> rules = new ArrayList<>();
    public HashMap<Integer, SdkSupplier> supplierMap = new HashMap<>();
    public double sumPercent = 0;


    /**
     * 按规则类型、广告类型和广告位获取渠道配置
     */
    public static StrategyModel getSupplierConfig(String ruleTpe, AdType adType, Integer emSlotId) {

        StrategyModel strategyModel = new StrategyModel();
        try {
            EmLog.i(TAG, "#getSupplierConfig：adType=" + adType + "，ruleTpe=" + ruleTpe + "，emSlotId=" + emSlotId);
            if (adType == null) {
                EmLog.e(TAG, "#getSupplierConfig：adType is null");
                return strategyModel;
            }
            AdsConfigVo adsConfigVo = GlobalConst.adsConfigVo;
            if (adsConfigVo == null) {
                EmLog.e(TAG, "#getSupplierConfig：adsConfigVo is null");
                return strategyModel;
            }

            List<AdsConfigVo.SlotOuter> slotOuterPlistList = adsConfigVo.getSlotsByRuleType(ruleTpe);

            if (slotOuterPlistList == null || slotOuterPlistList.isEmpty()) {
                EmLog.e(TAG, "#getSupplierConfig：渠道列表为空,ruleTpe=" + ruleTpe);
                return strategyModel;
            }

            AdsConfigVo.SlotOuter slotOuter = null;
            for (AdsConfigVo.SlotOuter tmp : slotOuterPlistList) {

                // A null emSlotId accepts any slot of the requested ad type, so the first such
                // slot in list order is used.
                if (tmp.getAdType().intValue() == adType.getValue()
                        && (emSlotId == null || emSlotId.intValue() == tmp.getSlotId().intValue())) {
                    slotOuter = tmp;
                    break;
                }

            }
            if (slotOuter == null) {
                EmLog.e(TAG, "#getSupplierConfig：无此广告位");
                return strategyModel;
            }

            // The slot's numeric rule type must match the requested rule type name; on a mismatch
            // an empty model is returned.
            if (!RuleTypeEnum.equalsName2Value(ruleTpe, slotOuter.getRuleType())) {
                EmLog.e(TAG, "#getSupplierConfig：广告位ruleTpe不匹配，ruleTpe=" + ruleTpe + ", slotOuter.getRuleType()=" + slotOuter.getRuleType());
                return strategyModel;
            }

            List<SdkSupplier> channels = slotOuter.getChannels();
            if (channels == null || channels.isEmpty()) {
                EmLog.e(TAG, "#getSupplierConfig：渠道广告位列表为空,ruleTpe=" + ruleTpe);
                return strategyModel;
            }


            strategyModel.rules = new ArrayList<>();
            strategyModel.supplierMap = new HashMap<>();

            // valueOf throws for a name the enum does not define; the catch block logs the
            // exception and returns the model as it stands.
            int channelRuleType = RuleTypeEnum.valueOf(ruleTpe).getValue();

            SdkSupplier supplier;
            for (int i = 0; i < channels.size(); i++) {
                supplier = channels.get(i);

                // Copies slot-level settings onto each channel so that its timeout getters can
                // look up GlobalConst.overtimeMap by emSlotId and fall back to the slot's
                // overtime.
                supplier.setEmSlotId(slotOuter.getSlotId());
                supplier.setEmAdType(slotOuter.getAdType());
                supplier.setRuleType(slotOuter.getRuleType());
                supplier.setOvertime(slotOuter.getOvertime());
                supplier.setChannelRuleType(channelRuleType);
                supplier.setTag(SdkChannelEnum.getTagByValue(supplier.getChannel()));


                // Each key is the channel's position in the slot's list, from 0 to size minus 1.
                strategyModel.supplierMap.put(i, supplier);
            }

            if (strategyModel.supplierMap.isEmpty()) {
                EmLog.e(TAG, "#getSupplierConfig：接口未配置该渠道数据，adType=" + adType);
                return strategyModel;
            }


        } catch (Exception e) {
            EmLog.e(TAG, "#getSupplierConfig：error", e);
        }
        return strategyModel;
    }

}
