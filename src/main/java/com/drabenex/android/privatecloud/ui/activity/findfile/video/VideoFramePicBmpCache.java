package com.drabenex.android.privatecloud.ui.activity.findfile.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of local videos (a frame) and pictures, made off the main thread and kept in memory.
 */
public class VideoFramePicBmpCache {
	/**
	 * Holds at most 64 bitmaps: the default LruCache size counts each entry as 1, not by bytes.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(64);
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** The bitmap shown until a thumbnail is ready; may be null. */
	private final Bitmap mLoading;

	public VideoFramePicBmpCache(Bitmap loading) {
		mLoading = loading;
	}

	/** Shows the thumbnail of path unless the view's tag has moved on to another path. */
	public void displayBmp(final ImageView iv, final String path) {
		Bitmap bitmap = mCache.get(path);
		iv.setImageBitmap(bitmap != null ? bitmap : mLoading);
		// A null path shows the loading bitmap and starts no work.
		if (bitmap != null || path == null) {
			return;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				// A file that yields no video frame is decoded as a picture at a quarter of its
				// width and height, a sixteenth of its pixels.
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				if (thumb == null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					thumb = BitmapFactory.decodeFile(path, options);
				}
				// A failed file is not cached, so it is tried again on the next display.
				if (thumb == null) {
					return;
				}
				final Bitmap done = thumb;
				mCache.put(path, done);
				mHandler.post(new Runnable() {
					public void run() {
						// The view may have been recycled for another path meanwhile; only a tag
						// still equal to path gets the bitmap.
						if (path.equals(iv.getTag())) {
							iv.setImageBitmap(done);
						}
					}
				});
			}
		});
	}
}
