package com.drabenex.android.privatecloud.ui.activity.download.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP into localFile, going on from the bytes already there (a Range
 * request). While paused the transfer waits; delete stops it and removes the file. Progress goes
 * to the handler as what=1, obj=url, arg1=percent.
 */
public class Downloader {
	private final String mUrl;
	private final File mLocalFile;
	private final Context mContext;
	private Handler mHandler;
	private long mFileSize;
	private long mDone;
	private boolean mPaused;
	private boolean mDeleted;

	/**
	 * A fileSize of 0 or less means the size is asked from the server in getDownloaderInfors.
	 */
	public Downloader(String url, String localFile, int threadCount, Context context, Handler handler, long fileSize) {
		mUrl = url;
		mLocalFile = new File(localFile);
		mContext = context;
		mHandler = handler;
		mFileSize = fileSize;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** Finds how much is already here and, when unknown, how large the file is. */
	public void getDownloaderInfors() throws IOException {
		// Whatever is already in the local file counts as downloaded, and the transfer resumes
		// after it.
		mDone = mLocalFile.exists() ? mLocalFile.length() : 0;
		if (mFileSize <= 0) {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setRequestMethod("HEAD");
			// getContentLength gives -1 when the reply carries no length.
			mFileSize = conn.getContentLength();
			conn.disconnect();
		}
	}

	public void download() throws IOException, InterruptedException {
		if (mDone < mFileSize) {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// Asks for the bytes from the first missing one on: with 1000 bytes done,
			// "bytes=1000-".
			conn.setRequestProperty("Range", "bytes=" + mDone + "-");
			try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(mLocalFile, "rw")) {
				// A 206 reply starts at mDone. Any other reply carries the whole file, so writing
				// starts again at 0 and mDone is reset.
				out.seek(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? mDone : (mDone = 0));
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					synchronized (this) {
						// A pause takes hold after a chunk is read and before it is written.
						// delete also ends the wait.
						while (mPaused && !mDeleted) {
							wait();
						}
					}
					// Checked after the wait, so a delete made while paused stops the transfer
					// here.
					if (mDeleted) {
						break;
					}
					out.write(buf, 0, n);
					mDone += n;
					progress();
				}
			} finally {
				conn.disconnect();
			}
		}
		// Delete removes the partial file, and the caller gets an IOException.
		if (mDeleted) {
			mLocalFile.delete();
			throw new IOException("deleted");
		}
		// A stream that ends early fails, but the bytes stay in the file for the next call to
		// resume from.
		if (mDone < mFileSize) {
			throw new IOException("incomplete: " + mDone + " of " + mFileSize);
		}
		progress();
	}

	private void progress() {
		// Read once, so the null check and the send use the same handler even if setHandler runs
		// meanwhile.
		Handler handler = mHandler;
		if (handler != null) {
			// Computed in long: 512 of 2048 gives 25. An unknown size reports 100.
			Message msg = handler.obtainMessage(1, mFileSize > 0 ? (int) (100 * mDone / mFileSize) : 100, 0, mUrl);
			handler.sendMessage(msg);
		}
	}

	public synchronized void pause() {
		mPaused = true;
	}

	/** Resumes a paused download. */
	public synchronized void reset() {
		mPaused = false;
		notifyAll();
	}

	public synchronized void delete(String url) {
		mDeleted = true;
		notifyAll();
	}
}
