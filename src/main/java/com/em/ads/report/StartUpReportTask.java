/*
 * Builds and uploads one startup record describing the device, the app and whether SDK
 * initialization succeeded. run reads screen size and language from GlobalConst.app when it is
 * set, the network type from CpNetUtil, and device fields from Build and DeviceUtil. It joins them
 * with commas after a signed header for event code 7001 and posts the string under "datastr". The
 * result is only logged.
 */
package com.em.ads.report;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import com.em.ads.model.consts.GlobalConst;
import com.em.ads.request.ApiUrls;
import com.em.ads.request.OkHttpUtil;
import com.em.ads.request.SignedUrlBuilder;
import com.em.ads.utils.CpNetUtil;
import com.em.ads.utils.DeviceUtil;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.StrUtil;
import com.em.ads.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 初始化上报
 *
 */
public class StartUpReportTask implements Runnable {

    private static final String tag = "StartUpReport";
    /**
     * Sent as 1 for success and 0 otherwise.
     */
    private final boolean success;
    /**
     * May be null, which sends an empty reason; commas are replaced so the text stays one field.
     */
    private final String errMsg;

    public StartUpReportTask(boolean success, String errMsg) {
        this.success = success;
        this.errMsg = errMsg;
    }

    @Override
    public void run() {
        try {
            // Used when GlobalConst.app is null: a 0 x 0 screen and the language "zh".
            int widthPixels = 0;
            int heightPixels = 0;
            String language = "zh";
            if (GlobalConst.app != null) {
                Application application = GlobalConst.app;
                DisplayMetrics dm = application.getResources().getDisplayMetrics();
                widthPixels = dm.widthPixels;
                heightPixels = dm.heightPixels;
                // The locale's language code, for example "en" for an English locale.
                language = application.getResources().getConfiguration().locale.getLanguage();
            }

            // May be null, in which case -1 is sent as the network value.
            CpNetUtil.CpNetEnum netType = CpNetUtil.getInstance().getNetType(GlobalConst.app);
            StringBuilder builder = new StringBuilder();
            // The signed header comes first, then appid and a constant 1. Brand and model follow
            // joined by a space, with commas turned into "_" so a brand like "A,B" becomes "A_B"
            // and does not split the field. Four empty fields keep the language, time zone, status
            // and reason at fixed positions. The string always ends with a comma, so a successful
            // start ends with ",1,,".
            builder.append(SignedUrlBuilder.buildReportParams(7001, -1))
                    .append(",")
                    .append(GlobalConst.appid) //appid
                    .append(",")
                    .append(1)
                    .append(",")
                    .append(StrUtil.replace(Build.BRAND, ",", "_")) //设备品牌 型号
                    .append(" ")
                    .append(StrUtil.replace(Build.MODEL, ",", "_"))
                    .append(",")
                    .append(Build.VERSION.SDK_INT) //os
                    .append(",")
                    .append(DeviceUtil.getAppVersionName()) //app v
                    .append(",")
                    .append("v2.28") // em sdk version
                    .append(",")
                    .append(netType != null ? netType.getValue() : -1)  //network
                    .append(",")
                    .append(heightPixels) //screen height
                    .append(",")
                    .append(widthPixels) //screen width
                    .append(",")
                    .append(DeviceUtil.getAndroidId()) //device id
                    .append(",")
                    .append("")
                    .append(",")
                    .append("")
                    .append(",")
                    .append("")
                    .append(",")
                    .append("")
                    .append(",")
                    .append(language) // 当前语言
                    .append(",")
                    .append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)) //时区
                    .append(",")
                    .append(success ? 1 : 0) //初始化状态
                    .append(",")
                    .append(errMsg != null ? StrUtil.replace(errMsg, ",", "_") : "")   //初始化失败原因（初始化成功时为空）
                    .append(",");

            Map<String, Object> bodyParams = new HashMap<>();
            bodyParams.put("datastr", builder.toString());
            OkHttpUtil.postJson(ApiUrls.appStartUrl, bodyParams, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    EmLog.e(tag, "SDK启动（start）数据上传失败", e);
                }

                @Override
                public void onSuccess(String res) {
                    EmLog.d(tag, "SDK启动（start）数据上传成功");
                }
            });
        } catch (Exception e) {
            // Failures such as a missing locale or resources are logged, and no record is posted.
            EmLog.e(tag, "#run：Exception", e);
        }
    }
}
