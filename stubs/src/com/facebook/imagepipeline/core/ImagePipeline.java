/* Stand-in for the Fresco image pipeline (its decoders need native libraries that do not load on the JVM). Called members only. */
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches the image at the request's URL on a background thread and decodes it to a bitmap. */
public class ImagePipeline {
    private final ExecutorService fetcher = Executors.newCachedThreadPool();

    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object callerContext) {
        return new DataSource<CloseableReference<CloseableImage>>() {
            private CloseableReference<CloseableImage> result;
            private Throwable failure;

            @Override
            public CloseableReference<CloseableImage> getResult() {
                return result;
            }

            @Override
            public Throwable getFailureCause() {
                return failure;
            }

            @Override
            public void subscribe(DataSubscriber<CloseableReference<CloseableImage>> subscriber, Executor executor) {
                DataSource<CloseableReference<CloseableImage>> self = this;
                // Unlike Fresco, which starts fetching as soon as fetchDecodedImage is called,
                // this stub fetches only on subscribe, once for each subscriber, and ignores the
                // request's resize options, so the image is decoded at full size.
                fetcher.execute(() -> {
                    try (InputStream in = new URL(request.getSourceUri().toString()).openStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap == null) {
                            throw new IOException("not an image: " + request.getSourceUri());
                        }
                        result = new CloseableReference<>(new CloseableImage(bitmap));
                        executor.execute(() -> subscriber.onNewResult(self));
                    } catch (IOException | RuntimeException e) {
                        failure = e;
                        executor.execute(() -> subscriber.onFailure(self));
                    }
                });
            }
        };
    }
}
