/*
 * Callback with no arguments, signalling that an action has finished.
 */
package com.cyvivan.electrombile.listener;

public interface ActionListener {
    void onDone();
}
