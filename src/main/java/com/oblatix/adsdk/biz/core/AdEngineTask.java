package com.oblatix.adsdk.biz.core;

import org.json.JSONArray;

/**
 * Stores its arguments so OblatixAdEngine.requestAdWithLocalTokens can run later. jsonArray is held
 * by reference, so later changes to it are visible when run() executes.
 */
public final class AdEngineTask implements Runnable {
    public final int count;
    public final OblatixAdEngine engine;
    public final boolean flag;
    public final JSONArray jsonArray;
    public final long timestamp;
    public final int type;

    public AdEngineTask(JSONArray localTokens, OblatixAdEngine engine, long adTimeout, int width, int height, boolean cacheEnable) {
        this.jsonArray = localTokens;
        this.engine = engine;
        this.timestamp = adTimeout;
        this.type = width;
        this.count = height;
        this.flag = cacheEnable;
    }

    @Override
    public final void run() {
        OblatixAdEngine.requestAdWithLocalTokens(this.jsonArray, this.engine, this.timestamp, this.type, this.count, this.flag);
    }
}
