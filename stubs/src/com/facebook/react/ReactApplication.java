/* Stand-in for React Native (not runnable on the JVM: it needs a JavaScript engine). Called members only. */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
