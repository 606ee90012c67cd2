/*
 * Stand-in for the Vitamio media player library (a renderer, not rebuilt): the player VideoView
 * hands to its listeners.
 */
package io.vov.vitamio;

public class MediaPlayer {
	private float speed = 1.0f;

	/**
	 * The speed is stored only, so nothing plays faster.
	 */
	public void setPlaybackSpeed(float speed) {
		this.speed = speed;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}
}
