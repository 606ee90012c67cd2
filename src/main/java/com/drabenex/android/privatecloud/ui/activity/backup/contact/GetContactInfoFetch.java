/*
 * Fetches the backed-up contact list for the current session from the server's User/GetUserContact
 * endpoint. Call setParams before request so the session ID is present. The default callback then
 * calls parse, which fills the list that getList returns.
 */
package com.drabenex.android.privatecloud.ui.activity.backup.contact;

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

public class GetContactInfoFetch extends BaseFetch{
	
	List<ContactsBean> mList = new ArrayList<ContactsBean>();
	
	public void setParams(){	
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionId());
	}
	
	@Override
	protected void parse(JSONObject object) throws Exception {
		// Clearing first means a response without ContactListInfo leaves getList empty, not
		// showing stale data.
		mList.clear();
		if (!object.isNull("ContactListInfo")) {
			JSONArray array = object.getJSONArray("ContactListInfo");
			mList = ContactsBean.getListFormJArray(array);
		}
	}
	
	public List<ContactsBean> getList(){
		return mList;
	}
	
	@Override
	 public void request(Handler handle) {	
		 NetFetcherImp mFetcher = new NetFetcherImp();
		 UrlParse parse =new UrlParse(NetConst.API_URL);
		 parse.appendRegion("User").appendRegion("GetUserContact");			
	     // The parameter map is serialized and sent as the single ReqMsg value.
	     parse.putValue("ReqMsg",
	    		 String.valueOf(getParams(mParam)));  
	     mFetcher.setUrlparse(parse);
	     mFetcher.setCallBack(getDefaultCallback(handle));
	     mFetcher.request();
	 }
}
