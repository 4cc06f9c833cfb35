/*
 * Static entry points that wrap each report kind (startup, request, show, click) in a Runnable.
 * Each Runnable is handed to the executor from ThreadUtils.getCachePool instead of being run
 * inline. Request, show and click inputs that are null are logged and dropped.
 */
package com.em.ads.report;

import com.em.ads.model.vo.ReportClickVo;
import com.em.ads.model.vo.ReportShowVo;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.ThreadUtils;

/**
 * 上报数据网络请求工具类
 *
 */
public class ReportNetUtil {
    private static final String reportTag = "ReportNetUtil";

    /**
     * 启动（start）数据上传
     */
    public static void reportStartUp(final boolean isSuccess, final String error) {
        // error may be null; StartUpReportTask then sends an empty failure reason.
        ThreadUtils.getCachePool().execute(new StartUpReportTask(isSuccess, error
        ));
    }

    /**
     * 请求（request）数据上传
     */
    public static void reportRequest(RequestReport requestReport) {
        if (requestReport == null) {
            EmLog.e(reportTag, "#adRequested：requestReport is null");
            return;
        }
        // RequestReport.submit passes the result of removing its key from the registry, so a key
        // that is already gone arrives here as null and is caught by the check above.
        ThreadUtils.getCachePool().execute(requestReport);
    }

    /**
     * 展示（show）数据上传
     */
    public static void reportShow(ReportShowVo reportShowVo) {
        if (reportShowVo == null) {
            EmLog.e(reportTag, "#adShowResult：reportShowVo is null");
            return;
        }
        ThreadUtils.getCachePool().execute(new ShowResultReportTask(reportShowVo));
    }

    /**
     * 点击（click）数据上传
     */
    public static void reportClick(ReportClickVo reportClickVo) {
        if (reportClickVo == null) {
            EmLog.e(reportTag, "#adClicked：reportClickVo is null");
            return;
        }
        ThreadUtils.getCachePool().execute(new ClickReportTask(reportClickVo));
    }
}
