/*
 * Sends a create-folder request. setParams fills the map with parent path, folder name, session ID
 * and an action number. request encodes the map as JSON under ReqMsg in a User/CreateFloder URL
 * and reports through BaseFetch's default callback.
 */
package com.drabenex.android.privatecloud.base.net.fetch;

import android.os.Handler;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.NetFetcherImp;
import com.drabenex.android.privatecloud.base.net.UrlParse;
import com.drabenex.android.privatecloud.base.net.basefetch.BaseFetch;
import com.drabenex.android.privatecloud.data.UserSessionManager;

import org.json.JSONObject;

public class CrateFolderFetch extends BaseFetch {

	public void setParams(String parentFloder, String floderName, int action) {
		mParam.clear();
		mParam.put("ParentPath", parentFloder);
		mParam.put("FolderName", floderName);
		// The session ID is read when setParams runs, not when request runs.
		mParam.put("SessionID", UserSessionManager.getSessionId());
		mParam.put("Action", String.valueOf(action));
	}

	/**
	 * Nothing is read from a success reply; Code 0 alone means success.
	 */
	@Override
	protected void parse(JSONObject obj) throws Exception {

	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion(
				"CreateFloder");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrlparse(parse);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

}
