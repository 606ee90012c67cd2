package com.drabenex.android.remoteClient.activity;

/**
 * Told when ControlActivity's edit button is pressed. It stands on its own, not inside
 * ControlActivity, because ControlActivity and AppFragment each implement the other's listener.
 */
public interface OnEditAppListener {
	/**
	 * Called on each press of the edit button, with no arguments.
	 */
	public void onEditApp();
}
