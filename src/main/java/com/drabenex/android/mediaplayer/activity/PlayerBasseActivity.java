/*
 * Abstract base for player screens that play either locally or on a remote UPnP Device chosen in a
 * DlnaBoxChoiceWindow. onCreate creates the MultiPointController and the AudioManager.
 * choosePlayer updates the device field and the isBoxPlay flag, then calls the subclass's
 * changePlayer. Controller calls run on new threads, while local volume goes straight to
 * AudioManager.
 */
package com.drabenex.android.mediaplayer.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.drabenex.android.mediaController.engine.MultiPointController;
import com.drabenex.android.mediaplayer.upnp.MediaItem;
import com.drabenex.android.remoteClient.gui.DlnaBoxChoiceWindow;

import org.cybergarage.upnp.Device;

public abstract class PlayerBasseActivity extends BaseActivity {
	protected MultiPointController controller;
	protected Device device;
	public static final String IS_TO_BOX="isToBox";
	public static final String TAG =PlayerBasseActivity.class.getName();
	protected AudioManager mAudioManager;
	protected boolean isBoxPlay = false;
	protected MediaItem mMediaInfo = new MediaItem();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDmc();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void initDmc(){
		 controller =new MultiPointController();
	}
    public boolean isBoxPlay() {
		return isBoxPlay;
	}
	public void setBoxPlay(boolean isBoxPlay) {
		this.isBoxPlay = isBoxPlay;
	}
	
	public abstract void changePlayer();
	public abstract void deliverToBoxPlayer();
	public void choosePlayer(View v){
		DlnaBoxChoiceWindow dlnaBoxChoiceWindow =new DlnaBoxChoiceWindow(this){
			@Override
			public void choicedDevice(final Device device) {
				if(device==null){
					setBoxPlay(false);
					if(PlayerBasseActivity.this.device!=null){
						new Thread(){
							@Override
							public void run() {
								if(PlayerBasseActivity.this.device!=null)
								controller.stop(PlayerBasseActivity.this.device);
								PlayerBasseActivity.this.device = device;
							}
						}.start();
						
					}else{
						PlayerBasseActivity.this.device = device;
					}
					changePlayer();
				
					
				}else{
					setBoxPlay(true);
					PlayerBasseActivity.this.device = device;
					changePlayer();
					
				}
			}
		};
		dlnaBoxChoiceWindow.show(v);
		
	}
	
	/**
	 * In box mode the value is sent to the remote device; otherwise it sets STREAM_MUSIC directly,
	 * and flags 0 means no volume UI is shown.
	 */
	public void setSound(final int sound) {
		if(isBoxPlay()){
			new Thread(){
				public void run() {
					if(device!=null)
						controller.setVolume(device,sound);
				};
			}.start();
			
		}else{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sound, 0);
		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Remote playback is stopped on a background thread, which calls finish once stop returns.
		if(controller!=null&&device!=null)
			new Thread(){
				public void run() {
					controller.stop(device);
					finish();
				};
			}.start();
		
	}
}
