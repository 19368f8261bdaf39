/*
 * Callback that receives a list of strings; HttpRequest passes the response body as its only
 * element.
 */
package com.cyvivan.electrombile.listener;

import java.util.List;

public interface ListListener {
    void onResult(List<String> list);
}
