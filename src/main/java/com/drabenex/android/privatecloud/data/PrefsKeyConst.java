/*
 * Defines the preference key strings for a remembered account and password.
 */
package com.drabenex.android.privatecloud.data;

public class PrefsKeyConst {

	public static final String REMBER_ACCOUNT = "rem_account";
	public static final String REMBER_PWD = "rem_pwd";

}
