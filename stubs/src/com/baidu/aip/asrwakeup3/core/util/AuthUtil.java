/* Stand-in for the Baidu speech recognition and wake-up SDK with its demo core module, and the microphone: not available here. Called members only. */
package com.baidu.aip.asrwakeup3.core.util;

import java.util.HashMap;
import java.util.Map;

/** The speech service's credentials, as the demo keeps them. */
public class AuthUtil {
    public static String getAppId() {
        return "YOUR_SPEECH_APP_ID";
    }

    public static String getAk() {
        return "YOUR_SPEECH_API_KEY";
    }

    public static String getSk() {
        return "YOUR_SPEECH_SECRET_KEY";
    }

    public static Map<String, Object> getParam() {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", getAppId());
        params.put("key", getAk());
        params.put("secret", getSk());
        return params;
    }
}
