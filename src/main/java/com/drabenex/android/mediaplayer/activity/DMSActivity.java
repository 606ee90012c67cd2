/*
 * Lists UPnP media servers found on the network and, once bound to MediaService, also publishes
 * this device's own videos, audio and images as a media server. onCreate builds the views,
 * connects the device list to the shared AllShareProxy and DMSDeviceBrocastFactory, and binds the
 * service. onResume starts a fresh search, and each device-change callback refreshes the list from
 * the proxy. When the service connects, a CreateMediaDevice is registered and prepareMediaServer
 * fills ContentTree with one container per media kind under root "0". Choosing a row stores that
 * device in the proxy and opens ContentActivity.
 */
package com.drabenex.android.mediaplayer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.drabenex.android.mediaServer.CreateMediaDevice;
import com.drabenex.android.mediaplayer.proxy.AllShareProxy;
import com.drabenex.android.mediaplayer.proxy.IDeviceChangeListener;
import com.drabenex.android.mediaplayer.upnp.DMSDeviceBrocastFactory;
import com.drabenex.android.remoteClient.adapter.DeviceAdapter;
import com.drabenex.android.remoteClient.struct.ContentNode;
import com.drabenex.android.remoteClient.struct.ContentTree;
import com.drabenex.android.remoteClient.upnp.MediaService;
import com.drabenex.android.smartRC.R;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;

/**
 * Registered as the listener of mBrocastFactory in initData, so onDeviceChange runs for each
 * reported change until onDestroy unregisters it.
 */
public class DMSActivity extends BaseActivity implements IDeviceChangeListener{
	
	private final static String	TAG = "DMSActivity";
	
	// widget
	private ImageButton mBtnBack = null;
	
	private ImageButton	mBtnSearch = null;
	
	// mediaserver
	private AndroidUpnpService mUpnpService = null;
	/**
	 * Built at most once per activity instance, on a successful service connection; its getAddress
	 * supplies the host part of every published resource URL.
	 */
	private CreateMediaDevice mMediaDevice = null;
	/**
	 * Set only after all three media blocks of prepareMediaServer finish, so the containers are
	 * not added to ContentTree a second time.
	 */
	private boolean	serverPrepared = false;
	
	// data
	private ListView mDevListView = null;
	private DeviceAdapter mDevAdapter = null;
	
	// proxy
	private AllShareProxy mAllShareProxy = null;
	
	// device change listener
	private DMSDeviceBrocastFactory mBrocastFactory = null;
	
	/**
	 * initView must run before initData, because initData sets the adapter on the ListView that
	 * initView looks up. The local media server is set up in the connection callback, not here;
	 * BIND_AUTO_CREATE starts MediaService if it is not already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_dmslist);
		
		initView();
		
		initData();
		bindService(new Intent(this, MediaService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Simulating a click reuses the search handler, so each return to this screen resets and
	 * restarts the proxy's search.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// search device
		mBtnSearch.performClick();		
	}	
	
	/**
	 * The listener is unregistered before unbinding, so no device-change callback reaches this
	 * activity while it is being destroyed.
	 */
	@Override
	protected void onDestroy() {
		
		// 去注册监听器
		mBrocastFactory.unRegisterListener();
		unbindService(mServiceConnection);
		
		super.onDestroy();
	}

	private void initView() {
		
		// find view
		mBtnBack = (ImageButton)findViewById(R.id.back_btn);
		mBtnSearch = (ImageButton)findViewById(R.id.search_btn);
		
		// init
		mBtnBack.setOnClickListener(mOnClickListener);
		mBtnSearch.setOnClickListener(mOnClickListener);
		
		mDevListView = (ListView)findViewById(R.id.device_list);
		mDevListView.setOnItemClickListener(mOnItemClickListener);
	}
	
	/**
	 * The adapter starts empty and is filled only by updateDeviceList, which runs when the
	 * broadcast factory reports a change.
	 */
	private void initData() {
		
		// 获取代理
		mAllShareProxy = AllShareProxy.getInstance(DMSActivity.this);
		
		// 数据适配器
		mDevAdapter = new DeviceAdapter(DMSActivity.this, new ArrayList<Device>());
		mDevListView.setAdapter(mDevAdapter);
		
		// 注册监听器
		mBrocastFactory = new DMSDeviceBrocastFactory(DMSActivity.this);
		mBrocastFactory.registerListener(this);
		
	}
	
	/**
	 * 更新列表
	 */
	private void updateDeviceList() {
		
		// 获取当前设备列表
		List<Device> devList = mAllShareProxy.getDMSDeviceList();

		// 更新列表
		mDevAdapter.refreshData(devList);
	}
	
	/** 当设备发生变化时被调用 */
	@Override
	public void onDeviceChange(boolean isSelDeviceChange) {
		
		// 更新当前设备列表
		updateDeviceList();
	}

	/** 返回 / 搜索设备 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Back ends the proxy's search before leaving the screen; search calls resetSearch and
			// then startSearch, the same pair that onResume triggers.
			switch(v.getId()) {
			
			case R.id.back_btn:
				mAllShareProxy.exitSearch();
				onBackPressed();
				break;
				
			case R.id.search_btn:
				mAllShareProxy.resetSearch();
				mAllShareProxy.startSearch();
				break;
			}
		}
	};
	
	/** 选择设备 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 更新当前设备
			Device	sDev = (Device)parent.getItemAtPosition(position);
			mAllShareProxy.setDMSSelectedDevice(sDev);
			
			Intent intent = new Intent(DMSActivity.this, ContentActivity.class);
			DMSActivity.this.startActivity(intent);
		}		
	};

	// UPnP Service连接对象
	private ServiceConnection	mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mUpnpService = (AndroidUpnpService) service;
			Log.d(TAG, "DMSActivity.Connected to UPnP Service");
			
			// The null check means later reconnections reuse the existing device. If the
			// constructor throws, the field stays null and the next connection tries again.
			if(mMediaDevice == null) {
				
				try {
					mMediaDevice = new CreateMediaDevice(DMSActivity.this);
					mUpnpService.getRegistry().addDevice(mMediaDevice.getDevice());
					prepareMediaServer();
				} catch (Exception e) {
					// Any exception from creation, registration or prepareMediaServer is only
					// logged; the device list keeps working without a local server.
					Log.d(TAG, "DMSActivity.serviceConnection.Exception");
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mUpnpService = null;
		}
	};
	
	/**
	 * Runs three similar blocks. Each creates a container under the root node, queries
	 * MediaStore's external table for its kind, and adds one item per row both to the container
	 * and to ContentTree. The containers get ids 1, 2 and 3, and every item names its container as
	 * parent.
	 */
	private void prepareMediaServer() throws UnknownHostException
	{
		if(!serverPrepared) {
			
			ContentNode rootNode = ContentTree.getRootNode();
			// video node
			{
				// create container
				Container	video_container = new Container();
				// Unlike the audio and image containers, this one is built with setters and has no
				// creator. Its child count starts at 0 and grows by one per item added below.
				video_container.setClazz(new DIDLObject.Class("object.container"));
				video_container.setId("1");
				video_container.setParentID("0");
				video_container.setTitle("Videos");
				video_container.setRestricted(true);
				video_container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				video_container.setChildCount(0);
				
				// put video container
				rootNode.getContainer().addContainer(video_container);
				// The root's child count is raised by hand for each container, so after all three
				// blocks it has grown by 3.
				rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount().intValue() + 1);
				ContentTree.addNode("1", new ContentNode("1", video_container));
				
				// get all video info
				String[] video_projection = new String[]{
					MediaStore.Video.Media._ID,
					MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.ARTIST,
					MediaStore.Video.Media.MIME_TYPE,
					MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.RESOLUTION,
				};
				
				Cursor video_cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video_projection, null, null, null);
				// moveToFirst returns false on an empty table, so the loop never runs and the
				// container keeps a child count of 0.
				if(video_cursor.moveToFirst()) {
				
					do {
						// get needed video info from cursor
						String video_id = "video-item-" + video_cursor.getInt(video_cursor.getColumnIndex(MediaStore.Video.Media._ID));
						String video_title = video_cursor.getString(video_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
						String video_creator = video_cursor.getString(video_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
						
						String video_filepath = video_cursor.getString(video_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						String video_mimetype = video_cursor.getString(video_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
						// A row without a type/subtype MIME type is skipped, so the other files are
						// still published.
						if (video_mimetype == null || video_mimetype.indexOf('/') < 0) continue;
						// A continue inside a do-while jumps to the moveToNext test, so a skipped
						// row still advances the cursor.
						long video_size = video_cursor.getLong(video_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
						long video_duration = video_cursor.getLong(video_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
						// The resource below splits MIME_TYPE at its first '/'. "video/mp4" gives
						// type "video" and subtype "mp4".
						String video_resolution = video_cursor.getString(video_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
										
						// create video item
						Res res = new Res(new MimeType(video_mimetype.substring(0, video_mimetype.indexOf('/')), video_mimetype.substring(video_mimetype.indexOf('/')+1)), 
								video_size, "http://"+mMediaDevice.getAddress()+"/"+video_id);
						// Milliseconds are split into hours, minutes and seconds without zero
						// padding: 3725000 ms gives 1, 2 and 5, so "1:2:5".
						res.setDuration("" + (video_duration/3600000) + ":" + ((video_duration%3600000)/60000) + ":" + ((video_duration%60000)/1000));
						res.setResolution(video_resolution);
						// The same video_id is both the ContentTree key and the last path segment
						// of the resource URL.
						VideoItem videoItem = new VideoItem(video_id, "1", video_title, video_creator, res);
					
						// put video item
						video_container.addItem(videoItem);
						video_container.setChildCount(video_container.getChildCount().intValue() + 1);
						// The node also keeps the path from MediaStore's DATA column, which links
						// the published id to the file on disk.
						ContentTree.addNode(video_id, new ContentNode(video_id, videoItem, video_filepath));
						
						Log.d(TAG, "DMSActivity.added video item "+video_title+"from "+video_filepath);
						
					} while(video_cursor.moveToNext());
				}
				
				video_cursor.close();
				
			}
			
			// audio node
			{
				// create container
				Container	audio_container = new Container("2", "0", "Audios", "GNaP MediaServer", new DIDLObject.Class("object.container"), Integer.valueOf(0));
				// Built with the full constructor: id 2, parent 0, child count 0. Restriction and
				// write status are still set separately.
				audio_container.setRestricted(true);
				audio_container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				
				// put audio container
				rootNode.getContainer().addContainer(audio_container);
				rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount().intValue() + 1);
				ContentTree.addNode("2", new ContentNode("2", audio_container));
				
				// get all audio info
				String[] audio_projection = new String[]{
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ALBUM,
				};
				
				Cursor audio_cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio_projection, null, null, null);
				if(audio_cursor.moveToFirst()) {
				
					do {
						// get needed audio info from cursor
						String audio_id = "audio-item-" + audio_cursor.getInt(audio_cursor.getColumnIndex(MediaStore.Audio.Media._ID));
						String audio_title = audio_cursor.getString(audio_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
						String audio_creator = audio_cursor.getString(audio_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						String audio_filepath = audio_cursor.getString(audio_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						String audio_mimetype = audio_cursor.getString(audio_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
						// A row without a type/subtype MIME type is skipped, so the other files are
						// still published.
						if (audio_mimetype == null || audio_mimetype.indexOf('/') < 0) continue;
						long audio_size = audio_cursor.getLong(audio_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
						long audio_duration = audio_cursor.getLong(audio_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
						String audio_album = audio_cursor.getString(audio_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
										
						// create audio item
						Res res = new Res(new MimeType(audio_mimetype.substring(0, audio_mimetype.indexOf('/')), audio_mimetype.substring(audio_mimetype.indexOf('/')+1)), 
								audio_size, "http://"+mMediaDevice.getAddress()+"/"+audio_id);
						// Same unpadded h:m:s format as for videos; 59000 ms gives "0:0:59".
						res.setDuration("" + (audio_duration/3600000) + ":" + ((audio_duration%3600000)/60000) + ":" + ((audio_duration%60000)/1000));
						// The artist string serves both as creator and as the Performer role, and
						// no resolution is set for audio.
						MusicTrack musicTrack = new MusicTrack(audio_id, "2", audio_title, audio_creator, audio_album, new PersonWithRole(audio_creator, "Performer"), res);
						
						// put audio item
						audio_container.addItem(musicTrack);
						audio_container.setChildCount(audio_container.getChildCount().intValue() + 1);
						ContentTree.addNode(audio_id, new ContentNode(audio_id, musicTrack, audio_filepath));
						
						Log.d(TAG, "DMSActivity.added audio item "+audio_title+"from "+audio_filepath);
						
					} while(audio_cursor.moveToNext());
				}
				
				audio_cursor.close();
				
			}
			
			// image node
			{
				// create container
				Container	image_container = new Container("3", "0", "Images", "GNaP MediaServer", new DIDLObject.Class("object.container"), Integer.valueOf(0));
				// The image projection reads no artist or duration, so image resources carry no
				// duration.
				image_container.setRestricted(true);
				image_container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				
				// put image container
				rootNode.getContainer().addContainer(image_container);
				rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount().intValue() + 1);
				ContentTree.addNode("3", new ContentNode("3", image_container));
				
				// get all image info
				String[] image_projection = new String[]{
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.TITLE,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.MIME_TYPE,
					MediaStore.Images.Media.SIZE,
				};
				
				Cursor image_cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image_projection, null, null, null);
				if(image_cursor.moveToFirst()) {
				
					do {
						// get needed image info from cursor
						String image_id = "image-item-" + image_cursor.getInt(image_cursor.getColumnIndex(MediaStore.Images.Media._ID));
						String image_title = image_cursor.getString(image_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
						// Every image item gets this fixed creator string, because no artist
						// column is read for images.
						String image_creator = "unkown";
						String image_filepath = image_cursor.getString(image_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						String image_mimetype = image_cursor.getString(image_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
						// A row without a type/subtype MIME type is skipped, so the other files are
						// still published.
						if (image_mimetype == null || image_mimetype.indexOf('/') < 0) continue;
						long image_size = image_cursor.getLong(image_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
										
						// create image item
						Res res = new Res(new MimeType(image_mimetype.substring(0, image_mimetype.indexOf('/')), image_mimetype.substring(image_mimetype.indexOf('/')+1)), 
								image_size, "http://"+mMediaDevice.getAddress()+"/"+image_id);
						ImageItem imageItem = new ImageItem(image_id, "3", image_title, image_creator, res);
					
						// put image item
						image_container.addItem(imageItem);
						image_container.setChildCount(image_container.getChildCount().intValue() + 1);
						ContentTree.addNode(image_id, new ContentNode(image_id, imageItem, image_filepath));
						
						Log.d(TAG, "DMSActivity.added image item "+image_title+"from "+image_filepath);
						
					} while(image_cursor.moveToNext());
				}
				
				image_cursor.close();
				
			}
			
			// If any block throws before this point, the flag stays false.
			serverPrepared = true;
			
		}
	}

}
