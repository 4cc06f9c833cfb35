/*
 * Exposes a template feed ad to React Native under the name EmNativeExpress, loaded either
 * directly or by a view command. Command id 1, as a string or an int, reads an optional slot id
 * from the first argument and passes it to the two-argument loadAndShow. That method builds a
 * listener, creates the ad, sets the slot id and container, and starts the ad. Success, failure,
 * exposure, click and close become events for the container, and failure and close also destroy
 * the ad that raised them.
 */
package com.em.ads.china.vm;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.em.ads.china.base.AbstractViewModule;
import com.em.ads.china.views.AdContainerLayout;
import com.em.ads.core.nati.EmNativeExpress;
import com.em.ads.core.nati.EmNativeExpressListener;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.utils.EmLog;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;

/***
 * 模板信息流
 */

public class EmNativeExpressModule extends AbstractViewModule {

    private static final String TAG = "EmNativeExpressModule";
    private static final String MODULE_NAME = "EmNativeExpress";

    private EmNativeExpress nativeExpress;

    public EmNativeExpressModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    /**
     * Skips null, which occurs when a failure or close callback fires before the ad has been
     * stored in its slot.
     */
    private void destroy(EmNativeExpress nativeExpress){
        if(nativeExpress!=null){
            nativeExpress.destroy();
        }
    }

    @Override
    public void loadAndShow(ViewGroup container) {
        // Loads without a slot id; the null fails the slot check below, so setEmSlotId is not
        // called.
        loadAndShow(container, null);
    }

    public void loadAndShow(final ViewGroup container, Integer emSlotId) {

        // One-slot holder that lets the listener, created first, reach its own ad later, so a
        // newer call's field value never changes which ad is destroyed.
        final EmNativeExpress[] current = new EmNativeExpress[1];
        EmNativeExpressListener emNativeExpressListener = new EmNativeExpressListener() {
            @Override
            public void onAdSucceed() {
                EmLog.i(TAG, "#onAdSucceed");
                sendEvent(container, AD_SUCCEED, null);
            }

            @Override
            public void onAdFailed(EmAdError error) {
                EmLog.i(TAG, "#onAdFailed");
                sendEvent(container, AD_FAILED, null);
                destroy(current[0]);
            }

            @Override
            public void onAdRenderSuccess() {
            }

            @Override
            public void onAdRenderFailed() {

            }

            @Override
            public void onAdExposure() {
                EmLog.i(TAG, "#onAdExposure");
                sendEvent(container, AD_EXPOSURE, null);
            }

            @Override
            public void onAdClicked() {
                EmLog.i(TAG, "#onAdClicked");
                sendEvent(container, AD_CLICKED, null);
            }

            @Override
            public void onAdClose() {
                EmLog.i(TAG, "#onAdClose");
                sendEvent(container, AD_CLOSE, null);
                destroy(current[0]);
            }
        };
        EmLog.i(TAG,"#loadAndShow："+"emSlotId="+emSlotId);
        // 1. 实例化广告（传入监听器监听广告的生命周期）
        nativeExpress = new EmNativeExpress(getCurrentActivity(), emNativeExpressListener);
        current[0] = nativeExpress;
        // 2. 仅在传入有效的广告位ID时设置
        if (emSlotId!=null && emSlotId>0){
          // With 7 the slot id is set; with 0, -3 or null this line is skipped.
          nativeExpress.setEmSlotId(emSlotId);
        }
        // 3. 设置广告容器
        nativeExpress.setAdContainer(container);
        // 4. 加载并渲染广告
        nativeExpress.loadAndShow();
    }

    // 指令回调
    @Override
    public void receiveCommand(@NonNull AdContainerLayout root, String commandId, @Nullable ReadableArray args) {
        if (TextUtils.equals(commandId, "1")){
            if (args!=null && args.size() != 0) {
                try {
                    // Only the first argument is read. If reading it as an int throws, the
                    // exception is caught and the ad still loads, only without a slot id. Empty or
                    // null args go straight to the plain load.
                    Integer emSlotId = args.getInt(0);
                    loadAndShow(root, emSlotId);
                } catch (Exception e) {
                    EmLog.e(TAG, "#receiveCommand：参数错误" + e.getMessage());
                    loadAndShow(root);
                }
            } else {
                loadAndShow(root);
            }
        }
    }


    @Override
    public void receiveCommand(@NonNull AdContainerLayout root, int commandId, @Nullable ReadableArray args) {
        // Same handling as the string overload, for the numeric command id 1; any other id is
        // ignored and nothing loads.
        if (commandId == 1){
            if (args!=null && args.size() != 0) {
                try {
                    Integer emSlotId = args.getInt(0);
                    loadAndShow(root, emSlotId);
                } catch (Exception e) {
                    EmLog.e(TAG, "#receiveCommand：参数错误" + e.getMessage());
                    loadAndShow(root);
                }
            } else {
                loadAndShow(root);
            }
        }
    }

    @NonNull//NonNull  注解表示一个参数、域或值是永远不会为空的。
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
