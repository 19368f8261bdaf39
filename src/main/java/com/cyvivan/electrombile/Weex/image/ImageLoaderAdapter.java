package com.cyvivan.electrombile.Weex.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.xunce.electrombile.R;

/**
 * Weex image adapter; the callback is queued through WXSDKManager's postOnUiThread with a delay of
 * 0 rather than run on the caller's thread.
 */
public class ImageLoaderAdapter implements IWXImgLoaderAdapter {
	static int[] placeholderIcons = new int[] {
			R.drawable.route,
			R.drawable.icon_car,
			R.drawable.more
	};

	@Override
	public void setImage(final String url, final ImageView view,
						 WXImageQuality quality, final WXImageStrategy strategy) {
		WXSDKManager.getInstance().postOnUiThread(new Runnable() {

			@Override
			public void run() {

				// A missing view or layout params ends the request silently; the image listener is
				// not called.
				if (view == null || view.getLayoutParams() == null) {
					return;
				}

				if (TextUtils.isEmpty(url)) {
					// An empty URL clears the view's current image rather than leaving it in
					// place.
					view.setImageBitmap(null);
					return;
				}

				// Only explicit pixel sizes pass, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) also
				// end the request here.
				if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
					return;
				}

				// The placeholder is resolved by its file name to a bundled drawable, which the
				// request below shows while it loads and when it fails
				RequestOptions options = new RequestOptions();
				if (!TextUtils.isEmpty(strategy.placeHolder)) {
					String[] parts = strategy.placeHolder.split("\\/");
					// The last path segment before its first dot is the drawable name, e.g.
					// "img/icon_car.png" gives "icon_car".
					String drawable = parts[parts.length - 1].split("\\.")[0];
					int iconId = resolveDrawableId(WXEnvironment.getApplication().getBaseContext(), drawable);
					// The test rejects both 0, which getIdentifier returns for an unknown name,
					// and -1 from resolveDrawableId; either way the request keeps empty options.
					if (iconId > 0) {
						options = RequestOptions.placeholderOf(iconId);
					}
				}

				if (url.startsWith("file")) {
					String[] parts = url.split("\\/");
					String drawable = parts[parts.length - 1].split("\\.")[0];
					int iconId = resolveDrawableId(WXEnvironment.getApplication().getBaseContext(), drawable);
					if (iconId > 0) {
						Glide.with(WXEnvironment.getApplication()).load(iconId).apply(options).into(view);
					}
				} else if (url.startsWith("nat://static/image")) {
					String fileUrl = "file://" + url.substring("nat://static/image".length());
					Glide.with(WXEnvironment.getApplication()).load(fileUrl).apply(options).into(view);
				} else {
					Glide.with(WXEnvironment.getApplication())
							.load(url)
							.apply(options)
							.listener(new RequestListener<Drawable>() {
								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									if (strategy.getImageListener() != null) {
										strategy.getImageListener().onImageFinish(url, view, true, null);
									}
									// Returning false lets Glide still put the loaded image into
									// the view.
									return false;
								}

								@Override
								public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									if (strategy.getImageListener() != null) {
										strategy.getImageListener().onImageFinish(url, view, false, null);
									}
									// Returning false lets Glide go on to show its failure
									// drawable as usual.
									return false;
								}
							})
							.into(view);
				}

			}
		}, 0);
	}

	/**
	 * Returns the drawable's id in the app package, 0 when no drawable has that name, or -1 when
	 * the context has no Resources.
	 */
	private int resolveDrawableId(Context context, String name) {
		Resources res = context.getResources();
		if (res != null) {
			return res.getIdentifier(name, "drawable", context.getPackageName());
		} else {
			Log.d("imageadapter", "not found : " + name);
			return -1;
		}
	}



}
