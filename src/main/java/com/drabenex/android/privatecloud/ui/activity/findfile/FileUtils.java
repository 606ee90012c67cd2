/*
 * Names the folder that holds copies of chosen pictures and deletes the entries directly inside
 * it.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile;

import com.drabenex.android.privatecloud.data.SystemConst;

import java.io.File;

public class FileUtils {
	/** Where copies of chosen pictures are kept. */
	public static final String SDPATH = SystemConst.SDcard_Receiver_File_Path + "/formats/";

	/** Empties SDPATH. */
	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		// listFiles gives null when the folder is missing, and then the loop does nothing.
		for (int i = 0; files != null && i < files.length; i++) {
			// Only direct entries are deleted. A non-empty subfolder fails to delete and stays.
			files[i].delete();
		}
	}
}
