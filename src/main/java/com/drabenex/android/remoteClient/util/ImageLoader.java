/*
 * Loads app icons into ImageViews off the UI thread, looking each one up in a memory cache, then a
 * file cache, then fetching it through RcAction. imageViews records the latest URL requested for
 * each view. A load whose URL is no longer the latest for its view is dropped, so recycled views
 * don't show a stale icon. The work runs on a pool of five threads, and results are posted back to
 * the view's Activity for display.
 */
package com.drabenex.android.remoteClient.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drabenex.android.remoteClient.cache.FileCache;
import com.drabenex.android.remoteClient.cache.MemoryCache;
import com.drabenex.android.remoteClient.struct.AppIcon;
import com.drabenex.android.remoteClient.upnp.RcAction;

import io.vov.vitamio.R;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache = new FileCache();
	/**
	 * Weak keys let views be collected once nothing else holds them; the map is synchronized
	 * because pool threads read it while the UI thread writes to it.
	 */
	private Map<android.widget.ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<android.widget.ImageView, String>());
	private RcAction mAction = null;
	// thread pool
	private ExecutorService executorService = null;
	private final int stub_id = R.drawable.ic_launcher;

	public ImageLoader(Context context, RcAction rcAction) {
	    executorService = Executors.newFixedThreadPool(5);
	    mAction = rcAction;
	}

	// setting input image to show the right image
	public void DisplayImage(String url, ImageView imageView) {
		// 存进ImageView
	    imageViews.put(imageView, url);
	    // 获取图片
	    AppIcon appIcon = new AppIcon(url, imageView);
	    // The mapping is stored before the task is submitted, so the task's reuse check sees this
	    // URL; the stub shows until the result arrives.
	    executorService.submit(new IconLoader(appIcon));
	    // set default picture
	    imageView.setImageResource(stub_id);
    }

	/**
	 * Exceptions from either cache or the fetch are swallowed, and null means the icon could not
	 * be obtained from any source.
	 */
	private Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		// read from cache
		try {
			bitmap = memoryCache.get( url );
		} catch( Exception e ) {
			e.printStackTrace();
		}

		if (null != bitmap) {
			return bitmap;
		}
		
		try {
			bitmap = fileCache.get( url );
		} catch( Exception e ) {
			e.printStackTrace();
		}

		if (null != bitmap) {
			return bitmap;
		} else {
			try {
				bitmap = mAction.GetAppIcon(url);
			} catch( Exception e ) {
				bitmap = null;
			}
		}

		return bitmap;
	}

	// loads the icon of an AppIcon in the background
	private class IconLoader implements Runnable {
		private AppIcon mAppIcon = null;

		public IconLoader(AppIcon appIcon) {
			mAppIcon = appIcon;
		}

		@Override
		public void run() {
			if( imageViewReused(mAppIcon) ) {
				return;
			}

			Bitmap bmp = getBitmap( mAppIcon.url );

			if( null != bmp ) {
				try {
					// Every non-null result is written to both caches, including one that was just
					// read from a cache.
					memoryCache.put( mAppIcon.url, bmp );
					fileCache.put( mAppIcon.url, bmp );
				} catch( IOException e ) {
					e.printStackTrace();
				}
			}

			// check ImageView result
			if( !imageViewReused(mAppIcon) ) {
				BitmapDisplayer imgDisplayData = new BitmapDisplayer(bmp, mAppIcon);
				// The view's context must be an Activity, since the result is posted with
				// runOnUiThread.
				Activity a = (Activity) mAppIcon.imageView.getContext();
				a.runOnUiThread(imgDisplayData);
			}
		}
	}

	// using when show picture on UI
	private class BitmapDisplayer implements Runnable {
		private Bitmap bitmap = null;
		private AppIcon appIcon = null;

		public BitmapDisplayer( Bitmap bm, AppIcon ai ) {
			bitmap = bm;
			appIcon = ai;
		}

		@Override
		public void run() {
			// Checked again on the UI thread, because the view may be bound to another URL while
			// the post waits.
			if(imageViewReused(appIcon)) {
				return;
			}

			if( null != bitmap ) {
				appIcon.imageView.setImageBitmap(bitmap);
			} else {
				appIcon.imageView.setImageResource(stub_id);
			}
		}
	}

	private boolean imageViewReused(AppIcon appIcon) {
		String tag = (String) imageViews.get(appIcon.imageView);
		// A missing entry also counts as reused, so a view with no recorded URL is never updated.
		if(tag == null || !tag.equals(appIcon.url)) {
			return true;
		}

		return false;
	}
}
