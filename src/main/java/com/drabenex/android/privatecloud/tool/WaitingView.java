/*
 * Keeps at most one progress dialog in a static field: show dismisses any current dialog before
 * creating a new one, and hide dismisses and clears it.
 */
package com.drabenex.android.privatecloud.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.drabenex.android.smartRC.R;

public class WaitingView {

	private static ProgressDialog dialog;

	public static void show(Context context, String info) {
		String infoStr = context.getResources().getString(R.string.waiting_str);
		// A non-Activity context shows nothing and leaves any existing dialog in place.
		if (context instanceof Activity) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(context);
			// A null or empty info falls back to waiting_str.
			if (info != null && !"".equals(info)) {
				infoStr = info;
			}
			dialog.setMessage(infoStr);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	public static void show(Context context) {
		show(context, null);
	}

	public static void hide() {
		// Any exception from dismiss is swallowed, which also leaves the field set.
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {

		}
	}
}
