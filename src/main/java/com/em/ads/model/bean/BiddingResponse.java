/*
 * Holds one supplier's bid in an ad auction: the supplier, its adapter, the ecpm it offers, its
 * loss type, a success flag, and links to the winning and losing responses. The natural ordering
 * sorts by ecpm from highest to lowest. toWinMessage formats the supplier's tag, rule type name,
 * slot id and price. A main method sorts four responses with equal ecpm and prints them as JSON
 * before and after sorting.
 */
package com.em.ads.model.bean;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.RuleTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * 竞价结果
 */
public class BiddingResponse implements Comparable<BiddingResponse> {
    // #渠道
    private SdkSupplier supplier;
    // #竞价结果
    private BiddingLoseType loseType;
    // #渠道适配器
    private BaseSupplierAdapter adapter;
    // #渠道能提供的ecpm
    private int ecpm;
    // #胜利方
    private BiddingResponse winBidding;

    /**
     * All four responses have ecpm 1 and b1 is added last, so compareTo returns 0 for every pair;
     * because Collections.sort is stable, the sorted order stays b2, b3, b4, b1.
     */
    public static void main(String[] args) {
        List<BiddingResponse> arry = new ArrayList<BiddingResponse>();
        BiddingResponse b1 = new BiddingResponse();
        b1.setEcpm(1);
        BiddingResponse b2 = new BiddingResponse();
        b2.setEcpm(1);
        arry.add(b2);
        BiddingResponse b3 = new BiddingResponse();
        b3.setEcpm(1);
        arry.add(b3);
        BiddingResponse b4 = new BiddingResponse();
        b4.setEcpm(1);
        arry.add(b4);
        arry.add(b1);
        System.out.printf(new JSONArray(arry).toString());
        System.out.println();
        Collections.sort(arry);
        System.out.printf(new JSONArray(arry).toString());


    }

    // #输方
    private BiddingResponse lossBidding;
    // #是否竞价成功
    private boolean biddingSuccess;

    public BaseSupplierAdapter getAdapter() {
        return adapter;
    }

    public int getEcpm() {
        return ecpm;
    }

    public BiddingLoseType getLoseType() {
        return loseType;
    }

    public BiddingResponse getLossBidding() {
        return lossBidding;
    }

    public SdkSupplier getSupplier() {
        return supplier;
    }

    public BiddingResponse getWinBidding() {
        return winBidding;
    }

    public boolean isBiddingSuccess() {
        return biddingSuccess;
    }

    public void setAdapter(BaseSupplierAdapter adapter) {
        this.adapter = adapter;
    }

    public void setBiddingSuccess(boolean biddingSuccess) {
        this.biddingSuccess = biddingSuccess;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public void setLoseType(BiddingLoseType loseType) {
        this.loseType = loseType;
    }

    public void setLossBidding(BiddingResponse lossBidding) {
        this.lossBidding = lossBidding;
    }

    public void setSupplier(SdkSupplier supplier) {
        this.supplier = supplier;
    }

    public void setWinBidding(BiddingResponse winBidding) {
        this.winBidding = winBidding;
    }

    /**
     * The supplier must be set, because it is dereferenced without a null check; the channel rule
     * type is turned into a name through RuleTypeEnum.
     */
    public String toWinMessage() {
        return "[tag=" + supplier.getTag() + ", ruleType=" + RuleTypeEnum.getNameByValue(supplier.getChannelRuleType())
                + ", channelSlotId=" + supplier.getAdspotId() + ", price=" + ecpm + "]";
    }

    /**
     * Reverses numeric order so that sorting puts the highest ecpm first; for example, this ecpm 5
     * against another ecpm 8 returns 1, which places this after another. A null argument throws
     * NullPointerException.
     */
    @Override
    public int compareTo(BiddingResponse another) {
        if (this.ecpm < another.getEcpm()) {
            return 1;
        } else if (this.ecpm == another.getEcpm()) {
            return 0;
        } else {
            return -1;
        }

    }
}
