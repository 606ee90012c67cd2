/*
 * Asks the server to delete one user account. setParams fills the shared parameter map with the
 * current session ID and the account. request builds the User/DeleteUser URL, sends those
 * parameters as ReqMsg, and passes the outcome to the default callback for the caller's handler.
 * parse reads nothing from the reply.
 */
package com.drabenex.android.privatecloud.ui.activity.account;

import android.os.Handler;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.NetFetcherImp;
import com.drabenex.android.privatecloud.base.net.UrlParse;
import com.drabenex.android.privatecloud.base.net.basefetch.BaseFetch;
import com.drabenex.android.privatecloud.data.UserSessionManager;

import org.json.JSONObject;

public class DeleteUserFetch extends BaseFetch {

	public void setParams(String accout){
		// Clearing first keeps parameters from an earlier call out of this request, so setParams
		// has to run before each request.
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionId());
		mParam.put("Account", accout);
	}

	
	@Override
	protected void parse(JSONObject object) throws Exception {
		
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion("DeleteUser");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrlparse(parse);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

}
