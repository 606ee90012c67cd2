/*
 * Singleton that fetches a micro thumbnail bitmap for a MediaStore image id; init must run first
 * so the content resolver is set.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class ThumbImgHelper  
{
	Context context;
	ContentResolver cr;
	
	private static ThumbImgHelper instance;
	public static ThumbImgHelper getHelper()
	{
		if (instance == null)
		{
			instance = new ThumbImgHelper();
		}
		
		return instance;
	}
	
	public void init(Context context)
	{
		// Only the first context is kept; later calls change nothing.
		if (this.context == null)
		{
			this.context = context;
			this.cr = context.getContentResolver();
		}
	}
	

	public Bitmap doDBRequestMap2(String imageId)
	{
		Bitmap bitmap;
		long id = 0;
		try {
			// If parsing throws, id stays 0 and the thumbnail lookup still runs with id 0.
			id = Long.parseLong(imageId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		return bitmap;
	}
	
}
