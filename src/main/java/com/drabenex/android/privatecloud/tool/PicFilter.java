/*
 * Accepts directory entries whose names end with the given suffix, for use with File.list or
 * File.listFiles.
 */
package com.drabenex.android.privatecloud.tool;

import java.io.File;
import java.io.FilenameFilter;

public  class PicFilter implements FilenameFilter {
    public    String mFilterEnd;
    
    public PicFilter(String mFilterEnd)
    {
    	this.mFilterEnd = mFilterEnd;
    }
    
    @Override
    public boolean accept(File dir, String filename) {
    
        // Case-sensitive: with ".jpg" the name "a.JPG" is rejected, and an empty suffix accepts
        // every name.
        return filename.endsWith(mFilterEnd);
    }
 }
