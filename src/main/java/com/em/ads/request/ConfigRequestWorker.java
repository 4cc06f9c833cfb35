package com.em.ads.request;

import com.em.ads.callback.ResponseCallback;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.model.vo.AdsConfigVo;
import com.em.ads.model.vo.MagnitudeRateVo;
import com.em.ads.model.vo.OvertimeVo;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.PreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the app's ad config from the EM ad service and applies it. As a Runnable it refreshes
 * the config of the app set by EmAds.init.
 */
public class ConfigRequestWorker implements Runnable {
    private static final String TAG = "ConfigRequestWorker";

    @Override
    public void run() {
        fetchConfig(GlobalConst.appid, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                EmLog.i(TAG, "#run：config refreshed=" + applyConfig(body));
            }

            @Override
            public void onFailure(Exception e) {
                EmLog.e(TAG, "#run：config refresh failed", e);
            }
        });
    }

    public static void fetchConfig(String emAppId, ResponseCallback callback) {
        long timestamp = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", emAppId);
        params.put("uniqueId", GlobalConst.uniqueId);
        params.put("timestamp", timestamp);
        params.put("sign", SignedUrlBuilder.sign(emAppId, GlobalConst.uniqueId + "," + timestamp));
        OkHttpUtil.postJson(ApiUrls.configUrl, params, callback);
    }

    /**
     * Parses the config, makes it the one in force and stores it under the app id; false, with
     * nothing changed, when it is not a config.
     */
    public static boolean applyConfig(String json) {
        AdsConfigVo vo;
        try {
            vo = new Gson().fromJson(json, AdsConfigVo.class);
        } catch (JsonParseException e) {
            EmLog.e(TAG, "#applyConfig：bad config", e);
            return false;
        }
        if (vo == null || vo.getSlots() == null) {
            return false;
        }
        Map<Integer, OvertimeVo> overtimes = new HashMap<>();
        if (vo.getOvertimes() != null) {
            for (OvertimeVo overtime : vo.getOvertimes()) {
                overtimes.put(overtime.getSlotId(), overtime);
            }
        }
        Map<String, MagnitudeRateVo> rates = new HashMap<>();
        if (vo.getMagnitudeRates() != null) {
            for (MagnitudeRateVo rate : vo.getMagnitudeRates()) {
                rates.put(buildRateKey(rate.getChannel(), rate.getSlotId()), rate);
            }
        }
        GlobalConst.overtimeMap = overtimes;
        GlobalConst.magnitudeRateMap = rates;
        GlobalConst.isClose = vo.getDisable() != null && vo.getDisable() == 1;
        GlobalConst.adsConfigVo = vo;
        PreferencesUtil.get().putObject(GlobalConst.appid, json);
        return true;
    }

    /**
     * The key of a channel's rate for one slot, or for all its slots when slotId is null.
     */
    public static String buildRateKey(Integer channel, Integer slotId) {
        return channel + "#" + (slotId == null ? "" : slotId);
    }
}
