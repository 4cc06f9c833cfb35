/* Stand-in for React Native (not runnable on the JVM: it needs a JavaScript engine). Called members only. */
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

/** The view that JS elements are mounted in. */
public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    /** Builds the React context, then asks JS to run the app's component in this root. */
    public void startReactApplication(ReactInstanceManager manager, String moduleName) {
        manager.getCurrentReactContext().getJSModule(AppRegistry.class).runApplication(moduleName, getId());
    }

    public interface AppRegistry extends com.facebook.react.bridge.JavaScriptModule {
        void runApplication(String appKey, int rootTag);
    }
}
