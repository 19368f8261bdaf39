/*
 * Fetches URLs through one shared OkHttp client and streams successful response bodies into files,
 * reporting each outcome to a callback. backendUrl lets a system property redirect an address
 * before it is fetched, get only enqueues the request, and downloadFile builds on get. Because of
 * that, the download callback runs on OkHttp's worker thread, not on the caller's thread.
 */
package com.cyvivan.electrombile.Weex.network;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkClient {
    /**
     * When set, this system property (e.g. http://127.0.0.1:8080) replaces the scheme and host of
     * the backend's addresses.
     */
    public static final String BACKEND_PROPERTY = "electrombile.backend";

    /**
     * One client serves every call, so all requests share OkHttp's connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface NetworkCallback {
        void onComplete(Boolean success, IOException e);
    }

    public static String backendUrl(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        return backend == null || backend.isEmpty() ? url : url.replaceFirst("^\\w+://[^/]+", backend);
    }

    public static void get(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * Writes the body of a successful response to path; any other answer reports an IOException.
     */
    public static void downloadFile(String url, final String path, final NetworkCallback callback) {
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onComplete(false, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the response on every path, including the throw for a
                // failed status, which releases the connection.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // Throwing here sends non-success codes into the same catch as read and
                        // write failures, so the callback sees a single failure path.
                        throw new IOException("HTTP " + r.code());
                    }
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(path)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    }
                    // Success is reported only after both streams have closed, so the file is
                    // fully written when the callback runs.
                    callback.onComplete(true, null);
                } catch (IOException e) {
                    callback.onComplete(false, e);
                }
            }
        });
    }
}
