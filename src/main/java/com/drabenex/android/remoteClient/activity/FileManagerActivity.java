package com.drabenex.android.remoteClient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.ui.activity.account.LoginActivity;
import com.drabenex.android.remoteClient.struct.DeviceItem;
import com.drabenex.android.remoteClient.util.AppDelegate;

/**
 * The way into the private cloud of the connected box: its server listens on port 8080 of the
 * box's host. Opens the cloud's login screen and closes.
 */
public class FileManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceItem box = ((AppDelegate) getApplicationContext()).getDeviceItem();
		// With no connected box the host URL keeps whatever value it had.
		if (box != null) {
			SystemConst.setHostUrl("http://" + box.getHost() + ":8080/");
		}
		startActivity(new Intent(this, LoginActivity.class));
		// Finished at once, so Back from the login screen does not return to this empty screen.
		finish();
	}
}
