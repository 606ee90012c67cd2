/*
 * Decodes image bytes and saves them as a maximum-quality JPEG, named by the current time, in a
 * fixed folder on external storage; it reports the outcome as a boolean.
 */
package com.drabenex.android.remoteClient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenShot {
	private static final String FILE_ROOTPATH =
			Environment.getExternalStorageDirectory().getPath();
	/**
	 * Built once at class load from the external storage root, so later changes to that root are
	 * not picked up.
	 */
	private static final String DIRECTORY_CACHE = FILE_ROOTPATH + "/NesTV/ScreenShot";

	/**
	 * Returns false when storage is not mounted, data is null, the folder cannot be created, the
	 * bytes do not decode, or writing throws IOException.
	 */
	public static boolean save(byte[] data) {
		boolean ret = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
				data != null) {
			File dir = new File(DIRECTORY_CACHE);
			if (dir.exists() || dir.mkdirs()) {
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
				// Names have one-second resolution, so two saves within the same second share a
				// path and the later one overwrites the earlier.
				String filename = df.format(new Date()) + ".jpg";
				String filepath = DIRECTORY_CACHE + "/" + filename;
				try {
					// decodeByteArray returns null for bytes that are not an image; then nothing
					// is written.
					Bitmap bt = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bt == null) {
						return false;
					}
					FileOutputStream out = new FileOutputStream(filepath);
					bt.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
					ret = true;
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}

	public static String getFileRootPath() {
		return DIRECTORY_CACHE;
	}
}
