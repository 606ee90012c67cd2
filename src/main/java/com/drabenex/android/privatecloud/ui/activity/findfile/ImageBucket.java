/*
 * Plain holder for one folder of images: its name, path, item count and image list.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public String path;
	public List<ImageItem> imageList;
}
