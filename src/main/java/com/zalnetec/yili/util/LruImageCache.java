/*
 * Lazily created singleton memory cache for Volley bitmaps, keyed by URL. It evicts the least
 * recently used entries once their byte sizes add up to more than one eighth of the VM's maximum
 * heap.
 */
package com.zalnetec.yili.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley图片的内存缓存
 */
public class LruImageCache implements ImageCache {

	private static LruImageCache mInstance;

	private LruCache<String, Bitmap> mCache;

	private LruImageCache() {
		// maxMemory is in bytes, so a 256 MB heap gives a 32 MB budget.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts bytes, the same unit as maxSize: a bitmap of 100 rows with 400-byte rows
				// counts as 40,000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized LruImageCache instance() {
		if (mInstance == null) {
			mInstance = new LruImageCache();
		}
		return mInstance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
