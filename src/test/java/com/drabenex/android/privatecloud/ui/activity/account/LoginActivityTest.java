/*
 * Drives LoginActivity's screen against the cloud server. Text goes into the username and password
 * fields, the login button is clicked, and the test checks the toast, the started activity and the
 * saved preferences.
 */
package com.drabenex.android.privatecloud.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drabenex.android.privatecloud.CloudTestBase;
import com.drabenex.android.privatecloud.tool.SharePrefs;
import com.drabenex.android.privatecloud.ui.activity.HomeActivity;
import com.drabenex.android.smartRC.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends CloudTestBase {

	/**
	 * Each call sets up a fresh activity, so the fields start empty except for what is typed here.
	 */
	private LoginActivity typeIn(String account, String pwd) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.username)).setText(account);
		((EditText) activity.findViewById(R.id.pwd)).setText(pwd);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	/**
	 * Idles the main looper up to 300 times with 20 ms sleeps, so the background login can reply.
	 * It returns null if no activity was started by then.
	 */
	private Intent awaitStarted(LoginActivity activity) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void emptyPasswordIsRefusedAndGoodOneOpensTheCloud() throws Exception {
		LoginActivity activity = typeIn("admin", "");
		// An empty password is rejected locally with the empty-field toast, and no activity is
		// started.
		assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity = typeIn("admin", "123456");
		assertEquals(HomeActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
		// "remember password" was left unchecked
		assertEquals("", SharePrefs.get(activity, "password", ""));
		assertFalse(SharePrefs.get(activity, "key_remember_pwd", true));
	}
}
