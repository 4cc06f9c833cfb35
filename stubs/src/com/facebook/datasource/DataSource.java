/* Stand-in for the Fresco image pipeline (its decoders need native libraries that do not load on the JVM). Called members only. */
package com.facebook.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {
    T getResult();

    Throwable getFailureCause();

    void subscribe(DataSubscriber<T> subscriber, Executor executor);
}
