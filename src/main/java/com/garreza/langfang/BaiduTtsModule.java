/*
 * Wraps the speech synthesizer singleton as a React Native text-to-speech module. initTTs checks
 * the offline model files only when the mode is not online-only, sets credentials and default
 * voice parameters, logs a configuration check report, then initialises the engine in ttsMode.
 * speak overrides the four voice parameters on each call from an options map and starts synthesis,
 * and stopspeak halts it. Nonzero SDK status codes are logged through checkResult and never
 * thrown.
 */
package com.garreza.langfang;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.garreza.langfang.listener.MessageListener;
import com.garreza.langfang.util.AutoCheck;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * TAG is used only for logging; getName gives JS a different module name.
 */
public class BaiduTtsModule extends ReactContextBaseJavaModule {
    private static final String TAG = "NonBlockSyntherizer";

    public ReactApplicationContext nowReactContext;

    /**
     * The two model files below are looked up here, but only when ttsMode is not ONLINE.
     */
    private static final String TEMP_DIR = "/sdcard/baiduTTS";

    private static final String TEXT_FILENAME = TEMP_DIR + "/"
            + "bd_etts_common_text_txt_all_mand_eng_middle_big_v4.1.0_20220720.dat";
    private static final String MODEL_FILENAME = TEMP_DIR + "/"
            + "bd_etts_common_speech_duxiaoyu_mand_eng_high_am-style24k_v4.6.0_20210721_20220822104311.dat";

    protected Handler mainHandler;

    protected SpeechSynthesizer mSpeechSynthesizer;


    // ================== 在线合成授权信息 ==========================
    protected String appKey;
    protected String secretKey;
    protected String sn;

    /**
     * Decides both the offline file check and the mode passed to initTts and InitConfig.
     */
    private TtsMode ttsMode = TtsMode.ONLINE;

    // 纯在线合成的开关，只使用在线合成功能
    private boolean isOnlineSDK = TtsMode.ONLINE.equals(ttsMode);

    public BaiduTtsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        nowReactContext = reactContext;
    }

    /**
     * Returns false at the first file that cannot be read, which covers missing files too, and
     * logs that file's absolute path.
     */
    private boolean checkOfflineResources() {

        String[] filenames = {TEXT_FILENAME, MODEL_FILENAME};
        for (String path : filenames) {
            File f = new File(path);
            if (!f.canRead()) {
                print("[ERROR] 文件不存在或者不可读取，请从demo的assets目录复制同名文件到："
                        + f.getAbsolutePath());
                print("[ERROR] 初始化失败！！！");
                return false;
            }
        }
        return true;
    }

    /**
     * Zero means success; any other code is only logged with the method name, and the caller
     * carries on.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            print("error code :" + result + " method:" + method);
        }
    }

    @ReactMethod
    private void initTTs() {
        LoggerProxy.printable(true); // 日志打印在logcat中
        if (!isOnlineSDK) {
            boolean isSuccess = checkOfflineResources();
            if (!isSuccess) {
                return;
            } else {
                print("离线资源存在并且可读, 目录：" + TEMP_DIR);
            }
        }


        MessageListener listener = new MessageListener();
        // The synthesizer is a shared singleton, so the parameters set below apply to every user
        // of that instance.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();

        mSpeechSynthesizer.setContext(nowReactContext);

        mSpeechSynthesizer.setSpeechSynthesizerListener(listener);

        // 3. 设置appId，appKey.secretKey
        int result = mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        checkResult(result, "setAppId");
        result = mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        checkResult(result, "setApiKey");

        // 5. 以下setParam 参数选填。不填写则默认值生效
        if (!isOnlineSDK) {
            // 离线合成需设置混合模式
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,
                    SpeechSynthesizer.MIX_MODE_DEFAULT);
        }

        // 设置在线发声音人
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9"); // 设置合成的音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5"); // 设置合成的语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5"); // 设置合成的语调


        // The sn parameter is set only when a value is present; with sn null the SDK default
        // applies.
        if (sn != null) {
            mSpeechSynthesizer.setParam(com.garreza.langfang.util.OfflineResource.PARAM_SN_NAME, sn);
        }

        // Stays empty in online mode, so InitConfig receives no model file paths.
        Map<String, String> offlineParams = new HashMap<>();
        if (!isOnlineSDK) {
            offlineParams.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
            offlineParams.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MODEL_FILENAME);
        }


        com.garreza.langfang.control.InitConfig params = new com.garreza.langfang.control.InitConfig("YOUR_APP_ID",
                "YOUR_API_KEY", "YOUR_SECRET_KEY", ttsMode, offlineParams, listener);

        // The report arrives through this handler under message code 100, and initTts below runs
        // without waiting for it.
        AutoCheck.getInstance(nowReactContext.getApplicationContext()).check(params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainDebugMessage();
                        Log.w("AutoCheckMessage", message);
                    }
                }
            }

        });
        // Uses the same ttsMode that chose the checks above, so the mode and the resources checked
        // stay in step.
        int initResult = mSpeechSynthesizer.initTts(ttsMode);

        checkResult(initResult, "initTts");

    }

    private void print(String message) {
        Log.i(TAG, message);
    }


    @Override
    public String getName() {
        // Module的名称
        return "BaiduTtsModule";
    }

    /**
     * All four parameters are reset on every call, so an omitted key falls back to its default
     * rather than the previous call's value; for example {speakspeed:"8"} gives speaker "0",
     * volume "5", speed "8" and pitch "5". Values are read with getString, so they must be
     * strings.
     */
    @ReactMethod
    private void speak(String msg, ReadableMap speakOption) {
        if (null == mSpeechSynthesizer) {
            print("[ERROR], 初始化失败");
            return;
        }
        // These defaults match initTTs except volume, which is "5" here and "9" there.
        String v = "0";
        if (speakOption.hasKey("speakvoice")) {
            v = speakOption.getString("speakvoice");
        }
        String size = "5";
        if (speakOption.hasKey("speaksize")) {
            size = speakOption.getString("speaksize");
        }
        String speed = "5";
        if (speakOption.hasKey("speakspeed")) {
            speed = speakOption.getString("speakspeed");
        }
        String intonation = "5";
        if (speakOption.hasKey("speakintonation")) {
            intonation = speakOption.getString("speakintonation");
        }
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, v);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, size);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, intonation);

        // Speaks with the parameters just set; a nonzero result is logged after the status line.
        int result = this.mSpeechSynthesizer.speak(msg);
        print("合成并播放 按钮已经点击");
        checkResult(result, "speak");
    }

    @ReactMethod
    private void stopspeak(){
        print("停止合成引擎 按钮已经点击");
        // Stops synthesis and playback and logs any nonzero return code.
        int result = this.mSpeechSynthesizer.stop();
        checkResult(result, "stop");
    }

}
