/*
 * Captures one ad impression from a supplier's configuration and renders it as a comma-separated
 * record, using the same 7003 report prefix as ReportClickVo. An instance initializer sets
 * defaults first. fromSupplier then copies the supplier identifiers and stamps the creation time.
 * The caller fills duration, price, material, second price, second channel and batchNo before
 * calling toDataStr. The record includes two empty columns so that the later fields keep fixed
 * positions.
 */
package com.em.ads.model.vo;

import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.request.SignedUrlBuilder;

/**
 * 展示事件上报数据
 */
public class ReportShowVo {
    /**
     * 批次号
     */
    private String batchNo;
    /**
     * 平台渠道值
     */
    private Integer channel;
    /**
     * 点击标记
     */
    private Integer clicked;
    /**
     * 关闭类型
     */
    private Integer closeType;

    /**
     * 数据生成时间
     */
    private Long createTime;

    /**
     * 时长
     */
    private Integer duration;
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
     * 物料下载地址
     */
    private String materialUrl;
    /**
     * 报价
     */
    private Integer price;
    /**
     * sdk媒体
     */
    private String sdkAppId;
    /**
     * sdk广告位
     */
    private String sdkSlotId;
    /**
     * 胜出二报价
     */
    private Integer secondPrice;
    /**
     * 第二胜出渠道
     */
    private Integer secondChannel;

    {
        // Runs on every construction, so these fields print in toDataStr as 0 or an empty string
        // instead of null. duration and batchNo get no default and print as null until set.
        clicked = 0;
        price = 0;
        secondPrice = 0;
        secondChannel = 0;
        materialUrl = "";
    }

    /**
     * 根据供应商配置对象生成统计数据对象
     *
     * @param sdkSupplier 供应商配置对象
     * @return 数据对象
     */
    public static ReportShowVo fromSupplier(final SdkSupplier sdkSupplier) {
        ReportShowVo reportShowVo = new ReportShowVo();
        // A null supplier leaves the identifiers null, and toDataStr then throws
        // NullPointerException at emSlotId.intValue().
        if (sdkSupplier != null) {
            // emAppId comes from GlobalConst.appid, while the supplier's own app id goes to
            // sdkAppId.
            reportShowVo.setEmAppId(GlobalConst.appid);
            reportShowVo.setEmSlotId(sdkSupplier.getEmSlotId());
            reportShowVo.setSdkAppId(sdkSupplier.getAppId());
            reportShowVo.setSdkSlotId(sdkSupplier.getAdspotId());
            reportShowVo.setEmAdType(sdkSupplier.getEmAdType());
            reportShowVo.setChannel(sdkSupplier.getChannel());
            // clicked is set to the same 0 as the initializer. createTime is epoch milliseconds at
            // the moment this method runs.
            reportShowVo.setClicked(0);
            reportShowVo.setCreateTime(System.currentTimeMillis());
        }
        return reportShowVo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public Integer getChannel() {
        return channel;
    }

    public Integer getClicked() {
        return clicked;
    }

    public Integer getCloseType() {
        return closeType;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Integer getDuration() {
        return duration;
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

    public String getMaterialUrl() {
        return materialUrl;
    }

    public Integer getPrice() {
        return price;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public String getSdkSlotId() {
        return sdkSlotId;
    }

    public Integer getSecondChannel() {
        return secondChannel;
    }

    public Integer getSecondPrice() {
        return secondPrice;
    }

    public void setBatchNo(final String batchNo) {
        this.batchNo = batchNo;
    }

    public void setChannel(final Integer channel) {
        this.channel = channel;
    }

    public void setClicked(final Integer clicked) {
        this.clicked = clicked;
    }

    public void setCloseType(final Integer closeType) {
        this.closeType = closeType;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * The caller sets this after fromSupplier. If it is left null, the duration column prints as
     * null.
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setEmAdType(Integer emAdType) {
        this.emAdType = emAdType;
    }

    public void setEmAppId(final String emAppId) {
        this.emAppId = emAppId;
    }

    public void setEmSlotId(final Integer emSlotId) {
        this.emSlotId = emSlotId;
    }

    /**
     * Passing null replaces the initializer's empty string, and the material column then prints as
     * null.
     */
    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setSdkAppId(final String sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public void setSdkSlotId(final String sdkSlotId) {
        this.sdkSlotId = sdkSlotId;
    }

    public void setSecondChannel(Integer secondChannel) {
        this.secondChannel = secondChannel;
    }

    public void setSecondPrice(Integer secondPrice) {
        this.secondPrice = secondPrice;
    }

    /**
     * 生成数据拼接的字符串
     *
     * @return 拼接的字符串
     */
    public String toDataStr() {
        // After the prefix come fourteen comma-led columns, with the eighth and tenth left empty,
        // right after duration and right after price. For example, with duration 15, price 0, the
        // other defaults and batchNo unset, the tail from duration onward reads
        // "15,,0,,,0,0,null". The empty materialUrl default adds a third blank column there.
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
                duration +
                "," +
                "," + // 空字段
                price +
                "," +
                "," + // 空字段
                materialUrl +
                "," +
                secondPrice +
                "," +
                secondChannel +
                "," +
                batchNo;
    }

}
