/*
 * Implements each SpeechSynthesizerListener callback by writing one logcat line with the utterance
 * id. Synthesis start, data progress and finish, and playback start, progress and finish, log at
 * info level; errors log at error level with the SpeechError description and code.
 */
package com.garreza.langfang.listener;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * Logs the synthesizer's callbacks; no result of them goes to JS.
 */
public class MessageListener implements SpeechSynthesizerListener {
    private static final String TAG = "MessageListener";

    @Override
    public void onSynthesizeStart(String utteranceId) {
        Log.i(TAG, "准备开始合成,序列号:" + utteranceId);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
        // The audio bytes and engine type are ignored; only the progress and the id are logged.
        Log.i(TAG, "合成进度回调, progress：" + progress + ";序列号:" + utteranceId);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        Log.i(TAG, "合成结束回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        Log.i(TAG, "播放开始回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        Log.i(TAG, "播放进度回调, progress：" + progress + ";序列号:" + utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        Log.i(TAG, "播放结束回调, 序列号:" + utteranceId);
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        // Error level keeps these lines visible where info lines are filtered out.
        Log.e(TAG, "错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + utteranceId);
    }
}
