/*
 * Fetches the user list for the current session. setParams puts the session ID into the parameter
 * map, and request sends it as ReqMsg to User/GetUserList. parse turns the reply's UserListInfo
 * array into UserLoginBean objects held in mList. getList returns that same list object rather
 * than a snapshot.
 */
package com.drabenex.android.privatecloud.ui.activity.account;

import android.os.Handler;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.NetFetcherImp;
import com.drabenex.android.privatecloud.base.net.UrlParse;
import com.drabenex.android.privatecloud.base.net.basefetch.BaseFetch;
import com.drabenex.android.privatecloud.bean.UserLoginBean;
import com.drabenex.android.privatecloud.data.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户列表信息接口
 */
public class GetUserListFetch extends BaseFetch {

	/**
	 * Reused across requests, so a reference taken from getList changes whenever a later reply is
	 * parsed.
	 */
	List<UserLoginBean> mList = new ArrayList<UserLoginBean>();

	public void setParams() {
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionId());
	}

	public List<UserLoginBean> getList() {
		return mList;
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		// Cleared before reading, so a second reply replaces the entries instead of appending to
		// them. An empty UserListInfo array leaves the list empty, and a reply without that key
		// makes getJSONArray throw.
		mList.clear();
		JSONArray array = object.getJSONArray("UserListInfo");
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			UserLoginBean bean = UserLoginBean.get(obj);
			mList.add(bean);
		}
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion("GetUserList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrlparse(parse);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

}
