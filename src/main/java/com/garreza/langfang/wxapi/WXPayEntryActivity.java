/*
 * Receives WeChat Open SDK callbacks: onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls onReq or onResp here. Both resolve the promise held statically
 * by WechatMoudle and then finish the activity. onReq resolves it with a fixed success map, and
 * onResp with the response's errCode and errStr.
 */
package com.garreza.langfang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garreza.langfang.WechatMoudle;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private static final String TAG = "WXEntryActivity";
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WechatMoudle.APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent delivered to this existing
        // instance.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        System.out.printf("111111111111111111111111");
        Log.d(TAG, "BaseReq,  = " + req.openId);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("code", "9000");
        writableMap.putString("data", "签约成功");
        // WechatMoudle.promise must be non-null when WeChat returns here, or this line throws
        // before finish runs.
        WechatMoudle.promise.resolve(writableMap);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.printf("02222222222222222222222222222");
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        WritableMap writableMap = Arguments.createMap();
        // errCode is passed as a number, leaving the JS side to decide success or failure from it
        // and errStr.
        writableMap.putInt("errCode", resp.errCode);
        writableMap.putString("errStr",resp.errStr);
        WechatMoudle.promise.resolve(writableMap);
        finish();
    }

}
