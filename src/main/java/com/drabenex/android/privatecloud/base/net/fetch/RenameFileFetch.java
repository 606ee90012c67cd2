/*
 * Sends a rename request. setParams puts the parent path, current name, session ID and new name
 * into the map. request sends them as JSON under ReqMsg to User/RenameFloder and reports through
 * BaseFetch's default callback.
 */
package com.drabenex.android.privatecloud.base.net.fetch;

import android.os.Handler;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.NetFetcherImp;
import com.drabenex.android.privatecloud.base.net.UrlParse;
import com.drabenex.android.privatecloud.base.net.basefetch.BaseFetch;
import com.drabenex.android.privatecloud.data.UserSessionManager;

import org.json.JSONObject;

public class RenameFileFetch extends BaseFetch {

	public void setParams(String parentFloder, String floderName,
			String newFolderName) {
		mParam.clear();
		mParam.put("ParentPath", parentFloder);
		mParam.put("FolderName", floderName);
		mParam.put("SessionID", UserSessionManager.getSessionId());
		// The current name goes under FolderName and the new one under NewFolderName.
		mParam.put("NewFolderName", newFolderName);
	}

	/**
	 * Nothing is read from a success reply; Code 0 alone means the rename succeeded.
	 */
	@Override
	protected void parse(JSONObject obj) throws Exception {

	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion(
				"RenameFloder");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrlparse(parse);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

}
