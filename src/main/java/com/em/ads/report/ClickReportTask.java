/*
 * Uploads one ad click record. run puts the record's serialized string under the "datastr" key,
 * posts it as JSON to the click endpoint, and only logs the outcome.
 */
package com.em.ads.report;

import com.em.ads.model.vo.ReportClickVo;
import com.em.ads.request.ApiUrls;
import com.em.ads.request.OkHttpUtil;
import com.em.ads.utils.EmLog;
import com.em.ads.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告点击数据上报
 *
 */
public class ClickReportTask implements Runnable {

    private static final String clickTag = "ClickReport";
    /**
     * Serialized inside run rather than in the constructor, so the record's state when the task
     * executes is what gets sent.
     */
    private final ReportClickVo clickVo;

    public ClickReportTask(ReportClickVo reportClickVo) {
        this.clickVo = reportClickVo;
    }

    @Override
    public void run() {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            bodyParams.put("datastr", clickVo.toDataStr());

            OkHttpUtil.postJson(ApiUrls.adClickUrl, bodyParams, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    EmLog.d(clickTag, "点击（click）数据上传失败");
                }

                @Override
                public void onSuccess(String res) {
                    EmLog.d(clickTag, "点击（click）数据上传成功");
                }
            });
        } catch (Exception e) {
            // Any exception while building or posting, such as a null record, is logged here, and
            // nothing is sent.
            EmLog.e(clickTag, "#run：Exception", e);
        }
    }
}
