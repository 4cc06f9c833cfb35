/* Stand-in for the JD (JADYun) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.jd.ad.sdk.bl.initsdk;

import com.jd.ad.sdk.dl.baseinfo.JADLocation;

/** Implemented by the app; the stand-in collects nothing, so it never asks. */
public abstract class JADPrivateController {
    public abstract boolean isCanUseLocation();

    public abstract JADLocation getLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract String getImei();

    public abstract String getOaid();

    public abstract boolean isCanUseIP();

    public abstract String getIP();
}
