/*
 * Captures one ad click from a supplier's configuration and renders it as a comma-separated
 * record. fromSupplier copies the slot, app, ad-type and channel identifiers and stamps the
 * current time. The caller then sets batchNo and calls toDataStr. toDataStr prefixes the record
 * with SignedUrlBuilder's report parameters, built from 7003 and the slot id.
 */
package com.em.ads.model.vo;

import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.request.SignedUrlBuilder;

/**
 * 点击事件上报数据
 */
public class ReportClickVo {
    /**
     * 批次号
     */
    private String batchNo;
    /**
     * 平台渠道值
     */
    private Integer channel;
    /**
     * 点击时间,时间戳
     */
    private Long clickTime;
    /**
     * 平台广告类型
     */
    private Integer emAdType;
    /**
     * 平台媒体id
     */
    private String emAppId;
    /**
     * 平台广告位
     */
    private Integer emSlotId;
    /**
     * sdk媒体
     */
    private String sdkAppId;
    /**
     * sdk广告位
     */
    private String sdkSlotId;

    /**
     * 根据供应商配置对象生成统计数据对象
     *
     * @param sdkSupplier 供应商配置对象
     * @return 数据对象
     */
    public static ReportClickVo fromSupplier(final SdkSupplier sdkSupplier) {
        ReportClickVo ReportClickVo = new ReportClickVo();
        // A null supplier yields an object with every field null. toDataStr then throws
        // NullPointerException at emSlotId.intValue(), so it needs a non-null emSlotId.
        if (sdkSupplier != null) {
            // emAppId comes from GlobalConst.appid, not from the supplier; the supplier's own app
            // id becomes sdkAppId.
            ReportClickVo.setEmAppId(GlobalConst.appid);
            ReportClickVo.setEmSlotId(sdkSupplier.getEmSlotId());
            ReportClickVo.setSdkAppId(sdkSupplier.getAppId());
            ReportClickVo.setSdkSlotId(sdkSupplier.getAdspotId());
            ReportClickVo.setEmAdType(sdkSupplier.getEmAdType());
            ReportClickVo.setChannel(sdkSupplier.getChannel());
            // The time is epoch milliseconds at the moment this method runs. batchNo is left null
            // for the caller to set.
            ReportClickVo.setClickTime(System.currentTimeMillis());
        }
        return ReportClickVo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public Integer getChannel() {
        return channel;
    }

    public Long getClickTime() {
        return clickTime;
    }

    public Integer getEmAdType() {
        return emAdType;
    }

    public String getEmAppId() {
        return emAppId;
    }

    public Integer getEmSlotId() {
        return emSlotId;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public String getSdkSlotId() {
        return sdkSlotId;
    }

    public void setBatchNo(final String batchNo) {
        this.batchNo = batchNo;
    }

    public void setChannel(final Integer channel) {
        this.channel = channel;
    }

    public void setClickTime(final Long clickTime) {
        this.clickTime = clickTime;
    }

    public void setEmAdType(final Integer emAdType) {
        this.emAdType = emAdType;
    }

    public void setEmAppId(final String emAppId) {
        this.emAppId = emAppId;
    }

    public void setEmSlotId(final Integer emSlotId) {
        this.emSlotId = emSlotId;
    }

    public void setSdkAppId(final String sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public void setSdkSlotId(final String sdkSlotId) {
        this.sdkSlotId = sdkSlotId;
    }

    /**
     * 生成数据拼接的字符串
     *
     * @return 拼接的字符串
     */
    public String toDataStr() {
        // Fields are identified by position: the prefix comes first, then eight comma-led fields
        // ending in batchNo. A null field prints as the text null, so an unset batchNo ends the
        // record with ",null".
        return SignedUrlBuilder.buildReportParams(7003, emSlotId.intValue()) +
                "," +
                emAppId +
                "," +
                emSlotId +
                "," +
                sdkAppId +
                "," +
                sdkSlotId +
                "," +
                emAdType +
                "," +
                channel +
                "," +
                clickTime +
                "," +
                batchNo;
    }

}
