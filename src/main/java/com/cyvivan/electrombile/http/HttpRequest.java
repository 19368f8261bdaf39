/*
 * Sends a GET or POST on a background pool thread and hands the response body to a ListListener on
 * the main thread, as a one-element list. For GET, the data is a JSON object string that becomes a
 * query string; for POST, the data is sent unchanged as a JSON body. If an IOException occurs, its
 * message is delivered in place of a body.
 */
package com.cyvivan.electrombile.http;

import android.net.Uri;
import android.text.TextUtils;

import com.cyvivan.electrombile.listener.ListListener;
import com.cyvivan.electrombile.utils.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    public static void get(final String url, final String data, final ListListener listener) {
        request("GET", url, data, listener);
    }

    public static void request(final String method, final String url,
                               final String data, final ListListener listener) {
        // Any other method returns without calling the listener.
        if (!"GET".equals(method) && !"POST".equals(method)) {
            return;
        }
        new AsyncFutureRunner<String>(new Callable<String>() {

            private String fetch() {
                String retStr;
                String fullUrl = url;
                // Empty by default, so a POST with null data still sends Content-Length 0.
                byte[] bytes = new byte[0];
                boolean getMethod = "GET".equals(method);
                if (getMethod) {
                    if (data != null) {
                        // e.g. data {"a":"1"} turns "…/version" into "…/version?a=1"; data "" adds
                        // nothing.
                        fullUrl += toQueryString(data);
                    }
                } else if (data != null) {
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    bytes = data.getBytes();
                }
                try {
                    URL urlObj = new URL(fullUrl);
                    HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
                    // Only the connect phase is limited, to 5 seconds.
                    connection.setConnectTimeout(5 * 1000);
                    connection.setRequestMethod(method);
                    if (!getMethod) {

                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                        // getOutputStream opens the connection itself, so the later connect() call
                        // has no further effect for a POST.
                        OutputStream outputStream = connection.getOutputStream();
                        outputStream.write(bytes);
                        outputStream.flush();
                        outputStream.close();
                    }
                    connection.connect();
                    int code = connection.getResponseCode();


                    // Any code outside 2xx reads the error stream, and that body reaches the
                    // listener the same way a success body does.
                    boolean success = code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE;
                    if (success) {
                        retStr = StreamUtils.readStream(connection.getInputStream());
                    } else {
                        retStr = StreamUtils.readStream(connection.getErrorStream());
                    }

                } catch (IOException e) {
                    // The exception message, which may be null, is delivered to the listener as if
                    // it were the body.
                    retStr = e.getMessage();

                }

                return retStr;
            }

            @Override
            public String call() {
                return fetch();
            }
        }).execute(new AsyncFutureRunner.ResultTask<String>() {
            protected void deliverResult(String json) {
                if (listener != null) {
                    // singletonList accepts a null element, so the listener can receive a list
                    // holding null.
                    listener.onResult(Collections.singletonList(json));
                }
            }

            @Override
            protected void onPostExecute(String s) {
                deliverResult(s);
            }
        });

    }

    /**
     * Only String values are kept, URL-encoded. Example: {"a":"1","b":2} gives "?a=1". Empty or
     * unparsable data gives "", because the final character ("?" or "&") is removed.
     */
    private static String toQueryString(String data) {
        // Starting with "?" and appending "&" after each pair means the final substring always
        // strips exactly one trailing character.
        StringBuilder userData = new StringBuilder("?");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // Values that are not strings, such as numbers or booleans, are dropped.
                    if (jsonObject.get(key) instanceof String) {
                        userData.append(key).append("=").append(Uri.encode((String) jsonObject.get(key))).append("&");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userData.substring(0, userData.length() - 1);
    }
}
