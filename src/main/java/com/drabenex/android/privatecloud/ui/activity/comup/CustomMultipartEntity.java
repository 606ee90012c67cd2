/*
 * Streams a multipart body through a wrapper that waits before each chunk while the entity is
 * paused. After each chunk it reports the running byte count to the listener. Another thread
 * pauses with setPauseWorkLock(true) and resumes with setPauseWorkLock(false), whose notifyAll
 * wakes the waiting writer.
 */
package com.drabenex.android.privatecloud.ui.activity.comup;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports the bytes written so far and holds still while paused.
 */
public class CustomMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;
	private boolean paused;

	public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	public synchronized void setPauseWorkLock(boolean pause) {
		paused = pause;
		// Wakes a writer waiting in write. A pause only takes effect at the start of the next
		// chunk.
		notifyAll();
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Waits on the entity's monitor, the same lock setPauseWorkLock takes. The loop
				// checks paused again after each wakeup.
				synchronized (CustomMultipartEntity.this) {
					try {
						while (paused) {
							CustomMultipartEntity.this.wait();
						}
					} catch (InterruptedException e) {
						// An interrupt while paused ends the write as an I/O error.
						throw new InterruptedIOException();
					}
				}
				out.write(b, off, len);
				// The running total counts every byte written, including the multipart headers and
				// boundaries, not just file data.
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				// Single bytes go through the array path, so they are paused and counted too.
				write(new byte[] {(byte) b}, 0, 1);
			}
		});
	}
}
