/*
 * Broadcast action strings that the receiver compares with incoming intents.
 */
package com.drabenex.android.remoteClient.receiver;

public class IntentAction {
	public static final String SYS_CONN_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String SEN5_CONN_CHANGE = "sen5.net.conn.CONNECTIVITY_CHANGE";
}
