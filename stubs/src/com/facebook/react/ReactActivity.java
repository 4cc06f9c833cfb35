/* Stand-in for React Native (not runnable on the JVM: it needs a JavaScript engine). Called members only. */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/** An activity that shows the React Native root of the app's main component. */
public abstract class ReactActivity extends Activity {
    private ReactRootView rootView;

    protected abstract String getMainComponentName();

    protected ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    public ReactRootView getRootView() {
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new ReactRootView(this);
        rootView.setId(1);
        setContentView(rootView);
        rootView.startReactApplication(getReactInstanceManager(), getMainComponentName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }
}
