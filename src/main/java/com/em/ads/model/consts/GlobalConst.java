/*
 * Process-wide settings kept in static volatile fields, so a value written on one thread is seen
 * by reads on other threads without locking.
 */
package com.em.ads.model.consts;

import android.app.Application;

import com.em.ads.model.vo.AdsConfigVo;
import com.em.ads.model.vo.MagnitudeRateVo;
import com.em.ads.model.vo.OvertimeVo;

import java.util.Map;

public final class GlobalConst {

    public static volatile boolean isClose = false;
    public static volatile String uniqueId = "";
    public static volatile String wxAppId = "";
    public static volatile String appid = "";
    public static volatile Application app;
    /**
     * Starts null; volatile covers only the map reference, not later changes to its entries.
     */
    public static volatile Map<String, MagnitudeRateVo> magnitudeRateMap;
    public static volatile Map<Integer, OvertimeVo> overtimeMap;
    public static volatile AdsConfigVo adsConfigVo;
    public static volatile boolean personalSwitch;
}
