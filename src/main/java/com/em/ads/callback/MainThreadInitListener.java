/*
 * Lets subclasses receive SDK init results on the Android main thread. Each callback compares the
 * calling thread's looper with the main looper and then either calls the abstract handler directly
 * or posts it to a Handler bound to the main looper.
 */
package com.em.ads.callback;

import android.os.Handler;
import android.os.Looper;

import com.em.ads.supplier.OnSdkInitListener;

public abstract class MainThreadInitListener implements OnSdkInitListener {
    @Override
    public void onFailed(final Exception e) {
        // On the main thread the handler runs synchronously, with no posting delay; posting
        // happens only for calls from other threads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            failOnMain(e);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    failOnMain(e);
                }
            });
        }
    }

    @Override
    public void onSuccess() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            successOnMain();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    successOnMain();
                }
            });
        }
    }

    public abstract void failOnMain(Exception e);

    public abstract void successOnMain();
}
