/* Stand-in for React Native (not runnable on the JVM: it needs a JavaScript engine). Called members only. */
package com.facebook.react.bridge;

/** A module that lives in JavaScript; calls to it reach the host through {@link JavaScriptSink}. */
public interface JavaScriptModule {
}
