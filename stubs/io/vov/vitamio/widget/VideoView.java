/*
 * Stand-in for Vitamio's VideoView (a renderer, not rebuilt): it decodes nothing. Given a path it
 * opens the stream, reads it on a thread (counting buffered percent) and reports prepared,
 * buffering and completion, or an error when the stream can't be read, to the listeners on the
 * main thread. It draws a plain dark surface.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.InputStream;
import java.net.URL;

/**
 * Unlike Vitamio's VideoView, which decodes and draws video, this one only reads the stream.
 * setVideoLayout, setVideoQuality and setHardwareDecoder are ignored, and pause and start only
 * flip isPlaying. Prepared fires after the first bytes arrive. The buffering percent is bytes read
 * over bufferSize, so 512 KiB of the default 1 MiB gives 50. Any read failure reports an error
 * with what 1 and extra 0.
 */
public class VideoView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MediaPlayer player = new MediaPlayer();
	private MediaPlayer.OnPreparedListener onPrepared;
	private MediaPlayer.OnCompletionListener onCompletion;
	private MediaPlayer.OnErrorListener onError;
	private MediaPlayer.OnInfoListener onInfo;
	private MediaPlayer.OnBufferingUpdateListener onBuffering;
	private int bufferSize = 1024 * 1024;
	private volatile Thread reader;
	private volatile boolean playing;
	private String path;

	public VideoView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x10, 0x10, 0x18));
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0x10, 0x10, 0x18));
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onError = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfo = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBuffering = l;
	}

	public void setBufferSize(int size) {
		bufferSize = size;
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setVideoQuality(int quality) {
	}

	public void setHardwareDecoder(boolean hardware) {
	}

	/** The stream being played, or null. */
	public String getVideoPath() {
		return path;
	}

	public void setVideoPath(final String path) {
		stopPlayback();
		this.path = path;
		playing = true;
		reader = new Thread(new Runnable() {
			public void run() {
				long read = 0;
				try (InputStream in = new URL(path).openStream()) {
					byte[] buf = new byte[8192];
					boolean prepared = false;
					for (int n; (n = in.read(buf)) > 0 && reader == Thread.currentThread(); ) {
						read += n;
						final int percent = (int) Math.min(100, 100 * read / bufferSize);
						handler.post(() -> {
							if (onBuffering != null) onBuffering.onBufferingUpdate(player, percent);
						});
						if (!prepared) {
							prepared = true;
							handler.post(() -> {
								if (onPrepared != null) onPrepared.onPrepared(player);
							});
						}
					}
					handler.post(() -> {
						if (onCompletion != null) onCompletion.onCompletion(player);
					});
				} catch (Exception e) {
					handler.post(() -> {
						if (onError != null) onError.onError(player, 1, 0);
					});
				}
			}
		}, "vitamio-standin");
		reader.setDaemon(true);
		reader.start();
	}

	public void stopPlayback() {
		reader = null;
		playing = false;
		path = null;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void pause() {
		playing = false;
	}

	public void start() {
		playing = path != null;
	}
}
