/*
 * Receives GENA events for one subscribed UPnP service and turns changes in five named state
 * variables into calls on registered callbacks. The constructor gives each of those five names an
 * empty previous value. eventReceived compares each incoming value with the stored one. It
 * dispatches only when neither value is the text "null" and the two differ, and it records the new
 * value when a matching callback is present. App updates go to the NesTV callback, channel data
 * updates go to every database callback, and reset, error code and scan status go to the DVB
 * message callback.
 */
package com.drabenex.android.remoteClient.upnp;

import android.util.Log;

import com.drabenex.android.remoteClient.callback.InstaneouseCallback.GENADVBMsgCallback;
import com.drabenex.android.remoteClient.callback.InstaneouseCallback.GENADVBMsgCallback.ScanStatus;
import com.drabenex.android.remoteClient.callback.InstaneouseCallback.GENANesTVCallback;
import com.drabenex.android.remoteClient.callback.InstaneouseCallback.GenaDtvDatabaseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.state.StateVariableValue;

// Checks which state variable of the service has changed and notifies the matching callbacks.
public class RcSubscriptionCallback extends SubscriptionCallback {
	private static final String TAG = "RcSubscriptionCallback";
	/**
	 * Names of the state variables the service reports; each one is seeded in oldValues and
	 * matched by one branch of eventReceived.
	 */
	private static final String DVB_ERRCODE = "Errcode";
	private static final String DVB_SCAN_STATUS = "DvbScanStatusUpdate";
	private static final String CHANNEL_DATA_UPDATE = "ChannelDataUpdate";
	private static final String DVB_SERVICE_RESET = "DvbServiceReset";
	private static final String APP_UPDATE = "AppUpdate";

	/**
	 * Static, so every instance shares the most recent scan state; it stays End until a Scaning
	 * value arrives.
	 */
	public static ScanStatus scanStatus = ScanStatus.End;
	
	private GENANesTVCallback mGENANesTVCallback = null;
	private GENADVBMsgCallback mGENADVBMsgCallback = null;
	private List<GenaDtvDatabaseCallback> dtvDatabaseCallbacks = new ArrayList<GenaDtvDatabaseCallback>();
	/**
	 * Class name of the most recently added database callback; only a callback of that class gets
	 * true from onDatabaseChanged.
	 */
	private String lastViewName = "";
	
	/**
	 * Previous value for each variable name; a change is dispatched only when the incoming value
	 * differs from this.
	 */
	private Map<String, String> oldValues = new HashMap<String, String>();

	/**
	 * Replaces the single NesTV callback; null stops app list notifications.
	 */
	public void setCallback(GENANesTVCallback genaNesTVCallback) {
			mGENANesTVCallback = genaNesTVCallback;
	}
	
	/**
	 * Replaces the single DVB message callback used for reset, error code and scan status events.
	 */
	public void setCallback(GENADVBMsgCallback genaDTVMsgCallback) {
		mGENADVBMsgCallback = genaDTVMsgCallback;
	}
	
	/**
	 * Keeps at most one callback for each concrete class: it removes an earlier callback of the
	 * same class, appends the new one, and marks it as the last view.
	 */
	public void addCallback(GenaDtvDatabaseCallback callback) {
		for (int index = 0; index < dtvDatabaseCallbacks.size(); index++) {
			GenaDtvDatabaseCallback gc = dtvDatabaseCallbacks.get(index); 
			if (callback.getClass().getName().equals(gc.getClass().getName())) {
				dtvDatabaseCallbacks.remove(index);
			}
		}
		lastViewName = callback.getClass().getName();
		dtvDatabaseCallbacks.add(callback);
	}

	/**
	 * Removes by equals; lastViewName is left unchanged.
	 */
	public void removeCallback(GenaDtvDatabaseCallback callback) {
		dtvDatabaseCallbacks.remove(callback);
	}

	public RcSubscriptionCallback(Service service, int nRequestedDurationSeconds) {
		super(service, nRequestedDurationSeconds);
		Log.d(TAG, "RcSubscriptionCallback.constructure");
		// Seeding all five names keeps oldvalue non-null in every branch below, so the first real
		// value after construction counts as a change.
		oldValues.put(CHANNEL_DATA_UPDATE, "");
		oldValues.put(DVB_ERRCODE, "");
		oldValues.put(APP_UPDATE, "");
		oldValues.put(DVB_SCAN_STATUS, "");
		oldValues.put(DVB_SERVICE_RESET, "");
	}

	@Override
	protected void established(GENASubscription sub) {
		Log.d(TAG, "RcSubscriptionCallback.established");
	}

	@Override
	protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
		Log.d(TAG, "RcSubscriptionCallback.failed");
	}

	@Override
	protected void ended(GENASubscription sub, CancelReason reason, UpnpResponse response) {
		Log.d(TAG, "RcSubscriptionCallback.ended");
	}

	@Override
	protected void eventReceived(GENASubscription sub) {
		// Walks every current value of the subscription, not only the ones this event changed; the
		// comparison with oldValues filters out repeats.
		Map<String, StateVariableValue> values = sub.getCurrentValues();
		Iterator<String> it = values.keySet().iterator();
		String variableName = null;
		String value = null;
		String oldvalue = null;
		while(it.hasNext()) {
			variableName = it.next();
			// Concatenating with an empty string turns a null value into the text "null", and the
			// checks below skip that text.
			value = "" + values.get(variableName).getValue();
			oldvalue = oldValues.get(variableName);
			Log.i(TAG, "variableName:" + variableName + ",value:" + value + ",oldvalue:" + oldvalue);
			
			
			if(APP_UPDATE.equals(variableName)){
				Log.i(TAG, "eventReceived:APP_UPDATE");
				// oldValues is updated only inside the callback check, so a change that arrives
				// while no callback is set still counts as new on a later event.
				if(!value.equals("null") && !oldvalue.equals("null") && !value.equals(oldvalue)) {
					if(mGENANesTVCallback != null){
						Log.i(TAG, "APP_UPDATE");
						oldValues.put(variableName, new String(value));
						mGENANesTVCallback.applistUpdate();
					}
				}
			}else if(CHANNEL_DATA_UPDATE.equals(variableName)) {
				Log.i(TAG, "eventReceived: CHANNEL_DATA_UPDATE");
				if(!value.equals("null") && !oldvalue.equals("null") && !value.equals(oldvalue)) {
					if(dtvDatabaseCallbacks.size() > 0){
						Log.i(TAG, "CHANNEL_DATA_UPDATE");
						oldValues.put(variableName, new String(value));
						for (GenaDtvDatabaseCallback gc : dtvDatabaseCallbacks) {
							Log.i(TAG, "update view:" + gc.getClass().getName());
							// Only the view class added last gets true; every other registered
							// view gets false.
							if(lastViewName.equals(gc.getClass().getName())) {
								gc.onDatabaseChanged(true);
							}else {
								gc.onDatabaseChanged(false);
							}
						}
					}
				}
			} else if (DVB_SERVICE_RESET.equals(variableName)) {
				Log.i(TAG, "eventReceived: DVB_SERVICE_RESET");
				if(!value.equals("null") && !oldvalue.equals("null") && !value.equals(oldvalue)) {
					if(mGENADVBMsgCallback != null){
						Log.i(TAG, "eventReceived: " + DVB_SERVICE_RESET + ", name = " + variableName + ",value = " + new String(value));
						oldValues.put(variableName, new String(value));
						mGENADVBMsgCallback.onDvbServiceReset();
					}
				}
			} else if (DVB_ERRCODE.equals(variableName)) {
				Log.i(TAG, "eventReceived: " + DVB_ERRCODE + " errod code");
				if(!value.equals("null") && !oldvalue.equals("null") && !value.equals(oldvalue)) {
					if(mGENADVBMsgCallback != null){
						// The value must start with five decimal digits; for "00042abc" the code
						// passed on is 42, and a value shorter than five characters makes
						// substring throw.
						Log.i(TAG, "eventReceived: " + DVB_ERRCODE + " = " + Integer.valueOf(value.substring(0, 5)));
						oldValues.put(variableName, new String(value));
						mGENADVBMsgCallback.playStreamErr(Integer.valueOf(value.substring(0, 5)));
					}
				}
			} else if (DVB_SCAN_STATUS.equals(variableName)) {
				Log.i(TAG, "eventReceived: " + DVB_SCAN_STATUS);
				if(!value.equals("null") && !oldvalue.equals("null") && !value.equals(oldvalue)) {
					if(mGENADVBMsgCallback != null){
						oldValues.put(variableName, new String(value));
						// Drops the last five characters before matching enum names;
						// "Scaning12345" gives "Scaning". Any other result is recorded in
						// oldValues but not dispatched.
						String result = value.substring(0, value.length() - 5);
						if (result.equals(ScanStatus.Scaning.name())) {
							scanStatus = ScanStatus.Scaning;
							Log.i(TAG, "DVB_SCAN_STATUS,Scaning");
							mGENADVBMsgCallback.onDvbScanStatusChange(scanStatus);
						} else if (result.equals(ScanStatus.End.name())) {
							Log.i(TAG, "DVB_SCAN_STATUS,Scaning,End");
							scanStatus = ScanStatus.End;
							mGENADVBMsgCallback.onDvbScanStatusChange(scanStatus);
						}
					}					
				}
			} 
		}
	}

	@Override
	protected void eventsMissed(GENASubscription sub, int numberOfMissedEvents) {
		Log.d(TAG, "RcSubscriptionCallback.eventmissed");
	}
}
