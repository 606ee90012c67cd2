package com.drabenex.android.privatecloud.base.net.basefetch;

import android.os.Handler;

import com.drabenex.android.privatecloud.base.net.NetFetcherImp;
import com.drabenex.android.privatecloud.base.net.UrlParse;

import org.json.JSONObject;

/**
 * A request whose values go as a POST form (mParam) to the URL that urlAppendRegion builds in
 * parse; the reply carries only Code and ErrorDesc.
 */
public abstract class BasePostFetch extends BaseFetch {
	protected UrlParse parse;

	public abstract void urlAppendRegion();

	@Override
	public void request(Handler handle) {
		// Must run first, because the lines below use the parse it fills in.
		urlAppendRegion();
		NetFetcherImp transfer = new NetFetcherImp();
		transfer.setRequestType("POST");
		transfer.setParamter(mParam);
		// The values travel in the form body, so the query's ReqMsg is empty.
		parse.putValue("ReqMsg", "{}");
		transfer.setUrlparse(parse);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	@Override
	protected void parse(JSONObject obj) throws Exception {
	}
}
