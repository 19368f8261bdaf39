// Stand-in for the Weex SDK's resource helpers: parses a colour, #rgb and #rrggbb among them.
package com.taobao.weex.utils;

import android.graphics.Color;

public class WXResourceUtils {
    public static int getColor(String color) {
        if (color == null) return Color.TRANSPARENT;
        String value = color.trim();
        if (value.matches("#[0-9a-fA-F]{3}")) {
            value = value.replaceAll("([0-9a-fA-F])", "$1$1");
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }
}
