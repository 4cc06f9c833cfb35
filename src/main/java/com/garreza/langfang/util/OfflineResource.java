package com.garreza.langfang.util;

import com.baidu.tts.client.SpeechSynthesizer;

/**
 * Parameter names of the offline resources.
 */
public class OfflineResource {
    public static final String PARAM_SN_NAME = SpeechSynthesizer.PARAM_AUTH_SN;
}
