package com.em.ads.core.reward;

import java.util.Map;

/**
 * What a network tells of a reward, for a check on the app's server.
 */
public class EmRewardServerCallBackInf {
    public boolean bdRewardVerify;
    public Map<String, Object> ylhRewardMap;
}
