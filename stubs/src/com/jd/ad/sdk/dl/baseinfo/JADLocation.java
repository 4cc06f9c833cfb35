/* Stand-in for the JD (JADYun) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.jd.ad.sdk.dl.baseinfo;

/** A location given by the app's privacy controller; the stand-in never asks for it. */
public class JADLocation {

    public JADLocation(double lat, double lon, double radius) {
    }
}
