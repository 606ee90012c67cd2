/*
 * Plays the MediaItem passed in the intent under ContentActivity.MEDIA_ITEM, either in the local
 * VideoView or on a renderer. changePlayer() chooses by isBoxPlay() and runs at the end of
 * onCreate. mMediaInfo, mAudioManager, device and controller are inherited from
 * PlayerBasseActivity.
 */
package com.drabenex.android.mediaplayer.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabenex.android.mediaplayer.upnp.MediaItem;
import com.drabenex.android.smartRC.R;

import io.vov.vitamio.widget.VideoView;

/**
 * Plays a media server's item on the phone, or hands it to a renderer chosen with the player
 * button; the volume bar sets the volume where it plays.
 */
public class MediaPlayerActivity extends PlayerBasseActivity {
	private VideoView mVideoView;
	private TextView mPlayerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_player);
		mMediaInfo = (MediaItem) getIntent().getSerializableExtra(ContentActivity.MEDIA_ITEM);
		((TextView) findViewById(R.id.title_txt)).setText(mMediaInfo.getTitle());
		mPlayerText = (TextView) findViewById(R.id.player_txt);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		SeekBar volume = (SeekBar) findViewById(R.id.volume_bar);
		// The bar's range is the music stream's maximum, so a progress value is a volume step.
		volume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags call setSound; changes made in code are ignored so updating the
				// bar sends nothing back.
				if (fromUser) {
					setSound(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		changePlayer();
	}

	/** Plays here, or stops here and hands the item to the chosen renderer. */
	@Override
	public void changePlayer() {
		if (isBoxPlay()) {
			// Local playback stops before the handoff, so the item doesn't play in both places.
			mVideoView.stopPlayback();
			mPlayerText.setText(device.getFriendlyName());
			deliverToBoxPlayer();
		} else {
			mPlayerText.setText(R.string.local_player);
			// The item's resource URL is played directly as the video path.
			mVideoView.setVideoPath(mMediaInfo.getRes());
		}
	}

	@Override
	public void deliverToBoxPlayer() {
		// play() waits for the renderer's answers, so it runs on a new thread; its result is not
		// checked.
		new Thread() {
			public void run() {
				controller.play(device, mMediaInfo);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
