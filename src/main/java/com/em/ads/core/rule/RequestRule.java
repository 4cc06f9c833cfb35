/*
 * Base type for an ad request strategy. Subclasses run the request, take the adapter success and
 * failure callbacks, and report the winning and second prices. The base holds the adspot, the
 * report key and the supplier currently being served.
 */
package com.em.ads.core.rule;

import com.em.ads.core.BaseAdspot;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.report.RequestReport;
import com.em.ads.utils.EmLog;

public abstract class RequestRule {

    private static final String TAG = "RequestRule";

    protected final BaseAdspot baseAdspot;
    protected final String reportKey;
    /**
     * Assigned by subclasses and read through the getters below.
     */
    protected SdkSupplier currentSdkSupplier;

    public RequestRule(BaseAdspot baseAdspot, String reportKey) {
        this.baseAdspot = baseAdspot;
        this.reportKey = reportKey;
    }

    public abstract void doRequest();

    public abstract void adapterDidSucceed(SdkSupplier sdkSupplier);

    public abstract void adapterDidFailed(SdkSupplier sdkSupplier);

    public abstract int getPrice();

    public abstract int getSecondChannel();

    public abstract int getSecondPrice();

    public void destroy() {
        EmLog.d(TAG + " destroy");
    }

    public SdkSupplier getCurrentSdkSupplier() {
        return currentSdkSupplier;
    }

    public String getCurrentSdkSupplierTag() {
        SdkSupplier currentSdkSupplier = this.currentSdkSupplier;
        // The supplier is read into a local once, so the null check and the tag read use the same
        // reference. It yields an empty tag when there is none.
        return currentSdkSupplier == null ? "" : currentSdkSupplier.tag;
    }

    protected boolean tryReport() {
        // Submits the report found under reportKey and returns false once that report no longer
        // exists.
        RequestReport report = RequestReport.getReport(reportKey);
        if (report != null) {
            return report.submit();
        }
        return false;
    }
}
