/*
 * Uploads one ad show (exposure) record. run puts the record's serialized string under "datastr",
 * posts it as JSON to the report endpoint, and only logs success or failure.
 */
package com.em.ads.report;

import com.em.ads.model.vo.ReportShowVo;
import com.em.ads.request.ApiUrls;
import com.em.ads.request.OkHttpUtil;
import com.em.ads.utils.EmLog;
import com.em.ads.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告展示数据请求上报
 *
 */
public class ShowResultReportTask implements Runnable {

    /**
     * Serialized only when run executes, so a null record surfaces there as an exception rather
     * than in the constructor.
     */
    private final ReportShowVo reportShowVo;

    private static final String tag = "ShowResultReport";

    public ShowResultReportTask(ReportShowVo reportShowVo) {
        this.reportShowVo = reportShowVo;
    }

    @Override
    public void run() {
        try {
            Map<String, Object> bodyParams = new HashMap<>();
            bodyParams.put("datastr", reportShowVo.toDataStr());

            OkHttpUtil.postJson(ApiUrls.adReportUrl, bodyParams, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    EmLog.d(tag, "曝光（trace）数据上传失败");
                }

                @Override
                public void onSuccess(String res) {
                    EmLog.d(tag, "曝光（trace）数据上传成功");
                }
            });
        } catch (Exception e) {
            // Exceptions while building or posting are logged, and nothing is sent for this
            // record.
            EmLog.e(tag, "#run：Exception", e);
        }
    }
}
