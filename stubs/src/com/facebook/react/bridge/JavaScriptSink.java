/* Stand-in for React Native (not runnable on the JVM: it needs a JavaScript engine). Called members only. */
package com.facebook.react.bridge;

/** Where calls into JavaScript land in this stand-in: the host that plays the script in its place. */
public interface JavaScriptSink {
    void call(String module, String method, Object[] args);
}
