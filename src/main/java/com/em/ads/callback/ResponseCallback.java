package com.em.ads.callback;

/**
 * The outcome of an OkHttpUtil request: the body on a 2xx answer, else the failure.
 */
public interface ResponseCallback {
    void onSuccess(String body);

    void onFailure(Exception e);
}
