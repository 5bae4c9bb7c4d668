/*
 * Shows remote thumbnails in ImageViews through three layers: an in-memory map, files in the
 * "thumbs" folder of the app cache, and an HTTP download. DisplayImage answers from memory at
 * once. Otherwise it shows the placeholder and hands the work to a pool of three threads, which
 * fetch or read the file, decode it, store the bitmap in memory and post it to the main thread.
 * imageViews records the latest URL asked for each view, so a late result is only applied if the
 * view still wants that URL.
 */
package com.lorvodex.islamicbook.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lorvodex.islamicbook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys keep this map from holding on to views that are no longer referenced anywhere
	 * else.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors
			.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	private final int placeholder;

	public ImageLoader(Context context, boolean isGridView) {
		cacheDir = new File(context.getCacheDir(), "thumbs");
		cacheDir.mkdirs();
		placeholder = isGridView ? R.drawable.grid_placeholder_book
				: R.drawable.list_placeholder_book;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholder);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// the row may have been recycled for another book meanwhile
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The file is named after url.hashCode(), so later loaders and later runs find the file
		// saved for the same URL.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(
						url).openConnection();
				InputStream is = connection.getInputStream();
				// The copy goes to a .part file and is renamed only after it completes, so a
				// download that breaks off never leaves a truncated file under the final name for
				// later calls to decode.
				File part = new File(cacheDir, file.getName() + ".part");
				OutputStream os = new FileOutputStream(part);
				Util.CopyStream(is, os);
				os.close();
				is.close();
				part.renameTo(file);
			} catch (Exception e) {
				// Any failure returns null, which the worker treats as nothing to show, so the
				// placeholder stays in the view.
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
