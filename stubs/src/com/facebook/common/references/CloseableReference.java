/* Stand-in for the Fresco image pipeline (its decoders need native libraries that do not load on the JVM). Called members only. */
package com.facebook.common.references;

public class CloseableReference<T> {
    private final T value;

    public CloseableReference(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
