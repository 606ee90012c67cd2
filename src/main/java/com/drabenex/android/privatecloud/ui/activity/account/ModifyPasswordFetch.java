/*
 * Sends a password change for an account. setParams fills the parameter map with the session ID,
 * the account and the new password. request posts them as ReqMsg to User/Moddify and reports the
 * outcome through the default callback for the handler. parse ignores the reply body.
 */
package com.drabenex.android.privatecloud.ui.activity.account;

import android.os.Handler;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.NetFetcherImp;
import com.drabenex.android.privatecloud.base.net.UrlParse;
import com.drabenex.android.privatecloud.base.net.basefetch.BaseFetch;
import com.drabenex.android.privatecloud.data.UserSessionManager;

import org.json.JSONObject;

/**
 * 修改密码网络请求
 *
 */
public class ModifyPasswordFetch extends BaseFetch {

	@Override
	protected void parse(JSONObject object) throws Exception {
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();        
		UrlParse parse = new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion("Moddify");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrlparse(parse);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
	/**
	 * Only the session ID, account and new password go into the parameters; no current password is
	 * among them.
	 */
	public void setParams(String account , String pwdnew) {
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionId());
		mParam.put("Account", account);
		mParam.put("Pwd", pwdnew);
	}

}
