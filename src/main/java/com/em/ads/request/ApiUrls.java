package com.em.ads.request;

/**
 * The EM ad service's addresses, all under one base address that the app sets.
 */
public class ApiUrls {
    public static volatile String configUrl;
    public static volatile String appStartUrl;
    public static volatile String adReportUrl;
    public static volatile String adClickUrl;
    public static volatile String adQueryV2Url;

    public static void setBaseUrl(String baseUrl) {
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        configUrl = base + "config";
        appStartUrl = base + "report/start";
        adReportUrl = base + "report/show";
        adClickUrl = base + "report/click";
        adQueryV2Url = base + "report/request";
    }
}
