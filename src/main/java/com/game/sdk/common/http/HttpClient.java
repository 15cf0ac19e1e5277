/*
 * Sends form POSTs off the caller's thread through a singleton whose executor field is shared by
 * init, destroy and post under the instance lock. post only picks up the current executor inside
 * the lock and queues doPost on it. doPost encodes the params, writes them as a fixed-length body
 * and reads an HTTP 200 answer as UTF-8 text. It then calls the listener once, after the
 * connection has been released.
 */
package com.game.sdk.common.http;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ApkHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asynchronous form POSTs over HttpURLConnection. Requests run on the client's own worker threads
 * (daemon threads named "ug-http-N"), never on the caller's thread, and the listener is called on
 * that worker thread: callers that touch views must switch to the UI thread themselves.
 *
 * init(true) gives a pool of several workers, so requests may run and answer concurrently;
 * init(false) gives a single worker, so requests run and answer one after another in post order.
 * A post before init (or after destroy) starts a single worker.
 */
public class HttpClient {

    private static final int POOL_SIZE = 4;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;

    /**
     * Created on the first getInstance and never cleared. destroy only drops the workers, so the
     * same instance works again afterwards.
     */
    private static HttpClient instance;

    /**
     * Null before init and after destroy, until the next post creates a single worker.
     */
    private ExecutorService executor;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Starts the worker threads. A second call replaces the workers of the first one; requests
     * already queued there still run.
     */
    public synchronized void init(boolean multiThread) {
        if (executor != null) {
            // shutdown lets tasks already queued finish on the old workers. Requests posted before
            // a re-init may therefore still answer afterwards, on the old pool's threads.
            executor.shutdown();
        }
        // true gives POOL_SIZE = 4 workers. With 1 worker, the fixed pool runs tasks strictly in
        // the order they were submitted.
        executor = createExecutor(multiThread ? POOL_SIZE : 1);
    }

    /**
     * Stops the workers once the requests already queued have run.
     */
    public synchronized void destroy() {
        if (executor != null) {
            executor.shutdown();
            // Clearing the field is what makes the next post start a fresh single worker.
            executor = null;
        }
    }

    /**
     * Posts params as an application/x-www-form-urlencoded UTF-8 body. onSuccess gets the body of an
     * HTTP 200 answer; any other status or an IOException gives onFail. Null values are sent empty.
     */
    public void post(final String url, final Map<String, String> params, final IHttpClientListener listener) {
        // The executor is copied to a local under the lock, so execute can run without holding the
        // lock.
        ExecutorService worker;
        synchronized (this) {
            if (executor == null) {
                executor = createExecutor(1);
            }
            worker = executor;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                doPost(url, params, listener);
            }
        });
    }

    private void doPost(String url, Map<String, String> params, IHttpClientListener listener) {
        // Stays null on every failure path, and the choice of callback below rests only on it.
        String body = null;
        HttpURLConnection conn = null;
        try {
            // Encoded before connecting, so the exact byte count is known for fixed-length
            // streaming.
            byte[] data = encodeParams(params).getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Content-Length is the byte count. URLEncoder output is ASCII, so it equals the
            // character count: for example, {name: "é"} becomes name=%C3%A9, which is 11 bytes.
            conn.setFixedLengthStreamingMode(data.length);

            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }

            int status = conn.getResponseCode();
            // Only exactly 200 counts as success. A 201 or 204 is logged and ends in onFail, like
            // an error.
            if (status == HttpURLConnection.HTTP_OK) {
                body = ApkHelper.readAll(conn.getInputStream());
            } else {
                Log.e("XSDK", "http post failed. url:" + url + "; http status:" + status);
            }
        } catch (IOException e) {
            Log.e("XSDK", "http post failed with exception. url:" + url, e);
        } finally {
            if (conn != null) {
                // disconnect runs before the listener is called, so a callback never runs while
                // the connection is still open.
                conn.disconnect();
            }
        }

        // With a null listener the request still runs, but nobody hears the result.
        if (listener == null) {
            return;
        }
        if (body != null) {
            listener.onSuccess(body);
        } else {
            listener.onFail();
        }
    }

    private static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Null params give an empty body, which is still posted, with Content-Length 0.
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value sends the key with an empty value. For example, {a: null, b: "x y"}
            // encodes as a=&b=x+y, in the map's iteration order.
            String val = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(val, "UTF-8"));
        }
        return sb.toString();
    }

    private static ExecutorService createExecutor(int threads) {
        // Each new pool numbers its threads from 1, so after a second init, names such as
        // ug-http-1 appear again.
        return Executors.newFixedThreadPool(threads, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ug-http-" + count.getAndIncrement());
                // Daemon threads do not keep the process alive, so requests still queued when the
                // process exits never run.
                t.setDaemon(true);
                return t;
            }
        });
    }
}
