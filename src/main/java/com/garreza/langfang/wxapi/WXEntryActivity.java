/*
 * Receives callbacks from the WeChat Open SDK in a short-lived activity. onCreate and onNewIntent
 * hand the launching intent to IWXAPI.handleIntent, which calls back onReq or onResp on this
 * instance. onReq resolves the promise held statically by WechatMoudle with a fixed success map,
 * while onResp only logs; both then finish the activity.
 */
package com.garreza.langfang.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * 微信回调Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String TAG = "WXEntryActivity";

    private IWXAPI wxApi;

    /**
     * Replaces the wxApi built in onCreate with one made from this class's APP_ID and registers
     * it. It also listens for the WeChat refresh broadcast and registers again each time that
     * broadcast arrives.
     */
    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        wxApi.registerApp(APP_ID);

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the wxApi field as it is when the broadcast arrives, not the instance that
                // existed at registration.
                wxApi.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, WechatMoudle.APP_ID);
        wxApi.handleIntent(getIntent(), this);
        initWxApi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent delivered to this running
        // instance.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }



    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "WX签约Req,  = " + req);

        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("code", "9000");
        writableMap.putString("data", "签约成功");
        // WechatMoudle.promise must be set by the time WeChat calls back here, or this line throws
        // before finish runs.
        WechatMoudle.promise.resolve(writableMap);
        finish();

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "WX签约Resp,  = " + resp);
        // No result is sent to the JS side from here; the activity only closes.
        finish();
    }

}
