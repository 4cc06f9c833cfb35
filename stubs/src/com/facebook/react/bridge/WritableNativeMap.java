/* Stand-in for React Native (not runnable on the JVM: it needs a JavaScript engine). Called members only. */
package com.facebook.react.bridge;

/** The native map needs React Native's JNI library; here it is the plain Java one. */
public class WritableNativeMap extends JavaOnlyMap {
}
