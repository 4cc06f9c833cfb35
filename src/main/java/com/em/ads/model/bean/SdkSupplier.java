/*
 * Describes one ad channel configured for a slot: Gson-mapped identifiers, priority, default ecpm,
 * rule types and request timing. The timeout getters read per-slot settings, given in seconds,
 * from GlobalConst.overtimeMap keyed by emSlotId. When no setting applies they fall back to this
 * object's overtime field, and they return milliseconds. requestStart and requestEnd record
 * wall-clock times, which getRequestDuration subtracts. The natural ordering is by ascending
 * priority.
 */
package com.em.ads.model.bean;

import com.em.ads.model.consts.GlobalConst;
import com.em.ads.model.vo.OvertimeVo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SdkSupplier implements Comparable<SdkSupplier>, Serializable {

    public String ruleTag = "";
    // 优先级
    public int priority = 1;
    // 广告状态
    public int adStatus = -1;
    /**
     * Gson fills this field from the JSON key channelSlotCode, so a change to that key means
     * changing the annotation, not the field.
     */
    @SerializedName("channelSlotCode")
    public String adspotId;
    @SerializedName("channelAppCode")
    public String appId;
    public int index = -1;
    public int versionTag = -1;
    // 默认 ecpm
    private Integer ecpm;
    // 渠道标识
    private Integer channel;
    // 分配广告形式
    private Integer emAdType = 0;
    // 广告位 id
    private Integer emSlotId = 0;
    // 默认为2
    private int ruleType = 2;
    // 接口配置的超时，按S计算
    private int overtime;
    // 渠道规则类型
    private int channelRuleType;
    // 标识符
    public String tag = "";
    private String reqId;
    //记录渠道的请求开始时间
    private long requestStart;
    //记录渠道请求结束时间
    private long requestEnd;


    public int getAdStatus() {
        return adStatus;
    }

    public String getAdspotId() {
        return adspotId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 获取竞价超时时间
     *
     * @return Ms
     */
    public int getBiddingOvertime() {
        // A positive configured bidding wait is used on its own, so 3 seconds gives 3000 ms;
        // otherwise the result falls back to getOvertime, which then adds the waterfall setting or
        // uses overtime.
        OvertimeVo overtimeVo = GlobalConst.overtimeMap.get(emSlotId);
        int time = 0;
        if (overtimeVo != null && overtimeVo.getBiddingWaitTime() != null) {
            time = overtimeVo.getBiddingWaitTime();
        }
        if (time > 0) {
            return time * 1000;
        } else {
            return getOvertime();
        }
    }

    public Integer getChannel() {
        return channel;
    }

    public int getChannelRuleType() {
        return channelRuleType;
    }

    public Integer getDefaultEcpm() {
        // A missing default ecpm is reported as 0 instead of null.
        if (ecpm == null) {
            return 0;
        }
        return ecpm;
    }

    public Integer getEmAdType() {
        return emAdType;
    }

    public Integer getEmSlotId() {
        return emSlotId;
    }

    public int getIndex() {
        return index;
    }

    /**
     * # 超时时间，配置的毫秒计算
     */
    public int getOvertime() {
        // Adds the bidding wait and the waterfall timeout from the slot settings, so 2 plus 3
        // seconds gives 5000 ms; a null value counts as 0.
        OvertimeVo overtimeVo = GlobalConst.overtimeMap.get(emSlotId);
        int time = 0;
        if (overtimeVo != null) {
            if (overtimeVo.getBiddingWaitTime() != null) {
                time += overtimeVo.getBiddingWaitTime();
            }
            if (overtimeVo.getWaterfallOverTime() != null) {
                time += overtimeVo.getWaterfallOverTime();
            }
        }
        if (time <= 0) {
            time = overtime;
        }
        // If the settings sum to 0 or less, the slot-level overtime seconds are used instead; if
        // that is also 0, the result is 0 ms.
        return time * 1000;
    }

    public int getPriority() {
        return priority;
    }

    public String getReqId() {
        return reqId;
    }


    /**
     * 获取广告加载耗时
     */
    public long getRequestDuration() {
        // Returns -1 when requestStart was never called, which separates "not measured" from a
        // zero-length request.
        if (requestStart == 0) {
            return -1;
        }

        // If no end was recorded, the current time is stored as the end, so later calls here
        // return the same duration until requestEnd stamps a new one.
        if (requestEnd == 0) {
            requestEnd = System.currentTimeMillis();
        }
        return requestEnd - requestStart;
    }

    public long getRequestStart() {
        return requestStart;
    }

    public String getRuleTag() {
        return ruleTag;
    }

    public int getRuleType() {
        return ruleType;
    }


    public String getTag() {
        return tag;
    }

    public int getVersionTag() {
        return versionTag;
    }

    /**
     * # 超时时间，配置的毫秒计算
     */
    public int getWaterfallOvertime() {
        // Works like getBiddingOvertime but uses the waterfall timeout, so 4 seconds gives 4000
        // ms; it falls back to getOvertime when that value is unset or not positive.
        OvertimeVo overtimeVo = GlobalConst.overtimeMap.get(emSlotId);
        int time = 0;
        if (overtimeVo != null && overtimeVo.getWaterfallOverTime() != null) {
            time = overtimeVo.getWaterfallOverTime();
        }
        if (time > 0) {
            return time * 1000;
        } else {
            return getOvertime();
        }
    }

    /**
     * 请求结束设置
     */
    public void requestEnd() {
        // Records the end time that getRequestDuration subtracts from the start time.
        requestEnd = System.currentTimeMillis();
    }

    /**
     * 请求开始设置
     */
    public void requestStart() {
        requestStart = System.currentTimeMillis();
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public void setAdspotId(String adspotId) {
        this.adspotId = adspotId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public void setChannelRuleType(int channelRuleType) {
        this.channelRuleType = channelRuleType;
    }

    public void setEcpm(Integer eCPM) {
        this.ecpm = eCPM;
    }

    public void setEmAdType(Integer emAdType) {
        this.emAdType = emAdType;
    }

    public void setEmSlotId(Integer emSlotId) {
        this.emSlotId = emSlotId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOvertime(int overtime) {
        this.overtime = overtime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setRuleTag(String tag) {
        this.ruleTag = tag;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVersionTag(int versionTag) {
        this.versionTag = versionTag;
    }

    @Override
    public String toString() {
        return "SdkSupplier{" +
                "tag='" + tag + '\'' +
                ", appId='" + appId + '\'' +
                ",adspotId='" + adspotId + '\'' +
                ", channel=" + channel +
                ", emAdType=" + emAdType +
                ", ruleType=" + ruleType +
                ",emSlotId=" + emSlotId +
                '}';
    }

    @Override
    public int compareTo(SdkSupplier another) {
        // A smaller priority value sorts first; equal priorities compare as 0 whatever the other
        // fields hold.
        if (this.priority < another.priority) {
            return -1;
        } else if (this.priority == another.priority) {
            return 0;
        } else {
            return 1;
        }
    }
}
