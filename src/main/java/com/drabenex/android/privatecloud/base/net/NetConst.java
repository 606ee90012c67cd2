/*
 * Holds a mutable static API address, null until assigned, and the result codes passed to
 * ICallback.callback: 0 for success, negatives for failures.
 */
package com.drabenex.android.privatecloud.base.net;

public class NetConst {
	public static String API_URL=null;
	public static final int ERROR_CODE_SUCCESS = 0;
	public static final int ERROR_CODE_PARSE_FAILED = -98;
	public static final int ERROR_CODE_SOCKET_TIMEOUT = -99;
	public static final int ERROR_CODE_ERROR = -100;
	public static final int ERROR_CODE_TIMEOUT_ERROR = -101;

}
