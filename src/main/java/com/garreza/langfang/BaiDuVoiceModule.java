/*
 * Exposes speech recognition and wake-word detection to React Native JavaScript, sending results
 * back as device events. initVoice builds the recognizer with a listener that turns recognizer
 * events into "VoiceMessage" events. initWakeup builds the wake engine with a listener that emits
 * "WakeUpMessage" once a wake succeeds. The engine fields are only assigned by those init methods,
 * so JS must call initVoice before StartGetVoice or releaseEngine, and initWakeup before
 * StartListening, StopListening or releaseWakeUp. Every result reaches JS through sendEventToJs.
 */
package com.garreza.langfang;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.baidu.aip.asrwakeup3.core.mini.AutoCheck;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.aip.asrwakeup3.core.util.AuthUtil;
import com.baidu.aip.asrwakeup3.core.wakeup.MyWakeup;
import com.baidu.aip.asrwakeup3.core.wakeup.listener.RecogWakeupListener;
import com.baidu.speech.EventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one recognizer and one wake engine; each init method releases the engine it replaces, so
 * repeated inits never leave two engines alive at once.
 */
public class BaiDuVoiceModule extends ReactContextBaseJavaModule {
    private static final String TAG = "BaiDuVoiceModule";
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 123;
    /**
     * Stays null until initWakeup runs.
     */
    protected MyWakeup myWakeup;
    protected Handler handler;
    /**
     * Stays null until initVoice runs; cancelVoice is the only caller that checks for null.
     */
    protected MyRecognizer myRecognizer;
    private ReactApplicationContext mContext;
    private int status = 2;
    private EventListener mwakeupListener;
    private EventListener wpListener;
    // 是否打开离线功能
    protected boolean enableOffline=false;


    /**
     * Collects the permissions from the four below that checkSelfPermission reports as not
     * granted; if only RECORD_AUDIO is missing, the list holds just that entry.
     */
    private void initPermission() {
        String permissions[] = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        ArrayList<String> toApplyList = new ArrayList<>();
        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(mContext, perm)) {
                toApplyList.add(perm);
            }
        }
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
        }
    }

    public BaiDuVoiceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void StartGetVoice(Callback callback) {
        // Credentials come from AuthUtil, and only the key set is logged, so the credential values
        // themselves never reach logcat.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", AuthUtil.getAppId());
        params.put("key", AuthUtil.getAk());
        params.put("secret", AuthUtil.getSk());
        Log.i(TAG, "设置的start输入参数：" + params.keySet());


        // When the message code is 100, obj carries the AutoCheck instance, and its error text is
        // read while holding that instance's lock.
        Handler hand = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainErrorMessage();
                        Log.w("AutoCheckMessage", message);
                    }
                }
            }
        };
        // The check reports through hand rather than returning a result, and nothing here waits
        // for it, so recognition starts right away with the same params.
        new AutoCheck(mContext.getApplicationContext(), hand, enableOffline).checkAsr(params);


        myRecognizer.start(params);
    }

    @ReactMethod
    public void StartListening() {
        Map<String, Object> params = AuthUtil.getParam();
        params.put("kws-file", "assets:///WakeUp.bin");
        myWakeup.start(params);
    }

    @ReactMethod
    public void StopListening() {
        myWakeup.stop();
    }

    /**
     * The null check makes this a no-op when initVoice has not run yet.
     */
    @ReactMethod
    public void cancelVoice() {
        if (myRecognizer != null) {
            myRecognizer.cancel();
        }
    }

    @ReactMethod
    public void initVoice() {
        // Gives subclasses the message first through handleMsg, then logs obj's text and forwards
        // it to JS as a VoiceMessage event; obj must be non-null for toString.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
                Log.e("VoiceMessage", msg.obj.toString());
                sendEventToJs("VoiceMessage", msg.obj.toString());
            }

        };
        MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);

        // Only two recognizer event names matter here; every other event is just logged.
        wpListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                Log.d(TAG, String.format("语音event: name=%s, params=%s", name, params));

                if (name.equals("asr.partial")) {  //实时返回结果
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(params);
                        // Partial events are ignored until result_type is final_result; for
                        // example
                        // {"result_type":"final_result","results_recognition":["hello","hallo"]}
                        // sends "hello", the first candidate.
                        if (jsonObject.getString("result_type").equals("final_result")) { //获取最佳结果
                            JSONArray result = jsonObject.getJSONArray("results_recognition");
                            String[] res = new String[result.length()];
                            for (int i = 0; i < result.length(); i++) {
                                res[i] = result.getString(i);
                            }
                            Log.e("@@@@@@@@@@@@@@", res[0]);
                            sendEventToJs("VoiceMessage", res[0]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (name.equals("asr.finish")) {
                    Log.e("@@@@@@@@@@@@@@", "finish");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(params);

                        JSONObject json = jsonObject.getJSONObject("origin_result");
                        // The error is read as a double, so a stored 7 compares equal to 7.0 and
                        // JS receives "exit"; any other value sends nothing, and a missing key
                        // falls into the catch below.
                        if (json.getDouble("error") == 7) {
                            sendEventToJs("VoiceMessage", "exit");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Releasing first means calling initVoice again does not leave the earlier recognizer
        // unreleased.
        if (myRecognizer != null) {
            myRecognizer.release();
        }
        myRecognizer = new MyRecognizer(mContext, wpListener);

    }

    @ReactMethod
    public void initWakeup() {
        // On wp.data an errorCode of 0 tells JS "WakeUped"; nonzero codes and the wp.exit event
        // produce no JS event.
        mwakeupListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {

                Log.d(TAG, String.format("event: name=%s, params=%s", name, params));
                if (name.equals("wp.data")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(params);
                        // This local shadows the status field, so the field is never changed here.
                        int status = jsonObject.getInt("errorCode");
                        if (status == 0) {
                            // 成功唤醒
                            Log.e("@@@@@@@@@@@@@@", "唤醒成功");
                            sendEventToJs("WakeUpMessage", "WakeUped");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("wp.exit".equals(name)) {
                    // 唤醒引擎结束
                }
            }
        };
        RecogWakeupListener wkListener = new RecogWakeupListener(handler);
        // The old engine is released and cleared before the new one is created, so only one wake
        // engine exists at a time.
        if (myWakeup != null) {
            myWakeup.release();
            myWakeup = null;
        }
        myWakeup = new MyWakeup(mContext, mwakeupListener);

    }

    /**
     * Stops the recognizer but keeps the object in the field, so StartGetVoice can run again
     * without another initVoice.
     */
    @ReactMethod
    public void releaseEngine() {
        this.myRecognizer.stop();
    }

    @ReactMethod
    public void releaseWakeUp() {
        this.myWakeup.stop();

    }


    /**
     * JS listeners subscribe by the type string, here "VoiceMessage" or "WakeUpMessage", and
     * receive the payload as the event data.
     */
    public void sendEventToJs(String type, Object payload) {
        this.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(type, payload);
    }

    /**
     * JS finds this module under the name "BaiDuVoiceModule".
     */
    @Override
    public String getName() {
        return TAG;
    }

    // 供子类处理识别消息
    protected void handleMsg(Message msg) {
    }

}
