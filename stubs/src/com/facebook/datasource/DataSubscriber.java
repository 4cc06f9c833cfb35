/* Stand-in for the Fresco image pipeline (its decoders need native libraries that do not load on the JVM). Called members only. */
package com.facebook.datasource;

public interface DataSubscriber<T> {
    void onNewResult(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);
}
