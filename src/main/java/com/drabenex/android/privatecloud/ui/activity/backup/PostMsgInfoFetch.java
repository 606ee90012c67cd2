/*
 * Uploads an SMS backup. addParams puts the session id and the JSON into mParam, and
 * urlAppendRegion targets API_URL/User/PostMsg.
 */
package com.drabenex.android.privatecloud.ui.activity.backup;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.UrlParse;
import com.drabenex.android.privatecloud.base.net.basefetch.BasePostFetch;
import com.drabenex.android.privatecloud.data.UserSessionManager;

public class PostMsgInfoFetch extends BasePostFetch {
	 	 
	public void addParams(String msgJson) {
		mParam.clear();
		mParam.put("SessionID",  String.valueOf(UserSessionManager.getSessionId()));
		// String.valueOf turns a null msgJson into the text "null".
		mParam.put("MsgJson",  String.valueOf(msgJson));
	}
	
	@Override
	public void urlAppendRegion() {
		parse = new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion("PostMsg");
	}
 }
