/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.qq.e.comm.managers;

import java.util.Map;

public interface IGDTAdManager {
    String getBuyerId(Map<String, Object> payload);

    String getSDKInfo(String posId);
}
