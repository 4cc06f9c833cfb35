/*
 * Manages native ad container views for React Native. createViewInstance builds each container,
 * and a JS "loadAndShow" command reaches loadAndShow through either receiveCommand overload.
 * sendEvent dispatches an event to the props of one view, found by its id. The five event names
 * are registered as bubbling events, so JS listens through props of the same names. These names
 * carry no module prefix, because each event already targets one view.
 */
package com.em.ads.china.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.em.ads.china.views.AdContainerLayout;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

public abstract class AbstractViewModule extends ViewGroupManager<AdContainerLayout> {

    /**
     * Each string is both the event name and the JS prop name it is registered under in
     * getExportedCustomBubblingEventTypeConstants.
     */
    protected static final String AD_SUCCEED = "onAdSucceed";
    protected static final String AD_EXPOSURE = "onAdExposure";
    protected static final String AD_CLICKED = "onAdClicked";
    protected static final String AD_CLOSE = "onAdClose";
    protected static final String AD_FAILED = "onAdFailed";
    protected final ReactApplicationContext reactContext;

    protected AbstractViewModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Exposes the command name to JS with id 1, which both receiveCommand overloads check for.
        return MapBuilder.of("loadAndShow", 1);
    }

    protected Activity getCurrentActivity() {
        return this.reactContext.getCurrentActivity();
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Each event maps to phasedRegistrationNames with only a bubbled phase, named the same as
        // the event; for example, "onAdClicked" maps to { bubbled: "onAdClicked" }.
        return MapBuilder.builder()
                .put(
                        AD_SUCCEED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", AD_SUCCEED)))
                .put(
                        AD_EXPOSURE,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", AD_EXPOSURE)))
                .put(
                        AD_CLICKED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", AD_CLICKED)))
                .put(
                        AD_CLOSE,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", AD_CLOSE)))
                .put(
                        AD_FAILED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", AD_FAILED)))
                .build();
    }

    /**
     * 发送事件
     */
    public void sendEvent(ViewGroup container, String eventName, @Nullable WritableMap params) {
        ReactContext reactContext = this.reactContext;
        // The event is addressed by the container's view id, so a null container or null context
        // drops the event silently.
        if (reactContext != null && container != null) {
            reactContext.getJSModule(RCTEventEmitter.class)
                    .receiveEvent(container.getId(), eventName, params);
        }
    }

    @NonNull
    @Override
    protected AdContainerLayout createViewInstance(@NonNull ThemedReactContext reactContext) {
        AdContainerLayout container = new AdContainerLayout(reactContext);
        // The width fills the parent and the height follows the content. The one-argument
        // constructor used here is the only one that installs the per-frame layout callback.
        container.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return container;
    }

    @Override
    public void receiveCommand(@NonNull AdContainerLayout container, String commandId, @Nullable ReadableArray args) {
        // Handles the string form of the command id: "1" runs loadAndShow, and any other id is
        // ignored.
        if (TextUtils.equals(commandId, "1")) {
            loadAndShow(container);
        }
    }

    @Override
    public void receiveCommand(@NonNull AdContainerLayout container, int commandId, @Nullable ReadableArray args) {
        // Handles the integer form of the same command; only id 1 is acted on.
        if (commandId == 1) {
            loadAndShow(container);
        }
    }

    /**
     * The base implementation does nothing, so the command has an effect only where this method is
     * overridden.
     */
    public void loadAndShow(ViewGroup container) {

    }
}
