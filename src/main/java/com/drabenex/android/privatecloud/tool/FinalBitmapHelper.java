/*
 * Builds one FinalBitmap image loader on SystemConst.appContext, as it is at construction time,
 * and configures its size limits, caches, thread count and placeholder. getInstance lazily creates
 * a shared instance. The getFromcache methods only read bitmaps already held in a loader's cache.
 */
package com.drabenex.android.privatecloud.tool;

import android.graphics.Bitmap;

import com.dbin.afinalbitmap.bitmap.FinalBitmap;
import com.drabenex.android.privatecloud.data.SystemConst;

import io.vov.vitamio.R;

/**
 * 图片下载工具类帮助类
 * 
 *
 */
public class FinalBitmapHelper {
	private static final String TAG = "FinalBitmapHelper";
	private static FinalBitmapHelper helper;
	private FinalBitmap imageLoader = null;

	public FinalBitmapHelper() {
		// maxWidth is fixed at 480, so neither of the first two tests passes and the last branch
		// leaves both limits at 150.
		int maxWidth = 480;
		int bigImgH = 150;
		int smallImgH = 150;
		if (maxWidth > 720) {
			bigImgH = 250;
			smallImgH = 250;
		} else if (maxWidth > 480 && maxWidth <= 720) {
			bigImgH = 200;
			smallImgH = 200;
		} else if (maxWidth <= 480) {
			bigImgH = 150;
			smallImgH = 150;
		}
		imageLoader = FinalBitmap.create(SystemConst.appContext);
		// bigImgH becomes the maximum width and smallImgH the maximum height, so both are 150
		// here.
		imageLoader.configBitmapMaxWidth(bigImgH);
		imageLoader.configBitmapMaxHeight(smallImgH);
		imageLoader.configMemoryCachePercent(0.2f);
		imageLoader.configBitmapLoadThreadSize(3);
		// 30 * 1024 * 1024 = 31,457,280 bytes of disk cache.
		imageLoader.configDiskCacheSize(30 * 1024 * 1024);
		// 默认加载图片
		imageLoader.configLoadingImage(R.drawable.ic_launcher);
	}

	public static FinalBitmapHelper getInstance() {
		if (helper == null) {
			helper = new FinalBitmapHelper();
		}
		return helper;
	}
	
	/**
	 * Reads through this instance's own loader, not the shared helper's; returns null when the url
	 * is empty or the cache holds nothing for it.
	 */
	public Bitmap getFromcache(String url) {
		if (helper == null) {
			helper = new FinalBitmapHelper();
		}
		Bitmap mbit = null;
		if (!StringUtil.isEmpty(url)) {
			mbit = imageLoader.getBitmapFromCache(url);
		}
		return mbit;
	}
	
	/**
	 * Reads only from the loader passed in; creating the shared helper here has no effect on the
	 * result.
	 */
	public static Bitmap getFromcache(String url,FinalBitmap imageLoader) {
		if (helper == null) {
			helper = new FinalBitmapHelper();
		}
		Bitmap mbit = null;
		if (!StringUtil.isEmpty(url)) {
			mbit = imageLoader.getBitmapFromCache(url);
		}
		return mbit;
	}

	public FinalBitmap getImageLoader() {
		return imageLoader;
	}
}
