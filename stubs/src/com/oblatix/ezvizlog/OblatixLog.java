// Stand-in for the maker's log library (com.oblatix.ezvizlog, not served): batches records and posts them as JSON to the log server.
package com.oblatix.ezvizlog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Event log client. Records are kept in a queue and posted, as one JSON array per request, to the
 * server URL set with {@link #setLogServer}: every timer interval, and at once for
 * {@link LogType#INSTANT} records. A batch that fails to send is put back in front of the queue
 * (up to {@link #MAX_QUEUE} records) and tried again on the next tick. Nothing is sent while no
 * server is set.
 */
public final class OblatixLog {

    static final int MAX_QUEUE = 1000;
    private static final int TIMEOUT_MS = 10_000;

    private static final Object LOCK = new Object();
    private static final List<Object> QUEUE = new ArrayList<>();
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "oblatix-log");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile String logServer;
    private static long timerInterval = 60_000L;
    private static ScheduledFuture<?> timer;

    private OblatixLog() {
    }

    public static void setLogServer(String url) {
        logServer = url;
        flushLater();
    }

    public static String getLogServer() {
        return logServer;
    }

    /** Milliseconds between two sends of the queued records; restarts the timer. */
    public static void setTimerInterval(long intervalMs) {
        synchronized (LOCK) {
            timerInterval = Math.max(100L, intervalMs);
            if (timer != null) {
                timer.cancel(false);
            }
            timer = EXECUTOR.scheduleWithFixedDelay(OblatixLog::flush, timerInterval, timerInterval,
                    TimeUnit.MILLISECONDS);
        }
    }

    public static void log(Object record, LogType type) {
        if (record == null) {
            return;
        }
        synchronized (LOCK) {
            if (QUEUE.size() >= MAX_QUEUE) {
                QUEUE.remove(0);
            }
            QUEUE.add(record);
            if (timer == null) {
                setTimerInterval(timerInterval);
            }
        }
        if (type == LogType.INSTANT) {
            flushLater();
        }
    }

    /** Records waiting to be sent. */
    public static int pending() {
        synchronized (LOCK) {
            return QUEUE.size();
        }
    }

    private static void flushLater() {
        EXECUTOR.execute(OblatixLog::flush);
    }

    /** Sends what is queued now; runs on the log thread. */
    static void flush() {
        String server = logServer;
        if (server == null || server.isEmpty()) {
            return;
        }
        List<Object> batch;
        synchronized (LOCK) {
            if (QUEUE.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(QUEUE);
            QUEUE.clear();
        }
        if (!post(server, JsonUtils.toJson(batch))) {
            synchronized (LOCK) {
                QUEUE.addAll(0, batch);
                while (QUEUE.size() > MAX_QUEUE) {
                    QUEUE.remove(QUEUE.size() - 1);
                }
            }
        }
    }

    private static boolean post(String server, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
