package com.em.ads.supplier;

/**
 * The outcome of a supplier SDK's init; the exception may be null.
 */
public interface OnSdkInitListener {
    void onSuccess();

    void onFailed(Exception e);
}
