/*
 * Sends JSON POSTs to the EM ad service through one shared OkHttp client with 5 s connect and 10 s
 * read timeouts, and hands the outcome to a ResponseCallback. Results arrive on OkHttp's worker
 * threads, not the caller's, except a request that cannot be built, which fails at once on the
 * caller's thread.
 */
package com.em.ads.request;

import com.em.ads.callback.ResponseCallback;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts to the EM ad service.
 */
public class OkHttpUtil {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Posts the params as a JSON object, asynchronously: the callback gets the body of a 2xx
     * answer, else the failure.
     */
    public static void postJson(String url, Map<String, Object> params, ResponseCallback callback) {
        Request request;
        // A malformed or null URL makes the builder throw; the failure then goes to the callback
        // synchronously and nothing is sent.
        try {
            request = new Request.Builder().url(url)
                    .post(RequestBody.create(new JSONObject(params).toString(), JSON)).build();
        } catch (RuntimeException e) {
            callback.onFailure(e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the response on every path so its connection can go
                // back to the pool.
                try (Response r = response) {
                    String body = r.body() == null ? "" : r.body().string();
                    if (r.isSuccessful()) {
                        callback.onSuccess(body);
                    } else {
                        // A 404 with body nf becomes IOException "HTTP 404 nf"; a missing body
                        // counts as empty.
                        callback.onFailure(new IOException("HTTP " + r.code() + " " + body));
                    }
                }
            }
        });
    }
}
