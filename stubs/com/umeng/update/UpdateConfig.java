/*
 * Stand-in for Umeng's update service (see UmengUpdateAgent).
 */
package com.umeng.update;

public class UpdateConfig {

	public static void setDebug(boolean debug) {
	}
}
