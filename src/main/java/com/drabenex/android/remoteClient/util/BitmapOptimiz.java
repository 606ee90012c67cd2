/*
 * getBitmap decodes a raw resource stream with the RGB_565 config, which drops alpha, and
 * getDrawable wraps that result in a BitmapDrawable built on the same resources.
 */
package com.drabenex.android.remoteClient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes large pictures with 2 bytes a pixel, to keep memory low.
 */
public class BitmapOptimiz {

	public static Bitmap getBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Decoding the raw stream, rather than the resource, applies no density scaling, so the
		// bitmap keeps the file's pixel size.
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
	}

	public static Drawable getDrawable(Context context, int resId) {
		return new BitmapDrawable(context.getResources(), getBitmap(context, resId));
	}
}
