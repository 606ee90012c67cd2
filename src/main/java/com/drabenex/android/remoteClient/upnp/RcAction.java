/*
 * Wraps the actions of one remote UPnP service as asynchronous Java calls and relays GENA event
 * subscriptions. Each wrapper looks up an action by name on the stored Service, fills its named
 * input arguments, and hands an anonymous ActionCallback to the control point of the
 * AndroidUpnpService. When the reply comes back, success reads a named output argument and passes
 * it to a listener, either cast directly or parsed by JsonParser, while failure calls that
 * listener's failed method. Most listeners live in fields filled by the overloaded setCallback
 * methods, so the matching setter has to be called before its action is used; a few methods take
 * their listener as a parameter instead. The constructor starts the event subscription at once,
 * and GetAppIcon is the one method that waits for the reply on the calling thread.
 */
package com.drabenex.android.remoteClient.upnp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.drabenex.android.remoteClient.callback.InstaneouseCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.util.JsonParser;
import com.drabenex.smartrc.util.Keycode;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;

/**
 * Each instance is bound for its whole life to the Service and AndroidUpnpService given to the
 * constructor, since no method reassigns either field; talking to another service needs a new
 * RcAction.
 */
public class RcAction{
	private final static String TAG = "RcAction";
	
	/**
	 * Every wrapper looks its action up here by an exact string name such as "SendText", so those
	 * strings must match the action names the remote service declares.
	 */
	private Service mRemoteService = null;
	
	/**
	 * Supplies the control point that executes both the event subscription and every action
	 * invocation.
	 */
	private AndroidUpnpService mUpnpService = null;
	
	/**
	 * Listener fields start null and are filled only by the setCallback overloads. Each anonymous
	 * ActionCallback reads its field when the reply arrives, not when the request is sent, so
	 * replacing a listener while a call is in flight sends that call's result to the new listener.
	 */
	private RcActionCallback.GetDvbModuleValueCallback mGetDvbModuleValueCallback = null;
	private RcActionCallback.SendTextCallback mSendTextCallback = null;
	private RcActionCallback.SendKeycodeCallback mSendKeycodeCallback = null;
	private RcActionCallback.GetMousePortCallback mGetMousePortCallback = null;
	private RcActionCallback.IsConnUpnpCallback mIsConnUpnpCallback = null;
	
	private RcActionCallback.ScreenShotCallback mScreenShotCallback = null;
	private RcActionCallback.GetAppListCallback mGetAppListCallback = null;
	private RcActionCallback.GetStreamPortCallback mGetStreamPortCallback = null;
	private RcActionCallback.GetStreamResourceCallback mGetStreamResourceCallback = null;
	private RcActionCallback.UnistallAppCallback mUnistallAppCallback = null;
	private RcActionCallback.ForcestopAppCallback mForcestopAppCallback = null;
	private RcActionCallback.GetChanNumCallback mGetChanNumCallback = null;
	private RcActionCallback.GetChanListCallback mGetChanListCallback = null;
	private RcActionCallback.GetEPGListCallback mGetEPGListCallback = null;
	private RcActionCallback.GetSatListCallback mGetSatListCallback = null;
	private RcActionCallback.GetSATTimeCallback mGetSATTimeCallback = null;
	private RcActionCallback.GetCurPlayInfoCallback mGetCurPlayInfoCallback = null;
	private RcActionCallback.GetGroupInfoCallback mGetGroupInfoCallback = null;
	private RcActionCallback.AddChanGroupMemberCallback mAddChanGroupMemberCallback = null;
	private RcActionCallback.DelChanGroupMemberCallback mDelChanGroupMemberCallback = null;
	private RcActionCallback.ModifyChanGroupNameCallback mModifyChanGroupNameCallback = null;
	private RcActionCallback.GetChanGroupMemberCallback mGetChanGroupMemberCallback = null;
	private RcActionCallback.RunAppCallback mRunAppCallback = null;
	private RcActionCallback.RunChanCallback mRunChanCallback = null;
	private RcActionCallback.CheckLockPWDCallback mCheckLockPWDCallback = null;
	private RcActionCallback.ModifyChanInfoCallback mModifyChanInfoCallback = null;
	private RcActionCallback.ModifyEpgRecCallback mModifyEpgRecCallback = null;
	/**
	 * Separate from mSetGSensorCallback below, so reading and writing the GSValue report to two
	 * different listeners.
	 */
	private RcActionCallback.GetGSensorCallback mGetGSenorCallback = null;
	private RcActionCallback.SetGSensorCallback mSetGSensorCallback = null;
	
	/**
	 * Created once in the constructor and kept so the GENA listener methods further down can reach
	 * the running subscription.
	 */
	private RcSubscriptionCallback mRcSubscriptionCallback = null;
	
	/**
	 * The subscription is created here, before any method can be called on the new object, so the
	 * GENA listener setters always find mRcSubscriptionCallback non-null.
	 */
	public RcAction(Service remoteService, AndroidUpnpService upnpService){
		mRemoteService = remoteService;
		mUpnpService = upnpService;
		
		// 600 is only handed to RcSubscriptionCallback as its duration argument; this class does
		// nothing else with it.
		int duration = 600;
		mRcSubscriptionCallback = new RcSubscriptionCallback(remoteService, duration);
		// execute submits the subscription to the control point instead of running it inline, so
		// the constructor returns without waiting for the remote side to accept it.
		upnpService.getControlPoint().execute(mRcSubscriptionCallback);
	}
	
	/**
	 * The overload is chosen at compile time from the listener's static type, so passing a bare
	 * null does not compile because it is ambiguous; clearing a listener needs a cast such as
	 * (RcActionCallback.SendTextCallback) null.
	 */
	public void setCallback(RcActionCallback.GetDvbModuleValueCallback callback){
		mGetDvbModuleValueCallback = callback;
	}
	public void setCallback(RcActionCallback.SendTextCallback callback){
		mSendTextCallback = callback;
	}
	public void setCallback(RcActionCallback.SendKeycodeCallback callback){
		mSendKeycodeCallback = callback;
	}
	public void setCallback(RcActionCallback.GetMousePortCallback callback){
		mGetMousePortCallback = callback;
	}
	public void setCallback(RcActionCallback.IsConnUpnpCallback callback){
		mIsConnUpnpCallback = callback;
	}
	public void setCallback(RcActionCallback.ScreenShotCallback callback){
		mScreenShotCallback = callback;
	}
	public void setCallback(RcActionCallback.GetAppListCallback callback){
		mGetAppListCallback = callback;
	}
	public void setCallback(RcActionCallback.UnistallAppCallback callback){
		mUnistallAppCallback = callback;
	}
	public void setCallback(RcActionCallback.ForcestopAppCallback callback){
		mForcestopAppCallback = callback;
	}
	public void setCallback(RcActionCallback.GetChanNumCallback callback){
		mGetChanNumCallback = callback;
	}
	public void setCallback(RcActionCallback.GetChanListCallback callback){
		mGetChanListCallback = callback;
	}
	
	public void setCallback(RcActionCallback.GetEPGListCallback callback){
		mGetEPGListCallback = callback;
	}
	public void setCallback(RcActionCallback.GetSatListCallback callback){
		mGetSatListCallback = callback;
	}
	public void setCallback(RcActionCallback.GetSATTimeCallback callback){
		mGetSATTimeCallback = callback;
	}
	public void setCallback(RcActionCallback.GetCurPlayInfoCallback callback){
		mGetCurPlayInfoCallback = callback;
	}
	public void setCallback(RcActionCallback.GetGroupInfoCallback callback){
		mGetGroupInfoCallback = callback;
	}
	public void setCallback(RcActionCallback.AddChanGroupMemberCallback callback){
		mAddChanGroupMemberCallback = callback;
	}
	public void setCallback(RcActionCallback.DelChanGroupMemberCallback callback){
		mDelChanGroupMemberCallback = callback;
	}
	public void setCallback(RcActionCallback.ModifyChanGroupNameCallback callback){
		mModifyChanGroupNameCallback = callback;
	}
	public void setCallback(RcActionCallback.GetChanGroupMemberCallback callback){
		mGetChanGroupMemberCallback = callback;
	}
	public void setCallback(RcActionCallback.RunAppCallback callback){
		mRunAppCallback = callback;
	}
	public void setCallback(RcActionCallback.RunChanCallback callback){
		mRunChanCallback = callback;
	}
	
	public void setCallback(RcActionCallback.CheckLockPWDCallback callback){
		mCheckLockPWDCallback = callback;
	}
	public void setCallback(RcActionCallback.ModifyChanInfoCallback callback){
		mModifyChanInfoCallback = callback;
	}
	
	public void setCallback(RcActionCallback.ModifyEpgRecCallback callback){
		mModifyEpgRecCallback = callback;
	}
	public void setCallback(RcActionCallback.GetGSensorCallback callback){
		mGetGSenorCallback = callback;
	}
	public void setCallback(RcActionCallback.SetGSensorCallback callback){
		mSetGSensorCallback = callback;
	}
	/**
	 * GENA listeners are not stored in this class; they go straight to the subscription object,
	 * which receives events the remote side pushes rather than replies to actions.
	 */
	public void setCallback(InstaneouseCallback.GENANesTVCallback callback){
		mRcSubscriptionCallback.setCallback(callback);
	}
	public void setCallback(InstaneouseCallback.GENADVBMsgCallback callback){
		mRcSubscriptionCallback.setCallback(callback);
	}
	/**
	 * Database listeners go through the subscription object's add and remove methods instead of a
	 * setter, and removal passes the same reference that was given to add.
	 */
	public void addCallback(InstaneouseCallback.GenaDtvDatabaseCallback callback){
		mRcSubscriptionCallback.addCallback(callback);
	}
	public void removeCallback(InstaneouseCallback.GenaDtvDatabaseCallback callback){
		mRcSubscriptionCallback.removeCallback(callback);
	}
	public void setCallback(RcActionCallback.GetStreamPortCallback callback){
		mGetStreamPortCallback = callback;
	}
	public void setCallback(RcActionCallback.GetStreamResourceCallback callback){
		mGetStreamResourceCallback = callback;
	}
	
	/************************************************
	 * The wrapper function of UPnP action
	 *
	 ***********************************************/
	public void getDvbModuleValue(){
		// Same shape as every asynchronous wrapper below: look up the action, build an invocation,
		// attach an anonymous callback and submit it. The method returns before any reply arrives.
		Action action = mRemoteService.getAction("GetDvbModuleValue");
		ActionInvocation actionInvocation = new ActionInvocation(action);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
                Log.d(TAG,"RcAction.hasDvbModule.success ");
                // HasDvbModule is cast straight to Boolean, so the service has to declare it as a
                // boolean argument; any other value type throws ClassCastException inside success
                // and the listener is not called.
                ActionArgumentValue outValue = invocation.getOutput("HasDvbModule");
                mGetDvbModuleValueCallback.get_dvbmodule_value_success((Boolean)outValue.getValue());
                
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.d(TAG,"RcAction.hasDvbModule.failure ");
                mGetDvbModuleValueCallback.get_dvbmodule_value_failed();
            }
            
        };
        // The control point runs the invocation on its own executor, so success and failure run on
        // a background thread rather than the caller's; a listener that touches views has to post
        // to the UI thread itself.
        mUpnpService.getControlPoint().execute(callback);
		
	}

	public void sendText(String text){
		Action actionLogin = mRemoteService.getAction("SendText");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		// The text is sent unchanged as the Text argument, and From is filled with a fixed literal
		// here, whereas sendKeyCode lets its caller choose the sender.
		actionInvocation.setInput("Text", text);
		actionInvocation.setInput("From", "asdf");
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.sendText.success ");
                
            	// Only delivery is reported; no output argument is read for this action.
            	mSendTextCallback.send_text_success();

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.sendText.failure ");
            	mSendTextCallback.send_text_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void sendKeyCode(Keycode.NesRcKeycode msg, String from){
		Action actionLogin = mRemoteService.getAction("SendKeyCode");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		// ordinal() sends the constant's position in NesRcKeycode, so the third constant goes out
		// as 2; reordering or inserting constants changes which key the remote side receives.
		actionInvocation.setInput("KeyCode", msg.ordinal());
		actionInvocation.setInput("From", from);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.sendKeyCode.success ");
            	
            	mSendKeycodeCallback.send_keycode_success();

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.sendKeyCode.failure ");
            	mSendKeycodeCallback.send_keycode_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getMousePort(){
		Action actionLogin = mRemoteService.getAction("GetMousePort");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getPort.success ");
            	// MousePort is unboxed from the reply as an Integer and passed on unchanged; the
            	// listener gets only the port number.
            	ActionArgumentValue outValue = invocation.getOutput("MousePort");
            	mGetMousePortCallback.get_mouseport_success((Integer)outValue.getValue());

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getPort.failure");
            	mGetMousePortCallback.get_mouseport_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getStreamPort(){
		Action actionLogin = mRemoteService.getAction("GetStreamPort");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getStreamPort.success ");
            	// Works like getMousePort, but reads the StreamPort output and reports to the
            	// stream-port listener.
            	ActionArgumentValue outValue = invocation.getOutput("StreamPort");
            	mGetStreamPortCallback.get_streamport_success((Integer)outValue.getValue());

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getStreamPort.failure ");
            	mGetStreamPortCallback.get_streamport_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	/**
	 * Asks for the stream resource of one service id. The device's ErrorCode and transport
	 * failures are both folded into the same failed method, each with its own code.
	 */
	public void getStreamResource(int db_srv_id){
		Log.d(TAG,"RcAction.getStreamResource db_srv_id = "+db_srv_id);
		Action actionLogin = mRemoteService.getAction("GetStreamResource");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("DbSrvId", db_srv_id);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	// ErrorCode is an application-level result that travels inside a successful UPnP
            	// reply, so a reply reaching success can still mean failure.
            	ActionArgumentValue outValue = invocation.getOutput("ErrorCode");
          		int value =  ((Integer)outValue.getValue()).intValue();
          		Log.d(TAG,"RcAction.getStreamResource.success.value : "+value);
          		// Only ErrorCode 0 counts as success; any other value, for example 5, reaches
          		// get_stream_resource_failed(5), so the listener sees the device's own code.
          		if (value == 0)
          		{
	            	Log.d(TAG,"RcAction.getStreamResource.success.value : "+value);
	            	mGetStreamResourceCallback.get_stream_resource_success();
          		}
          		else
          		{
          			mGetStreamResourceCallback.get_stream_resource_failed(value);
          		}
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	// operation is joined into the message by string concatenation, so a null response
            	// is logged as the text null instead of throwing.
            	Log.i(TAG,"RcAction.getStreamResource.failure，resp："+operation
            			+",error:"+defaultMsg);
            	// -1 marks a failure with no ErrorCode at all, such as a transport error; the
            	// listener can tell it apart from device codes only as long as the device never
            	// returns -1 itself.
            	mGetStreamResourceCallback.get_stream_resource_failed(-1);
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	/**
	 * No arguments are read either way: a completed round trip alone is reported as connected, and
	 * any failure as not connected.
	 */
	public void isConnUpnp(){
		Action actionLogin = mRemoteService.getAction("IsConnUpnp");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.isConnUpnp.success");
            	mIsConnUpnpCallback.is_conn_success();

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.isConnUpnp.failure");
            	mIsConnUpnpCallback.is_conn_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getScreenShot(){
		Action actionLogin = mRemoteService.getAction("GetScreenShot");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getSreenShot.success ");
            	// RetBytes holds the raw screenshot bytes, which are handed on without decoding,
            	// unlike GetAppIcon, which turns its bytes into a Bitmap itself.
            	ActionArgumentValue outValue = invocation.getOutput("RetBytes");
            	mScreenShotCallback.screenshot_success((byte[])outValue.getValue());

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getSreenShot.failure ");
            	mScreenShotCallback.screenshot_failed();
            	
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getAppList(boolean bForce){
		Action actionLogin = mRemoteService.getAction("GetAppList");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getAppList.success ");
            	ActionArgumentValue outValue = invocation.getOutput("RetBytes");
            	// JsonParser receives both the listener and the raw bytes, so whatever the
            	// listener is told on success comes from JsonParser, still on the control point's
            	// thread.
            	JsonParser.updateAppList(mGetAppListCallback, (byte[])outValue.getValue());

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getAppList.failure ");
            	mGetAppListCallback.get_applist_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	/**
	 * Blocking variant: the caller waits for the whole network round trip, so this must not be
	 * called on the Android main thread, where network I/O is rejected.
	 */
	public Bitmap GetAppIcon(String pkgname){
		Action actionLogin = mRemoteService.getAction("GetAppIcon");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("PackageName", pkgname);
		// ActionCallback.Default carries the control point so that run() can send the request
		// itself. The outcome is then read back from actionInvocation instead of from overridden
		// handlers.
		ActionCallback callback = new ActionCallback.Default(actionInvocation, mUpnpService.getControlPoint());
		
		// Runs synchronously on the calling thread
		callback.run();
		// After a failed invocation RetBytes is absent, and no icon is returned.
		ActionArgumentValue outValue = actionInvocation.getOutput("RetBytes");
		if (outValue == null || outValue.getValue() == null) {
			return null;
		}
    	byte[] mByte = (byte[])outValue.getValue();
    	// decodeByteArray returns null when the bytes are not a decodable image, so callers get
    	// null both for a failed call and for unusable data.
    	Bitmap mBitmap = BitmapFactory.decodeByteArray(mByte, 0, mByte.length);
		return mBitmap;
	}
	
	public void uninstallApp(String pkgname){
		Action actionLogin = mRemoteService.getAction("UninstallApp");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("PackageName", pkgname);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	// The UnistallTag output carries the remote side's own result code for the
            	// uninstall.
            	ActionArgumentValue outValue = invocation.getOutput("UnistallTag");
            	Log.d(TAG,"RcAction.uninstallApp.success.value: "+(Integer)outValue.getValue());
                // Only a tag of 0 counts as success; any other value, such as 1, goes to
                // uninstall_app_failed exactly as a transport failure does, so the listener cannot
                // tell the two cases apart.
                if ((Integer)outValue.getValue() == 0)
                	mUnistallAppCallback.uninstall_app_success();
                else
                	mUnistallAppCallback.uninstall_app_failed();

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.uninstallApp.failure");
            	mUnistallAppCallback.uninstall_app_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void forcestopApp(String pkgname){
		Action actionLogin = mRemoteService.getAction("ForcestopApp");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("PackageName", pkgname);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.forcestopApp.success");
            	ActionArgumentValue outValue = invocation.getOutput("ForcestopTag");
            	// Same mapping as uninstallApp: ForcestopTag 0 reports success, and any other
            	// value reports the same failure as a transport error.
            	if ((Integer)outValue.getValue() == 0)
            		mForcestopAppCallback.forcestop_app_success();
            	else
            		mForcestopAppCallback.forcestop_app_failed();
            	
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.forcestopApp.failure");
            	mForcestopAppCallback.forcestop_app_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	

	/**
	 * The result goes to the listener passed in, which shadows the field of the same name, so each
	 * call can use its own listener and the field is not consulted here.
	 */
	public void getChannelList(boolean bForce, String chanListSQL, final RcActionCallback.GetChanListCallback mGetChanListCallback){
		Action actionLogin = mRemoteService.getAction("GetChannelList");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		// chanListSQL goes out unchanged as the ChanListSQLInput string, and the reply bytes are
		// parsed by JsonParser.updateChanList for that per-call listener.
		actionInvocation.setInput("ChanListSQLInput", chanListSQL);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getChannelList.get_chanlist_success");
            	ActionArgumentValue outValue = invocation.getOutput("RetBytes");
            	JsonParser.updateChanList(mGetChanListCallback, (byte[])outValue.getValue());

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getChannelList.get_chanlist_failed");
            	mGetChanListCallback.get_chanlist_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getEPGList(boolean bForce, int srv_id, int day){
		Action actionLogin = mRemoteService.getAction("GetEPGList");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		// srv_id and day go out as the integer arguments EPGSrvInput and EPGDayInput; the reply
		// bytes are parsed by JsonParser.updateEPGList for mGetEPGListCallback.
		actionInvocation.setInput("EPGSrvInput", srv_id);
		actionInvocation.setInput("EPGDayInput", day);
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getEPGList.success ");
            	ActionArgumentValue outValue = invocation.getOutput("RetBytes");
            	JsonParser.updateEPGList(mGetEPGListCallback, (byte[])outValue.getValue());

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getEPGList.failure ");
            	mGetEPGListCallback.get_epglist_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getSatList(){
		Action actionLogin = mRemoteService.getAction("GetSatList");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getSatList.get_satlist_success");
            	ActionArgumentValue outValue = invocation.getOutput("RetBytes");
            	// The satellite list bytes go to JsonParser.getSatList, which receives
            	// mGetSatListCallback along with them.
            	JsonParser.getSatList(mGetSatListCallback, (byte[])outValue.getValue());
            	
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getSatList.get_satlist_failed");
            	mGetSatListCallback.get_satlist_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	/**
	 * Like getChannelList, the listener parameter shadows the field, so success and failure report
	 * to the listener given to this call.
	 */
	public void getChanNumDetail(int ServiceType, final RcActionCallback.GetChanNumCallback mGetChanNumCallback){
		Log.d(TAG,"RcAction.getChanNumDetail");
		Action actionLogin = mRemoteService.getAction("GetChanNumDetail");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("ServiceType",ServiceType);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getCurChanNum.success");
            	ActionArgumentValue outValue = invocation.getOutput("RetBytes");
            	JsonParser.getChanNumDetail(mGetChanNumCallback,(byte[])outValue.getValue());

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	// Both the response and the default message are concatenated into the log line, so
            	// either one can be null without throwing.
            	Log.d(TAG,"RcAction.getChanNumDetail.failure" +",response:"+operation + ",arg2:"+defaultMsg);
            	mGetChanNumCallback.get_channum_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getSATTime(){
		Log.d(TAG,"RcAction.getSATTime");
		Action actionLogin = mRemoteService.getAction("GetSATTime");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	// SATTime arrives as a String and is parsed with Long.valueOf, so it must hold a
            	// decimal integer: "12345" becomes 12345L, while a non-numeric value throws
            	// NumberFormatException inside success and the listener hears nothing.
            	ActionArgumentValue outValue = invocation.getOutput("SATTime");
            	Log.d(TAG,"RcAction.success:  "+ Long.valueOf((String)outValue.getValue()));
            	mGetSATTimeCallback.get_sattime_success(Long.valueOf((String)outValue.getValue()));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getSATTime.failure ");
            	mGetSATTimeCallback.get_sattime_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getCurPlayInfo(){
		Log.d(TAG,"RcAction.getCurPlayInfo.getCurPlayInfo");
		Action actionLogin = mRemoteService.getAction("GetCurPlayInfo");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG, "RcAction.getCurPlayInfo: success");
            	ActionArgumentValue outValue = invocation.getOutput("RetBytes");
            	JsonParser.getCurPlayInfo(mGetCurPlayInfoCallback,(byte[])outValue.getValue());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	// operation is null when the failure comes without an HTTP response, which is why
            	// it is checked before getStatusMessage is called.
            	Log.i(TAG,"RcAction.getCurPlayInfo: failure upnpResponse :"+(operation != null ? operation.getStatusMessage() : null) + ",arg2:"+defaultMsg);
            	mGetCurPlayInfoCallback.get_cur_playinfo_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getChanGroupInfo(){
		Log.d(TAG,"RcAction.getChanGroupInfo.getChanGroupInfo");
		Action actionLogin = mRemoteService.getAction("GetChanGroupInfo");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getChanGroupInfo.success");
            	ActionArgumentValue outValue = invocation.getOutput("RetBytes");
            	// The reply is parsed by JsonParser.getGroupInfo for mGetGroupInfoCallback, the
            	// same parser and listener that getChanGroupInfoAndTag uses.
            	JsonParser.getGroupInfo(mGetGroupInfoCallback,(byte[])outValue.getValue());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getChanGroupInfo.failure");
            	
            	mGetGroupInfoCallback.get_grouplist_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	/**
	 * Shares mGetGroupInfoCallback and JsonParser.getGroupInfo with getChanGroupInfo, so when both
	 * requests are outstanding the listener cannot tell which one a reply answers.
	 */
	public void getChanGroupInfoAndTag(int db_srv_id){
		Log.d(TAG,"RcAction.getChanGroupInfoAndTag");
		Action actionLogin = mRemoteService.getAction("GetChanGroupInfoAndTag");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		// DbSrvId picks the channel whose group information is requested, and it is logged nowhere
		// else, unlike in getStreamResource.
		actionInvocation.setInput("DbSrvId", db_srv_id);
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getChanGroupInfoAndTag.success");
            	ActionArgumentValue outValue = invocation.getOutput("RetBytes");
            	JsonParser.getGroupInfo(mGetGroupInfoCallback,(byte[])outValue.getValue());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getChanGroupInfoAndTag.failure");
            	
            	mGetGroupInfoCallback.get_grouplist_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void addChanGroupMember(int DbSrvId, int DbGrpId){
		Log.d(TAG,"RcAction.addChanGroupMember");
		Action actionLogin = mRemoteService.getAction("AddChanGroupMember");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("DbSrvId",DbSrvId);
		actionInvocation.setInput("DbGrpId",DbGrpId);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.addChanGroupMember.success");
            	ActionArgumentValue outValue = invocation.getOutput("RetFlag");
            	// RetFlag is passed through as an Integer without interpretation; the listener
            	// decides what each value means, unlike uninstallApp, which maps its tag itself.
            	mAddChanGroupMemberCallback.add_chan_group_name_success((Integer)outValue.getValue());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.addChanGroupMember.failure");
            	mAddChanGroupMemberCallback.add_chan_group_name_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void delChanGroupMember(int DbSrvId, int DbGrpId){
		Log.d(TAG,"RcAction.delChanGroupMember");
		Action actionLogin = mRemoteService.getAction("DelChanGroupMember");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("DbSrvId",DbSrvId);
		actionInvocation.setInput("DbGrpId",DbGrpId);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.delChanGroupMember.success");
            	// Success carries no output argument here, so it only confirms that the remote
            	// side answered the DbSrvId and DbGrpId request.
            	mDelChanGroupMemberCallback.del_chan_group_name_success();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.delChanGroupMember.failure");
            	mDelChanGroupMemberCallback.del_chan_group_name_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void modifyChanGroupName(int DbId, String ModifyChanGroupName){
		Log.d(TAG,"RcAction.modifyChanGroupName");
		Action actionLogin = mRemoteService.getAction("ModifyChanGroupName");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("DbId",DbId);
		// The new name is sent as the ModifyChanGroupName string, and DbId selects the group to
		// rename.
		actionInvocation.setInput("ModifyChanGroupName",ModifyChanGroupName);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.modifyChanGroupName.success");
            	mModifyChanGroupNameCallback.modify_chan_group_name_success();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.modifyChanGroupName.failure");
            	mModifyChanGroupNameCallback.modify_chan_group_name_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getChanGroupMember(int DbId){
		Log.d(TAG,"RcAction.getChanGroupMember");
		Action actionLogin = mRemoteService.getAction("GetChanGroupMember");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("DbId",DbId);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.getChanGroupMember.success");
            	
            	ActionArgumentValue outValue = invocation.getOutput("RetBytes");
            	// The member list bytes go to JsonParser.getChanGroupMember together with
            	// mGetChanGroupMemberCallback.
            	JsonParser.getChanGroupMember(mGetChanGroupMemberCallback,(byte[])outValue.getValue());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.getChanGroupMember.failure ");
            	mGetChanGroupMemberCallback.get_chan_group_member_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void runApp(String PackageName, String ClassName){
		Action actionLogin = mRemoteService.getAction("RunApp");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("PackageName",PackageName);
		// PackageName and ClassName are sent as separate strings, and success only confirms that
		// the request was accepted.
		actionInvocation.setInput("ClassName", ClassName);
		ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.runApp.run_app_success");
            	mRunAppCallback.run_app_success();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.runApp.run_app_failed");
            	mRunAppCallback.run_app_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void runChan(int ServiceType, int DbId){
		Action actionLogin = mRemoteService.getAction("RunChan");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("ServiceType",ServiceType);
		actionInvocation.setInput("DbId", DbId);
		ActionCallback callback = new ActionCallback(actionInvocation){

            // A successful RunChan calls nothing, so mRunChanCallback hears only about failures,
            // never about success.
            @Override
            public void success(ActionInvocation invocation) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	mRunChanCallback.run_chan_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	/**
	 * The Handler delivers its messages on its own looper's thread, so the caller can react on
	 * that thread even though success and failure run on the control point's thread.
	 */
	public void checkLockPWD(final Handler handler, String lockPWD){
		Action actionLogin = mRemoteService.getAction("CheckLockPWD");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("LockPWD", lockPWD);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            // Handler message 0: password accepted, 1: password rejected or request failed
            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.checkLockPWD: success");
                ActionArgumentValue outValue = invocation.getOutput("PWDVerify");
                // PWDVerify is cast to Boolean and unboxed in the if, so the service has to return
                // a boolean value for this argument.
                if ((Boolean)outValue.getValue()){
                	// On a match the handler message is sent before the listener is called; a
                	// mismatch sends only message 1 and never calls mCheckLockPWDCallback.
                	handler.sendEmptyMessage(0);
                	mCheckLockPWDCallback.check_lock_pwd_success();
                }
                else
                	handler.sendEmptyMessage(1);

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.checkLockPWD: failure");
        		// A failed request gives the handler the same message 1 as a rejected password, so
        		// the caller cannot tell them apart.
        		handler.sendEmptyMessage(1);
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void modifyChanAttr(byte[] jsonText){
		Log.d(TAG,"RcAction.modifyProAttr");
		Action actionLogin = mRemoteService.getAction("ModifyChanAttr");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
		
		// The bytes are sent as the ModifyChanAttr argument, so its declared datatype must accept
		// a byte array. The outcome is reported to mModifyChanInfoCallback, whose name differs
		// from the action's.
		actionInvocation.setInput("ModifyChanAttr", jsonText);
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.success");
            	mModifyChanInfoCallback.modify_chaninfo_success();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.failure");
            	mModifyChanInfoCallback.modify_chaninfo_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	/**
	 * The listener is a parameter, so each move can report to its own callback; no field is set or
	 * read for this action.
	 */
	public void modifyChanNum(byte[] jsonText, final RcActionCallback.MoveChannelCallback callback){
		Log.d(TAG,"RcAction.modifyChanNum");
		Action actionLogin = mRemoteService.getAction("ModifyChanNum");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
		actionInvocation.setInput("ModifyChanNum", jsonText);
        // The local is named action_callback because Java does not allow a local variable to reuse
        // the name of the callback parameter it captures.
        ActionCallback action_callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.modifyChanNum: success");
            	callback.onMoveChannelSuccess();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.modifyChanNum: failure");
            	callback.onMoveChannelFailed();
            }
        };
        mUpnpService.getControlPoint().execute(action_callback);
	}
	
	public void modifyEpgRec(int db_id, int sub_flag){
		Log.d(TAG,"RcAction.modifyEpgRec");
		Action actionLogin = mRemoteService.getAction("ModifyEpgRec");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		actionInvocation.setInput("DbId",db_id);
		// db_id and sub_flag go out as the integers DbId and SubFlag; success and failure carry no
		// output back to the listener.
		actionInvocation.setInput("SubFlag", sub_flag);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.epg_rec_success");
            	mModifyEpgRecCallback.modify_epgrec_success();

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.epg_rec_failed");
            	mModifyEpgRecCallback.modify_epgrec_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	public void getGSensorValue(){
		Log.d(TAG,"RcAction.getGSenorValue");
		Action actionLogin = mRemoteService.getAction("GetGSensorValue");
		ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
		
        ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.gs_success");
            	// GSValue is cast to Boolean and passed on, so the service must declare it as a
            	// boolean output.
            	ActionArgumentValue outValue = invocation.getOutput("GSValue");
            	mGetGSenorCallback.get_gs_success((Boolean)outValue.getValue());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.gs_failed");
            	mGetGSenorCallback.get_gs_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
	
	 public void setGSensorValue(boolean gs_value) {
		 Log.d(TAG,"RcAction.setGSValue");
		 Action actionLogin = mRemoteService.getAction("SetGSensorValue");
		 ActionInvocation actionInvocation = new ActionInvocation(actionLogin);
			
		 // gs_value is autoboxed into the GSValue input, the same argument name that
		 // getGSensorValue reads back as output.
		 actionInvocation.setInput("GSValue", gs_value);
		 ActionCallback callback = new ActionCallback(actionInvocation){

            @Override
            public void success(ActionInvocation invocation) {
            	Log.d(TAG,"RcAction.set_gs_success");
            	mSetGSensorCallback.set_gs_success();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	Log.d(TAG,"RcAction.set_gs_failed");
            	mSetGSensorCallback.set_gs_failed();
            }
        };
        mUpnpService.getControlPoint().execute(callback);
	}
}
