/*
 * Wraps a File so that sorting puts folders before files, each group by name without regard to
 * case.
 */
package com.drabenex.android.privatecloud.ui.activity;

import java.io.File;

/**
 * Sorts folders before files, each by name ignoring case.
 */
public class FileWrapper implements Comparable<FileWrapper> {
	private final File file;

	public FileWrapper(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public int compareTo(FileWrapper other) {
		// Checked before the names, so a folder named z still comes before a file named a.
		if (file.isDirectory() != other.file.isDirectory()) {
			return file.isDirectory() ? -1 : 1;
		}
		return file.getName().compareToIgnoreCase(other.file.getName());
	}
}
