// Stand-in for the Weex amap plugin's resource helpers: a drawable id by name, dp to px.
package com.alibaba.weex.amap.util;

import android.content.Context;

public class ResourceUtils {
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
