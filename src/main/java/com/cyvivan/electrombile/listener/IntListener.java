/*
 * Callback that receives a single int value.
 */
package com.cyvivan.electrombile.listener;

public interface IntListener {
    void onValue(int value);
}
