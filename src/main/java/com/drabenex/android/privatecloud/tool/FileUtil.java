package com.drabenex.android.privatecloud.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for local files, working on plain paths.
 */
public class FileUtil {

	/**
	 * The file at path, or null when there is no such file.
	 */
	public static File isFile(String path) {
		// isFile is false for folders, so a folder's path also gives null.
		File file = new File(path);
		return file.isFile() ? file : null;
	}

	/**
	 * Gives each named file whose extension is oldExt the extension newExt; null for either
	 * leaves the files as they are.
	 */
	public static void ReNameExName(String[] names, String newExt, String oldExt) {
		if (names == null || newExt == null || oldExt == null) {
			return;
		}
		for (String name : names) {
			// The match is case-sensitive. With oldExt ".tmp" and newExt ".jpg", "a.tmp" becomes
			// "a.jpg". A failed rename is ignored.
			if (name.endsWith(oldExt)) {
				new File(name).renameTo(new File(name.substring(0, name.length() - oldExt.length()) + newExt));
			}
		}
	}

	/**
	 * Copies the folder src with everything in it into dest; false if anything failed.
	 */
	public static boolean copyAllFolder(String src, String dest) {
		File from = new File(src);
		File to = new File(dest);
		// The result of mkdirs is ignored. If the folder cannot be made, the file copies fail
		// instead.
		to.mkdirs();
		File[] files = from.listFiles();
		// A missing src, or one that is not a folder, gives false after dest has already been
		// created.
		if (files == null) {
			return false;
		}
		boolean ok = true;
		for (File file : files) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				// With &=, one failed subfolder makes the result false, but the remaining entries
				// are still copied.
				ok &= copyAllFolder(file.getPath(), target.getPath());
				continue;
			}
			try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
			} catch (IOException e) {
				// A failed file may leave a partial copy behind, and the loop goes on.
				ok = false;
			}
		}
		return ok;
	}
}
