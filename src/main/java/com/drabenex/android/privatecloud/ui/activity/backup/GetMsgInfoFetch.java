/*
 * Fetches the user's stored SMS backup list from the server. setParams must run before request so
 * that mParam carries the session id. request sends it to API_URL/User/GetUserMsg as the ReqMsg
 * value and passes the reply to BaseFetch's default callback for the given handler. parse turns
 * the MsgInfoList array into mList, and getList returns that list.
 */
package com.drabenex.android.privatecloud.ui.activity.backup;

import android.os.Handler;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.NetFetcherImp;
import com.drabenex.android.privatecloud.base.net.UrlParse;
import com.drabenex.android.privatecloud.base.net.basefetch.BaseFetch;
import com.drabenex.android.privatecloud.data.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMsgInfoFetch extends BaseFetch {
	 
	List<SmsItem> mList = new ArrayList<SmsItem>();

	public void setParams() {
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionId());
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		// The list is replaced on the next line anyway, and if the key is missing, the previous
		// list is already cleared.
		mList.clear();
		// org.json throws here when MsgInfoList is absent or is not an array.
		JSONArray jArray = object.getJSONArray("MsgInfoList");
		mList = SmsItem.getListFormJArray(jArray);
	}
	
	public List<SmsItem> getList(){
		return mList;
	}
 
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		
		UrlParse parse = new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion("GetUserMsg");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		
		transfer.setUrlparse(parse);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
}
