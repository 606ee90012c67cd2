/*
 * Sends the device contacts JSON and the session ID to the server's User/PostContact endpoint.
 * addParams clears earlier values. String.valueOf turns a null JSON argument into the text "null".
 */
package com.drabenex.android.privatecloud.ui.activity.backup.contact;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.UrlParse;
import com.drabenex.android.privatecloud.base.net.basefetch.BasePostFetch;
import com.drabenex.android.privatecloud.data.UserSessionManager;

public class PostContactInfoFetch extends BasePostFetch {

	public void addParams(String ContactsJson) {

		mParam.clear();
		mParam.put("SessionID", String.valueOf(UserSessionManager.getSessionId()));
		mParam.put("ContactsJson", String.valueOf(ContactsJson));
	}

	@Override
	public void urlAppendRegion() {
		parse = new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion("PostContact");
	}

}
