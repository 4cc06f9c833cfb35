/*
 * Tests the ad SDK's HTTP API, its AES signature helper, the saved location and the reward view.
 * The HTTP tests run against a local HttpServer. serve() starts the server, records each request
 * and returns the base URL. api() wraps that URL in a Retrofit client. stop() shuts the server
 * down after each test. The other tests work without a server and check their results directly.
 */
package com.oblatix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.google.gson.Gson;
import com.oblatix.adsdk.biz.loader.view.template.reward.RewardAdImplView;
import com.oblatix.adsdk.data.http.api.AdSdkApi;
import com.oblatix.adsdk.data.http.resp.AdSdkConfigInfoResp;
import com.oblatix.adsdk.data.http.resp.AdvertisementInfoResp;
import com.oblatix.adsdk.data.model.AdvertisementInfo;
import com.oblatix.adsdk.data.model.LocalInfo;
import com.oblatix.adsdk.exception.AdSDKException;
import com.oblatix.adsdk.http.core.adapter.OblatixCallAdapterFactory;
import com.oblatix.adsdk.util.AesEcbPkcd5Util;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Retrofit;

/**
 * The parts of com.oblatix.adsdk that are built so far, and the stand-ins of its log library and
 * MMKV, run against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class OblatixBuiltPartsTest {

    /**
     * Set only by serve(). The signature, location and view tests never call serve(), so stop()
     * has to allow null here.
     */
    private HttpServer server;
    /**
     * The handler adds to this list on the server's own thread while the test thread reads it.
     * Each entry reads as method, URI and body, e.g. "POST /api/reqAd {}".
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    /** Serves every path with the given answer and records each request body. */
    private String serve(int status, String answer) throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // The whole body is read before the answer is sent, so the record holds what the
                // client actually sent.
                in.transferTo(buffer);
                bodies.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + buffer.toString(StandardCharsets.UTF_8));
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The given status is sent as is, even for an error such as 503 with "busy". The
            // length is the byte count of the UTF-8 answer.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Retrofit needs a base URL that ends in "/" for relative paths such as reqAd to resolve
        // under /api/.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private AdSdkApi api(String base) {
        Gson gson = new Gson();
        // Only the SDK's call adapter is registered. The tests rely on it to turn each answer into
        // the response types and each failure into AdSDKException.
        return new Retrofit.Builder().baseUrl(base)
                .addCallAdapterFactory(new OblatixCallAdapterFactory(gson))
                .build().create(AdSdkApi.class);
    }

    @Test
    public void anAdRequestIsParsedAndKeepsItsRawBody() throws Exception {
        // The first ad (adType 1, with a title and adVideoUrl_2) is expected to count as an own
        // ad. The second (adType 20, with an adId) is expected to count as an SDK ad.
        String answer = "{\"resultCode\":0,\"ad\":[{\"id\":\"a1\",\"adType\":1,\"adTitle\":\"t\",\"adVideoUrl_2\":\"http://v/1.mp4\"},"
                + "{\"id\":\"a2\",\"adType\":20,\"adId\":\"p2\"}],\"default_ad\":{\"id\":\"d\",\"defaultAdv\":1}}";
        String base = serve(200, answer);
        AdvertisementInfoResp resp = api(base).getAdvertisement(
                okhttp3.RequestBody.create("{}", okhttp3.MediaType.get("application/json"))).execute();
        // The raw JSON is kept character for character next to the parsed fields.
        assertEquals(answer, resp.getBody());
        AdvertisementInfo own = resp.getAd().get(0);
        assertTrue(own.isOblatixAd());
        assertFalse(own.isSdkAd());
        assertEquals("t", own.getTitle());
        assertEquals("http://v/1.mp4", own.getAdVideoUrl());
        assertTrue(resp.getAd().get(1).isSdkAd());
        assertEquals(1, resp.getDefault_ad().isDefaultAdv());
        assertTrue(bodies.get(0).startsWith("POST /api/reqAd {}"));
    }

    @Test
    public void aResultCodeOtherThanSuccessIsAnAdSdkException() throws Exception {
        // The status is 200, but resultCode 1002 in the body still has to fail.
        String base = serve(200, "{\"resultCode\":1002,\"resultDes\":\"media closed\"}");
        try {
            AdSdkConfigInfoResp resp = api(base).getAdSdkConfig("m1", 3).execute();
            fail("no exception: " + resp);
        } catch (AdSDKException e) {
            assertEquals(1002, e.getErrorCode());
            assertEquals("media closed", e.getResultDes());
        }
        // Checks the path and the order of the query parameters as they reached the server.
        assertTrue(bodies.get(0).startsWith("GET /api/query/sdkConfig?adMediaId=m1&clientType=3"));
    }

    @Test
    public void anHttpErrorIsAnAdSdkException() throws Exception {
        // The body is not JSON; the exception's code is the HTTP status itself.
        String base = serve(503, "busy");
        try {
            api(base).getAdSdkConfig("m1", 3).execute();
            fail();
        } catch (AdSDKException e) {
            assertEquals(503, e.getErrorCode());
        }
    }

    @Test
    public void theSignatureNeedsAKey() throws Exception {
        // With no key set, encryptHex gives an empty result instead of ciphertext.
        AesEcbPkcd5Util.setKey(null);
        assertEquals("", AesEcbPkcd5Util.encryptHex("req-1"));
        // Sixteen ASCII characters give a 16-byte key, so AES-128 is used.
        String key = "0123456789abcdef";
        AesEcbPkcd5Util.setKey(key);
        // A reference from JCE with the same transformation. "req-1" is 5 bytes, which pads to one
        // 16-byte block, or 32 lowercase hex characters.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal("req-1".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), AesEcbPkcd5Util.encryptHex("req-1"));
        // The key is static state, so it is cleared here to keep it out of later tests.
        AesEcbPkcd5Util.setKey(null);
    }

    @Test
    public void aSavedLocationIsReadBackWithItsFraction() {
        // init gets the Robolectric application before getInstance is called.
        LocalInfo.init(RuntimeEnvironment.getApplication());
        LocalInfo info = LocalInfo.getInstance();
        info.initData();
        info.setLatitude(39.9042);
        info.setLongitude(116.4074);
        // A delta of 0 demands exact equality, so the fraction must survive the round trip:
        // 39.9042, not 39.
        assertEquals(39.9042, info.getLatitude(), 0);
        assertEquals(116.4074, info.getLongitude(), 0);
    }

    @Test
    public void theExoPlayerRewardViewInflatesWithItsOwnControls() {
        // setup() drives the activity through create, start and resume before the view is built on
        // it.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RewardAdImplView view = new RewardAdImplView(activity, true);
        // The controls are found by their content descriptions. The play surface must be an
        // ExoPlayer PlayerView.
        assertEquals("close", String.valueOf(view.getRewardCloseView().getContentDescription()));
        assertEquals("volume", String.valueOf(view.getVoiceSwitchView().getContentDescription()));
        assertTrue(view.getVideoPlayView() instanceof com.google.android.exoplayer2.ui.PlayerView);
        view.release();
    }
}
