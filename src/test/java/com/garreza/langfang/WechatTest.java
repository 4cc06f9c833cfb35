/*
 * Drives the WeChat module through JS calls against the host's fake client. It checks the promise
 * results, that the pay entry activity finishes, and the share and jump requests that are built.
 */
package com.garreza.langfang;

import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {
    @Test
    public void isSupportedAndPayResolveTheirPromises() throws Exception {
        Host host = Host.start();
        host.play("call WechatMoudle.isSupported\ncall WechatMoudle.registerApp [\"wx1\"]\n"
                + "call WechatMoudle.onPay [{\"appId\": \"wx1\", \"partnerId\": \"p\", \"prepayId\": \"pp\", "
                + "\"package\": \"Sign=WXPay\", \"nonceStr\": \"n\", \"timeStamp\": \"1\", \"sign\": \"s\"}]\n");
        assertTrue(host.out.contains("JS resolve WechatMoudle.isSupported true"));
        // The fake client answers the pay with errCode -2, and the promise resolves with that
        // result.
        assertTrue(host.out.stream().anyMatch(l -> l.endsWith("JS resolve WechatMoudle.onPay {\"errCode\":-2,\"errStr\":\"user cancelled\"}")));
        assertTrue(host.out.contains("[os] finished com.garreza.langfang.wxapi.WXPayEntryActivity"));
    }

    @Test
    public void shareCarriesTheFetchedThumbnailOrNone() throws Exception {
        int port;
        // Opening a server socket on port 0 and closing it again yields a free local port for the
        // host's file server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Host host = Host.start();
        String url = "http://127.0.0.1:" + port + "/";
        // The mini-program share points its thumbnail at thumb.png under examples, so its request
        // carries some bytes. The webpage share has an empty thumbnail URL and goes out with none.
        host.play("serve " + port + " examples\n"
                + "call WechatMoudle.shareMiniProgram [{\"webpageUrl\": \"" + url + "\", \"userName\": \"gh\", \"path\": \"p\", "
                + "\"title\": \"mini\", \"description\": \"d\", \"thumbImageUrl\": \"" + url + "thumb.png\"}]\nwait 500\n"
                + "call WechatMoudle.shareWebpage [{\"webpageUrl\": \"" + url + "\", \"title\": \"web\", \"description\": \"d\", "
                + "\"thumbImageUrl\": \"\"}]\nwait 300\n"
                + "call WechatMoudle.jumpToMiniProgram [\"gh\", \"pages/index\", 0]\n");
        assertTrue(host.out.stream().anyMatch(l -> l.matches(".*transaction=miniProgram.* title=mini thumb=\\d+ bytes")));
        assertTrue(host.out.stream().anyMatch(l -> l.endsWith("transaction=webpage} scene=0 title=web thumb=none")));
        // jumpToMiniProgram is expected to send a type 19 request with no transaction.
        assertTrue(host.out.contains("[wechat] sendReq Req{type=19, transaction=null}"));
    }
}
