/* Stand-in for the WeChat open SDK and the WeChat app it talks to (sign-in, payment, sharing): not available here. Called members only. */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.HashMap;

public class WXOpenBusinessWebview {
    public static class Req extends BaseReq {
        public int businessType;
        public HashMap<String, String> queryInfo;

        @Override
        public int getType() {
            return 25;
        }
    }
}
