package com.jalrarix.sell.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：off the main thread, set on the main thread. The view remembers the url it was last
 * asked for, so a recycled row never keeps a picture that belongs to another row.
 */
public class ImageBuilder {
	/**
	 * At most three downloads run at once; later ones wait in the queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Holds 50 bitmaps: LruCache counts entries when sizeOf is not overridden.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

	public static void asyncImg(final String url, final ImageView imageView) {
		// Tagged first, so an older download still running for this view sees another url and
		// drops its result.
		imageView.setTag(url);
		Bitmap cached = url == null ? null : cache.get(url);
		// Set at once, to the cached picture or to nothing, so a reused view never shows its
		// previous picture while loading.
		imageView.setImageBitmap(cached);
		if (url == null || cached != null) {
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				// Cached even if the view has moved on, so the next request for this url is served
				// from memory.
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						// Checked on the main thread, where the tag is also set.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Null on any failure; the view then stays empty.
	 */
	private static Bitmap load(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
