/*
 * Bridges React Native to the WeChat open SDK. It checks whether WeChat is installed, launches
 * mini programs, starts payment, opens a business webview, registers the app id, and shares web
 * pages or mini programs. Every call goes through one IWXAPI created in the constructor. onPay and
 * onSigned store their Promise in the static promise field without resolving it here. The share
 * methods either send at once or first fetch a thumbnail with _getImage, shrink it with
 * bitmapResizeGetBytes, and send from the image callback.
 */
package com.garreza.langfang;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.theweflex.react.WeChatModule;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WechatMoudle extends ReactContextBaseJavaModule {
    /**
     * Kilobyte limit passed as maxkb when compressing web page thumbnails.
     */
    private static final int THUMB_SIZE = 32;
    private IWXAPI api;
    public static String APP_ID = "";
    /**
     * Holds the Promise from the latest onPay or onSigned call; each call overwrites the previous
     * one.
     */
    public static Promise promise;

    public WechatMoudle(ReactApplicationContext reactContext) {
        super(reactContext);
        // Created with a null app id; registerApp supplies the id later.
        this.api = WXAPIFactory.createWXAPI(reactContext, null);
    }


    /**
     * 按比例大小转byte[]， maxkb 是压缩完成的最大大小
     */
    public static byte[] bitmapResizeGetBytes(Bitmap bitmap, int maxkb) {
        // JPEG quality starts at 100 and drops by 8 per pass: 100, 92, and so on down to 12, then
        // 4.
        int options = 100;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, byteArrayOutputStream);
        // 循环判断如果压缩后图片是否大于设置值， 大于继续压缩
        while (byteArrayOutputStream.toByteArray().length / 1024 > maxkb) {
            // 先重置
            byteArrayOutputStream.reset();
            // 每次都减少8
            if (options <= 10) {
                // Once quality is 4 or lower and the output is still too large, the bitmap is
                // scaled to 280 pixels wide, keeping its aspect ratio. The call then restarts from
                // quality 100. For example, 1080x1920 gives ratio 1.777 and height 497, with a
                // height of at least 1.
                int destWidth = 280;
                double ratio = (double) bitmap.getHeight() / bitmap.getWidth();
                int destHeight = Math.max(1, (int) (destWidth * ratio));
                bitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
                return bitmapResizeGetBytes(bitmap, maxkb);
            } else {
                options -= 8;
            }
            // Recompresses into the stream, which was reset above, at the new quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, byteArrayOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }


    /**
     * Copies every entry of maps into a new React WritableMap as string values. The raw Iterator
     * makes the cast on each entry necessary.
     */
    private WritableMap getWritableMap(Map<String, String> maps) {

        WritableMap map = Arguments.createMap();

        Iterator iterator = maps.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            map.putString(entry.getKey(), entry.getValue());
        }
        return map;
    }

    /**
     * 拉取图片
     */
    public void _getImage(Uri uri, ResizeOptions resizeOptions, final WeChatModule.ImageCallback callback) {
        // The callback always gets a mutable copy of the decoded bitmap, or null when the result
        // is null or the fetch fails. The copy is needed because Fresco only guarantees the bitmap
        // inside onNewResultImpl.
        BaseBitmapDataSubscriber dataSubscriber =
                new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap != null) {
                            Bitmap bmp = null;
                            // getConfig can return null for an unknown pixel format, so ARGB_8888
                            // is used instead.
                            if (bitmap.getConfig() != null) {
                                bmp = bitmap.copy(bitmap.getConfig(), true);
                                callback.invoke(bmp);
                            } else {
                                bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                callback.invoke(bmp);
                            }
                        } else {
                            callback.invoke(null);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<com.facebook.common.references.CloseableReference<CloseableImage>> dataSource) {
                        callback.invoke(null);
                    }
                };
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (resizeOptions != null) {
            builder = builder.setResizeOptions(resizeOptions);
        }

        // The subscription runs on the UI-thread immediate executor, so the callback, and any
        // share request sent from it, runs on the main thread.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline()
                .fetchDecodedImage(builder.build(), null)
                .subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    public String getName() {
        return "WechatMoudle";
    }

    /**
     * 是否安装了微信
     */
    @ReactMethod
    public void isSupported(Promise promise) {
        // Resolves with a boolean; this promise parameter hides the static field.
        promise.resolve(this.api.isWXAppInstalled());
    }

    @ReactMethod
    public void jumpToMiniProgram(String userName, String path, int type) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;        //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = type;// 可选打开 开发版，体验版和正式版
        // Sent through the shared api; nothing is returned to JavaScript.
        api.sendReq(req);
    }

    @ReactMethod
    public void onPay(ReadableMap data, Promise pro) {
        // The promise is stored but not settled in this class.
        promise = pro;
        PayReq request = new PayReq();
        request.appId = data.getString("appId");
        request.partnerId = data.getString("partnerId");
        request.prepayId = data.getString("prepayId");
        request.packageValue = data.getString("package");
        request.nonceStr = data.getString("nonceStr");
        request.timeStamp = data.getString("timeStamp");
        request.sign = data.getString("sign");
        System.out.printf(request.toString());
        this.api.sendReq(request);
    }

    @ReactMethod
    public void onSigned(final String entrustwebId, final Promise pro) {
        promise = pro;
        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = 12;
        HashMap<String, String> map = new HashMap<>();
        // The caller's id is passed as the single query entry under pre_entrustweb_id.
        map.put("pre_entrustweb_id", entrustwebId);
        req.queryInfo = map;
        this.api.sendReq(req);
    }

    @ReactMethod
    public void registerApp(String appid) {
        // Stores the id in the static APP_ID and registers it with the shared api, which was
        // created without an app id.
        APP_ID = appid;
        this.api.registerApp(appid);
    }

    /**
     * react 的分享到小程序
     */
    @ReactMethod
    public void shareMiniProgram(final ReadableMap data) {
        // Each missing key leaves its field null, or 0 for miniprogramType.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = data.hasKey("webpageUrl") ? data.getString("webpageUrl") : null;
        miniProgramObj.miniprogramType = data.hasKey("miniProgramType")
                ? data.getInt("miniProgramType") : 0;
        miniProgramObj.userName = data.hasKey("userName")
                ? data.getString("userName") : null;
        miniProgramObj.path = data.hasKey("path")
                ? data.getString("path") : null;
        final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = data.hasKey("title") ? data.getString("title") : null;
        msg.description = data.hasKey("description") ? data.getString("description") : null;

        // hdImageUrl takes priority over thumbImageUrl. A null or empty result sends the message
        // at once with no thumbnail.
        String imageUrl = data.hasKey("hdImageUrl")
                ? data.getString("hdImageUrl")
                : (data.hasKey("thumbImageUrl") ? data.getString("thumbImageUrl") : null);
        if (imageUrl == null || imageUrl.equals("")) {
            // 无需加载网络图片
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "miniProgram";
            req.message = msg;
            // The scene defaults to WXSceneSession when the caller gives none.
            req.scene = data.hasKey("scene") ? data.getInt("scene") : SendMessageToWX.Req.WXSceneSession;
            this.api.sendReq(req);
            return;
        }
        Uri uri = Uri.parse(imageUrl);
        // The image is fetched without resizing and compressed to at most 128 KB. If the fetch
        // fails, the bitmap is null and the message is still sent without thumbData.
        this._getImage(uri, null, new WeChatModule.ImageCallback() {
            @Override
            public void invoke(@Nullable Bitmap bitmap) {
                if (bitmap != null) {
                    msg.thumbData = WechatMoudle.bitmapResizeGetBytes(bitmap, 128);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "miniProgram";
                req.message = msg;
                req.scene = data.hasKey("scene") ? data.getInt("scene") : SendMessageToWX.Req.WXSceneSession;
                WechatMoudle.this.api.sendReq(req);
            }
        });
    }

    /**
     * react 的分享到网页
     */
    @ReactMethod
    public void shareWebpage(final ReadableMap data) {
        WXWebpageObject webpageObj = new WXWebpageObject();
        webpageObj.webpageUrl = data.hasKey("webpageUrl") ? data.getString("webpageUrl") : null;
        final WXMediaMessage msg = new WXMediaMessage(webpageObj);
        msg.title = data.hasKey("title") ? data.getString("title") : null;
        msg.description = data.hasKey("description") ? data.getString("description") : null;


        // Only the key's presence is checked here, unlike the empty-string check in
        // shareMiniProgram. The thumbnail is limited to THUMB_SIZE kilobytes.
        if (data.hasKey("thumbImageUrl")) {
            Uri uri = Uri.parse(data.getString("thumbImageUrl"));
            this._getImage(uri, null, new WeChatModule.ImageCallback() {
                @Override
                public void invoke(@Nullable Bitmap bitmap) {
                    if (bitmap != null) {
                        msg.thumbData = WechatMoudle.bitmapResizeGetBytes(bitmap, THUMB_SIZE);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage";
                    req.message = msg;
                    req.scene = data.hasKey("scene") ? data.getInt("scene") : SendMessageToWX.Req.WXSceneSession;
                    WechatMoudle.this.api.sendReq(req);
                }
            });
        } else {
            // 无需加载网络图片
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg;
            // The scene defaults to WXSceneSession, as in the thumbnail path.
            req.scene = data.hasKey("scene") ? data.getInt("scene") : SendMessageToWX.Req.WXSceneSession;
            this.api.sendReq(req);
        }
    }
}
