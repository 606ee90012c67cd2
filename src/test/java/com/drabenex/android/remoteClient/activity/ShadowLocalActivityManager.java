package com.drabenex.android.remoteClient.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric cannot start embedded activities through a LocalActivityManager; this starts each
 * one (once per id) as Robolectric starts activities, hands back its window and keeps the one
 * started last as the current one, as the real manager does in single mode.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	/**
	 * Each shadow, and so each LocalActivityManager, keeps its own ids, so the same id in two
	 * managers starts two activities.
	 */
	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	/** The activity started last by any manager. */
	static Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// A known id gives back its activity as it is, without setting it up again.
		current = activities.get(id);
		if (current == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(type, intent).setup().get();
			activities.put(id, current);
		}
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// This field is static, so it may be another manager's activity.
		return current;
	}
}
