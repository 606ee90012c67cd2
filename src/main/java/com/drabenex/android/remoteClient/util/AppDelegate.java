/*
 * Application subclass that keeps process-wide state behind a static instance set in onCreate: a
 * fixed thread pool, a UDP client, and cached device, RcAction and ControlPoint objects that
 * activities share. createClientThread resolves the target address and port, then starts a thread
 * that opens the DatagramSocket with a 2-second receive timeout and marks the client connected.
 * sendMessage and sendSensor turn each payload into a Runnable that sends one datagram through
 * that shared socket on the pool. The ItatisticsEvent methods forward lifecycle, error-reporting
 * and event calls to the TCAgent analytics agent.
 */
package com.drabenex.android.remoteClient.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorEvent;
import android.util.Log;

import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.remoteClient.callback.ItatisticsEvent;
import com.drabenex.android.remoteClient.struct.DeviceInfo;
import com.drabenex.android.remoteClient.struct.DeviceItem;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.tendcloud.tenddata.TCAgent;

import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.cybergarage.upnp.ControlPoint;

public class AppDelegate extends Application implements ItatisticsEvent  {
	
	private static final String TAG = "AppDelegate";
	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static AppDelegate mInstance = null;
	private ClientThread client = null;
	private boolean connected = false;
	private ThreadPool threadPool = null;
	private InetAddress serverAddr = null;
	private int serverPort = -1;
	/**
	 * Created on the client thread in ClientThread.run and captured by every send task queued
	 * after that; null until then.
	 */
	private DatagramSocket socket = null;
	private int poolSize = 15;//线程池的数量
	private RcAction cachedRcAction = null;
	private DeviceItem cachedDeviceItem = null;
	private ControlPoint mControlPoint = null;
	private DeviceInfo mDeviceInfo = null;
	
	public static synchronized AppDelegate getInstance() {
		return mInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		initSystemConst();
		// The pool is built here, before any ClientThread can submit work, so sendMessage and
		// sendSensor rely on onCreate having run.
		threadPool = new ThreadPool(poolSize);
		mDeviceInfo = new DeviceInfo();
		

		TCAgent.init(this);
        Vitamio.isInitialized(this);
	}
	
	private void initSystemConst() {
		SystemConst.appContext = this;
	}
	
	public class ClientThread implements Runnable{
		byte buf[] = new byte[50];
		
		public ClientThread(String ip, int port){
			try {
				Log.d(TAG, "AppDelegate.ip : " + ip);
				// If resolution fails, serverAddr keeps its previous value (null on the first
				// connection) while serverPort is still updated.
				serverAddr = InetAddress.getByName(ip);
				Log.d(TAG, "AppDelegate.serverAddr : " + serverAddr);
			} catch (Exception e) {
				Log.d(TAG, "AppDelegate.Exception" );
			}
			serverPort = port;
		}

		//线程开启时执行
		@Override
		public void run() {
		
			try {
				socket = new DatagramSocket();
				socket.setSoTimeout(2000);//将接收消息的超时时间设置为2秒
				// connected turns true only once the socket exists, which is what lets stopServer
				// close it without a null check.
				connected = true;
			} catch (Exception e) {
				Log.d(TAG, "AppDelegate.run.ClientThread.Exception");
			}
			
		}

		//将消息请求的任务提交给线程池进行处理
		public void sendMessage(byte[] data) {
			// May run before run() has created the socket, in which case the task gets a null
			// socket and fails when it sends. The task gets its own copy, as callers refill theirs.
			threadPool.execute(createTask(serverAddr, serverPort, data.clone(), socket));
		}

		//将传感器数据通过线程池发送到固定端口
		public void sendSensor(byte[] data) {
			// Sensor datagrams always go to port 33446, whatever port was given to
			// createClientThread; each call builds a fresh array, so no copy is taken here.
			threadPool.execute(createTask(serverAddr, 33446, data, socket));
		}
		
		public void closeSocketNoMessge() {
			socket.close();
			connected = false;
		}

		public void closeSocket() {
			socket.close();
			connected = false;
		}
	}
	
	public void createClientThread(String ip, int port){
		
		// Replaces any earlier client; the address is resolved here on the calling thread, while
		// the socket is opened later on the new thread.
		client = new ClientThread(ip , port);
		Thread cThread = new Thread(client);
		cThread.start();
		if(client != null){
			Log.d(TAG, "AppDelegate.createClientThread.client not null");
		}else Log.d(TAG, "AppDelegate.createClientThread.client is null");
	}

	public void sendMessage(byte[] data) {
		if (client != null) {
			client.sendMessage(data);
		} else {
			Log.d(TAG, "AppDelegate.sendMessage.client null");
		}
	}

	
	public void sendSensor(SensorEvent event) {
		if (client != null) {
			// Values are packed as big-endian floats, then accuracy as an int and timestamp as a
			// long: three values give 12 + 4 + 8 = 24 bytes exactly, while a one-value sensor
			// fills 16 and leaves 8 zero bytes at the end.
			ByteBuffer bbuf = ByteBuffer.allocate(24); 
			float[] f = event.values;
			for (int i = 0; i < f.length; i++) bbuf.putFloat(f[i]);
			bbuf.putInt(event.accuracy);
			bbuf.putLong(event.timestamp);
			byte []b = bbuf.array();
			client.sendSensor(b);
		} else {
			Log.d(TAG, "AppDelegate.sendSensor = null.");
		}

	}

	/**
	 * Closing is skipped unless run() has created the socket; closeSocket then clears connected.
	 */
	public void stopServer() {
		// disconnect with server
		if (connected) {
			client.closeSocket();
		}
	}

	public void cacheDeviceItem(DeviceItem data) {
		cachedDeviceItem = data;
	}

	public DeviceItem getDeviceItem() {
		return cachedDeviceItem;
	}
	
	//缓存已连接的RcAction对象
	public void cacheRcAction(RcAction data) {
		cachedRcAction = data;
	}
	
	//将connectedRcAction对象返回
	public RcAction getRcAction() {
		return cachedRcAction;
	}

	public boolean getConnected(){
		return connected;
	}

	
	//创建任务,将packet的消息通过socket,指定ip地址和端口,发送出去
	private static Runnable createTask(final InetAddress serverAddr,
			final int serverPort, final byte[] bytes,
			final DatagramSocket socket) {
		// Arguments are captured when the task is made, so a later change of socket or address
		// does not reach tasks already queued; a send IOException is only printed.
		return new Runnable() {

			@Override
			public void run() {
				/* 创建DatagramPacket对象，指定字节数组，目标IP地址，目标端口号 */
				DatagramPacket out = new DatagramPacket(bytes, bytes.length,
						serverAddr, serverPort);
				try {
					socket.send(out);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		};
	}
	
	public void updateDevInfo(String dev_name, String uuid){
		mDeviceInfo.dev_name = dev_name;
		mDeviceInfo.uuid = uuid;
	}

	public void setDevStatus(boolean status){
		mDeviceInfo.status = status;
	}

	public DeviceInfo getDevInfo(){
		return mDeviceInfo;
	}

	public void setControlPoint(ControlPoint controlPoint){
		mControlPoint = controlPoint;
	}

	public ControlPoint getControlPoint(){
		return mControlPoint;
	}
	
	public void onPause(Activity context){
		TCAgent.onPause(context);
	}

	public void onResume(Activity context){
        TCAgent.onResume(context);
	}
	
	public void onCatchError(Context context){
       // Turns on uncaught-exception reporting in the analytics agent; the context argument is not
       // used.
       TCAgent.setReportUncaughtExceptions(true);
	}
	
	public void onEvent(String eventID){
		Log.d("AppDelegate", "AppDelegate.eventID = " + eventID);
        TCAgent.onEvent(this, eventID);
	}
	
	public void onEvent(String eventID, HashMap<String, String> map){
		Log.d("AppDelegate", "AppDelegate.eventID = " + eventID);
        // An empty string is passed as the event label, with the map as its parameters.
        TCAgent.onEvent(this, eventID, "", map);
	}
}
