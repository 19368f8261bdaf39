// Stand-in for the Weex SDK's image strategy: the placeholder and the listener told of a load.
package com.taobao.weex.common;

import android.widget.ImageView;

import java.util.Map;

public class WXImageStrategy {
    public String placeHolder;

    public ImageListener getImageListener() {
        return null;
    }

    public interface ImageListener {
        void onImageFinish(String url, ImageView imageView, boolean result, Map extra);
    }
}
