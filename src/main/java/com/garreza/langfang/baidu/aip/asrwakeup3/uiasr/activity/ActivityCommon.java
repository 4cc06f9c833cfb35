/*
 * Abstract base activity for speech pages. onCreate sets the InFileStream context, calls the
 * initView hook, creates a Handler that appends each message to outputView, registers that Handler
 * with MyLogger, then requests missing runtime permissions. Subclasses set outputView in initView
 * to see the log.
 */
package com.garreza.langfang.baidu.aip.asrwakeup3.uiasr.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.aip.asrwakeup3.core.inputstream.InFileStream;
import com.baidu.aip.asrwakeup3.core.util.MyLogger;

import java.util.ArrayList;

/**
 * 封装页面通用部分，包括log,权限申请,生命周期
 *
 */
public abstract class ActivityCommon extends AppCompatActivity {

    protected Handler messageHandler;
    // 保存 log的TextView
    protected TextView outputView;
    protected TextView statusText;
    protected Button firstButton;
    /**
     * Counts lines appended since the view was last cleared.
     */
    protected int lineCount = 0;
    protected Button secondButton;

    public ActivityCommon(int textId) {

    }

    public ActivityCommon(int textId, int inputTextId) {

    }

    /**
     * Empty hook, called from onCreate before the log Handler exists.
     */
    protected void initView() {

    }
    /**
     * The thread policy only logs. The VM policy logs and then kills the process on a leaked
     * SQLite or closable object.
     */
    private void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
    }

    private void initPermission() {
        String permissions[] = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // Only permissions not yet granted are collected; nothing is requested when all are
        // granted.
        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.

            }
        }
        // The array is sized to the list so toArray fills it in place. The request uses code 123.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }

    }

    // 处理回调结果。
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only delegates; a denied permission gets no handling here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void appendMessage(Message msg) {
        // 使用代码添加log
        if (outputView != null && msg.obj != null) {
            // On the 101st line the counter resets to 0 and the view is cleared before that line
            // is appended, so the view holds at most 101 lines.
            lineCount++;
            if (lineCount > 100) {  // 滚动,防止生成的log太多手机卡住
                lineCount = 0;
                outputView.setText("");
            }
            // 在 TextView 中追加 log
            outputView.append(msg.obj.toString() + "\n");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView and before the Handler, so both run with the context already in
        // place.
        InFileStream.setContext(this);
        initView();

        // 代码里面动态添加log
        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                appendMessage(msg);
            }
        };
        // Routes MyLogger messages through this Handler into appendMessage.
        MyLogger.setHandler(messageHandler);

        // 动态申请权限
        initPermission();
    }

}
