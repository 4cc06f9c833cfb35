/* Stand-in for React Native (not runnable on the JVM: it needs a JavaScript engine). Called members only. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;

public class ReactContext extends ContextWrapper {
    private static JavaScriptSink javaScript = (module, method, args) -> { };
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** The host sets what stands in for the JavaScript side. */
    public static void setJavaScript(JavaScriptSink sink) {
        javaScript = sink;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    javaScript.call(type.getSimpleName(), method.getName(), args == null ? new Object[0] : args);
                    return null;
                }));
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }
}
