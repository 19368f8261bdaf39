package com.cyvivan.electrombile.utils;

public class TimeUtils {
    /**
     * The current time in milliseconds.
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}
