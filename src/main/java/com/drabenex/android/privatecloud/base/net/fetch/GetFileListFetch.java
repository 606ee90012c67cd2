/*
 * Requests the files under a parent path in a given order and keeps them as FileBean objects.
 * setParams fills the map, and request sends it as JSON under ReqMsg to User/GetFileList. On Code
 * 0, BaseFetch's default callback calls parse before messaging the handler, so getList holds the
 * result by then.
 */
package com.drabenex.android.privatecloud.base.net.fetch;

import android.os.Handler;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.NetFetcherImp;
import com.drabenex.android.privatecloud.base.net.UrlParse;
import com.drabenex.android.privatecloud.base.net.basefetch.BaseFetch;
import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFileListFetch extends BaseFetch {

	/**
	 * One list is reused across requests and handed out as is by getList, so callers holding it
	 * see later parses replace its contents.
	 */
	List<FileBean> mList = new ArrayList<FileBean>();

	public void setParams(String parentPath, int OrderType) {
		mParam.clear();
		mParam.put("ParentPath", parentPath);
		mParam.put("OrderType", String.valueOf(OrderType));
		mParam.put("SessionID", UserSessionManager.getSessionId());
	}

	public List<FileBean> getList() {
		return mList;
	}

	@Override
	protected void parse(JSONObject obj) throws Exception {
		// Cleared first, so a repeat request replaces the list instead of appending to it. If
		// FileListInfo is missing, the list stays empty and the callback reports
		// ERROR_CODE_PARSE_FAILED.
		mList.clear();
		JSONArray array = obj.getJSONArray("FileListInfo");
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject temp = array.getJSONObject(i);
			FileBean bean = FileBean.get(temp);
			mList.add(bean);
		}
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion(
				"GetFileList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrlparse(parse);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

}
