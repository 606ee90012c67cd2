/*
 * Registers a new account. setParams places the account and password in the parameter map, and
 * request sends them as ReqMsg to User/Register. parse stores the reply's UserInfo as the current
 * session in UserSessionManager, the same way LoginFetch does after a login. Like login, the
 * request carries no session ID.
 */
package com.drabenex.android.privatecloud.ui.activity.account;

import android.os.Handler;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.NetFetcherImp;
import com.drabenex.android.privatecloud.base.net.UrlParse;
import com.drabenex.android.privatecloud.base.net.basefetch.BaseFetch;
import com.drabenex.android.privatecloud.bean.UserLoginBean;
import com.drabenex.android.privatecloud.data.UserSessionManager;

import org.json.JSONObject;

/**
 * 注册网络请求
 */
public class RegFetch extends BaseFetch {

	public void setParams(String account, String pwd) {
		mParam.clear();
		mParam.put("Account", account);
		mParam.put("Pwd", pwd);
	}

	@Override
	protected void parse(JSONObject object) throws Exception {

		// getJSONObject throws if UserInfo is missing, which leaves the earlier session info in
		// place.
		UserLoginBean bean = UserLoginBean.get(object.getJSONObject("UserInfo"));
		UserSessionManager.setInfo(bean);
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion("Register");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrlparse(parse);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
}
