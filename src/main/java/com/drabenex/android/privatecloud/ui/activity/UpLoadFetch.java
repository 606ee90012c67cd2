package com.drabenex.android.privatecloud.ui.activity;

import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.ui.activity.comup.UpFileHelper;

import java.io.File;

/**
 * Uploads one file into the current cloud folder through UpFileHelper.
 */
public class UpLoadFetch {

	public static void uploadFile(File file) {
		// The target folder and host URL are read from SystemConst at the moment of the call.
		UpFileHelper.create(SystemConst.appContext).UpFile(SystemConst.CURRENt_PARENT_PATH, file.getPath(), SystemConst.getUpFileHostUrl());
	}
}
