package com.drabenex.smartrc.util;

import com.drabenex.android.smartRC.R;

/**
 * The box's stream error codes and the message shown for each.
 */
public class NesErrCode {

	/** The message (a string id) for an error code. */
	public int getErrCode(int err) {
		// -2000 and -2001 share one message; any unlisted code, 0 included, gives the
		// unknown-error text.
		switch (err) {
		case -1: return R.string.err_code_request_channel_failed;
		case -2000:
		case -2001: return R.string.err_code_box_busy;
		case -3002: return R.string.err_code_box_changed;
		case -3003: return R.string.err_code_stream_closed;
		case -3004: return R.string.err_code_service_changed;
		default: return R.string.err_code_unknown;
		}
	}

	/** The code as text for the log. */
	public static String getNesErrString(int err) {
		return "stream error " + err;
	}
}
