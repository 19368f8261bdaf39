/*
 * Defines one fixed integer resource id, error, inside ErrorIds.
 */
package com.taobao.resources;

public final class ResourceIds {
    public static final class ErrorIds {
        public static final int error = 2131230895;
    }
}
