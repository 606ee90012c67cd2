/*
 * Decodes pictures for ImageViews on a fixed thread pool. display() checks the LruCache on the
 * calling thread, tags the view with the url and hands the rest to the executor. The worker calls
 * load(), which reads a cache file or downloads and then decodes with a sample size. The worker
 * stores the bitmap in the memory cache and posts back to the main-looper Handler, which sets it
 * only if the view's tag still equals the url. The setters only change fields read later: the
 * thread count matters only until the first display() creates the pool, and
 * configMemoryCachePercent replaces the cache, dropping what it held.
 */
package com.dbin.afinalbitmap.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews: the loading image first, then the picture, scaled down
 * to the configured size, from the memory cache, the disk cache or the network.
 */
public class FinalBitmap {
	private final Context mContext;
	/**
	 * Bound to the main looper so bitmaps reach views on the UI thread, whichever worker decoded
	 * them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Decode target for the sample-size loop in load(); both bounds must still be met after each
	 * halving.
	 */
	private int mMaxWidth = 200;
	private int mMaxHeight = 200;
	private int mLoadingImage;
	private int mThreadSize = 3;
	/**
	 * Byte limit for the afinal cache directory, checked before each new file is written.
	 */
	private long mDiskCacheSize = 10 * 1024 * 1024;
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Created lazily by the first display() with mThreadSize threads.
	 */
	private ExecutorService mExecutor;

	private FinalBitmap(Context context) {
		mContext = context;
		configMemoryCachePercent(0.1f);
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void configBitmapMaxWidth(int width) {
		mMaxWidth = width;
	}

	public void configBitmapMaxHeight(int height) {
		mMaxHeight = height;
	}

	public void configMemoryCachePercent(float percent) {
		// Capacity is in bytes because sizeOf counts each bitmap by getByteCount; for example, 256
		// MiB maxMemory at 0.1 allows about 25.6 MiB of bitmaps.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * percent)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void configBitmapLoadThreadSize(int size) {
		mThreadSize = size;
	}

	public void configDiskCacheSize(int size) {
		mDiskCacheSize = size;
	}

	public void configLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public Bitmap getBitmapFromCache(String url) {
		return mMemoryCache.get(url);
	}

	/**
	 * Shows loadingImage (or the configured one when 0) until the picture at url is loaded; a
	 * view that was given another url meanwhile keeps that one.
	 */
	public void display(final String url, final ImageView view, int loadingImage) {
		Bitmap cached = mMemoryCache.get(url);
		// Tagged before the early return so that a pending load for an earlier url on this
		// recycled view finds a different tag and is dropped.
		view.setTag(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// A non-zero argument wins; 0 falls back to the configured image, and if that is 0 too the
		// view keeps whatever it showed.
		int placeholder = loadingImage != 0 ? loadingImage : mLoadingImage;
		if (placeholder != 0) {
			view.setImageResource(placeholder);
		}
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(mThreadSize);
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				// load() gives null on any failure; the view keeps its placeholder and nothing is
				// cached.
				if (bitmap == null) {
					return;
				}
				mMemoryCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		try {
			File dir = new File(mContext.getCacheDir(), "afinal");
			dir.mkdirs();
			// The file name is the hex of url.hashCode(), so urls with equal hashes map to the
			// same file.
			File cacheFile = new File(dir, Integer.toHexString(url.hashCode()));
			byte[] data;
			if (cacheFile.exists()) {
				data = Files.readAllBytes(cacheFile.toPath());
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try (InputStream in = conn.getInputStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					data = out.toByteArray();
				} finally {
					conn.disconnect();
				}
				// Files are only ever added here, so once the directory reaches the limit, later
				// downloads are decoded but not stored.
				if (dirSize(dir) + data.length <= mDiskCacheSize) {
					try (FileOutputStream out = new FileOutputStream(cacheFile)) {
						out.write(data);
					}
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the size; with a 1600x1200 picture and 200x200 bounds, 800x600
			// and 400x300 pass, 200x150 fails, so inSampleSize ends at 4.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= mMaxWidth && options.outHeight / (options.inSampleSize * 2) >= mMaxHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}

	private static long dirSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			size += files[i].length();
		}
		return size;
	}
}
