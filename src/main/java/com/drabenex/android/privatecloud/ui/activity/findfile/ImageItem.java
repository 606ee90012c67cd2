/*
 * Serializable record of one image, with its ids, paths, selection flag and orientation, so lists
 * can pass through Intent extras.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile;

import java.io.Serializable;

public class ImageItem implements Serializable
{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	public int oriental = 0; /* orientation */
}
