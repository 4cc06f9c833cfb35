/* Stand-in for the WeChat open SDK and the WeChat app it talks to (sign-in, payment, sharing): not available here. Called members only. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String TYPE = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String ERR_STR = "_wxapi_baseresp_errstr";
    private static final String TRANSACTION = "_wxapi_baseresp_transaction";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // appId and checkSignature are both ignored in this stub. It keeps only the application
        // context, which sendReq later uses to start the app's own activities.
        return new Api(context.getApplicationContext());
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            // This stub always answers true, whereas the SDK reports whether WeChat is really
            // installed on the device.
            return true;
        }

        /** The API level of the WeChat version played here (one that opens mini programs). */
        @Override
        public int getWXAppSupportAPI() {
            return 0x28000A00;
        }

        @Override
        public boolean registerApp(String appId) {
            System.out.println("[wechat] registerApp " + appId);
            return true;
        }

        /** The WeChat app answers by starting the app's wxapi entry activity with its response. */
        @Override
        public boolean sendReq(BaseReq req) {
            String detail = req.toString();
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                byte[] thumb = share.message.thumbData;
                detail += " scene=" + share.scene + " title=" + share.message.title
                        + " thumb=" + (thumb == null ? "none" : thumb.length + " bytes");
            }
            System.out.println("[wechat] sendReq " + detail);
            boolean pay = req instanceof PayReq;
            String entry = context.getPackageName() + ".wxapi." + (pay ? "WXPayEntryActivity" : "WXEntryActivity");
            int errCode = pay ? BaseResp.ERR_USER_CANCEL : BaseResp.ERR_OK; // a payment is never made here
            // WeChat never receives the request. The stub answers at once by starting the app's
            // own entry activity, carrying the extras that handleIntent reads back.
            Intent intent = new Intent().setClassName(context, entry)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(TYPE, req.getType())
                    .putExtra(ERR_CODE, errCode)
                    .putExtra(ERR_STR, errCode == 0 ? "" : "user cancelled")
                    .putExtra(TRANSACTION, req.transaction);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(TYPE)) {
                return false;
            }
            BaseResp resp = new BaseResp(intent.getIntExtra(TYPE, 0));
            resp.errCode = intent.getIntExtra(ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(ERR_STR);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            // Only onResp is ever called here, while the SDK can also pass requests sent by WeChat
            // to onReq.
            handler.onResp(resp);
            return true;
        }
    }
}
