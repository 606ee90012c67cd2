/*
 * Base for request objects that send a JSON body built from mParam to NetConst.API_URL plus the
 * regions added by setUrlParse, then act on the reply's Code. requestSync passes the object itself
 * as the fetcher callback, so outcomes reach sendSuccessMessage and sendErrorMessage. From there
 * they go on to parse or solveErrorWithErorCode. request(Handler) uses an inner callback that runs
 * the same checks and also hands the resulting code to the handler. Subclasses supply setUrlParse,
 * parse and solveErrorWithErorCode.
 */
package com.drabenex.android.privatecloud.base.net.basefetch;

import android.os.Handler;
import android.os.Message;

import com.drabenex.android.privatecloud.base.net.FetcherParams;
import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.NewNetFetcher;
import com.drabenex.android.privatecloud.base.net.UrlParamsHelp;
import com.drabenex.android.privatecloud.base.net.UrlParse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewBaseFetch implements NewNetFetcher.INetFetcher {
	protected Map<String, String> mParam = new LinkedHashMap<String, String>();
	/**
	 * Holds the last ErrorDesc received; it starts empty, and success replies leave it unchanged.
	 */
	String errorInfo = "";
	@Override
	public void sendSuccessMessage(String arg0) {
		try {
			JSONObject obj = new JSONObject(arg0);
			// A reply without Code gets -1 and so takes the error path with code -1.
			int code = obj.optInt("Code", -1);
			if (code == 0) {// 成功情况下的处理
				try {
					parse(obj);
				} catch (Exception e) {
					// A reply that parse can't read is handled as an error.
					e.printStackTrace();
					solveErrorWithErorCode(NetConst.ERROR_CODE_PARSE_FAILED);
				}
			} else {// 报错处理
				errorInfo = obj.optString("ErrorDesc");
				solveErrorWithErorCode(code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			solveErrorWithErorCode(NetConst.ERROR_CODE_PARSE_FAILED);
		}
	}

	@Override
	public void sendErrorMessage(Throwable arg0) {
		// The Throwable is not read; every transport failure becomes ERROR_CODE_ERROR.
		solveErrorWithErorCode(NetConst.ERROR_CODE_ERROR);
	}

	public void requestSync() {
		NewNetFetcher transfer = new NewNetFetcher();
		UrlParse parse = new UrlParse(NetConst.API_URL);
		// Runs before FetcherParams is built, so the subclass's regions are part of the URL it
		// produces.
		setUrlParse(parse);
		FetcherParams params = new FetcherParams(parse);
		params.putMap(mParam);
		transfer.request(params.toString(),
				UrlParamsHelp.getParamsJSONString(mParam), this);
	}

	
	
	public void request(final Handler handler){
		NewNetFetcher transfer = new NewNetFetcher();
		UrlParse parse = new UrlParse(NetConst.API_URL);
		setUrlParse(parse);
		FetcherParams params = new FetcherParams(parse);
		params.putMap(mParam);
		
		// The handler is used with no null check, so this method needs a non-null one. Unlike
		// sendSuccessMessage, a parse failure here goes only to the handler, not to
		// solveErrorWithErorCode.
		transfer.request(params.toString(), UrlParamsHelp.getParamsJSONString(mParam), new NewNetFetcher.INetFetcher(){
			@Override
			public void sendSuccessMessage(String arg0) {
				try {
					JSONObject obj = new JSONObject(arg0);
					int code = obj.optInt("Code", -1);
					Message msg = new Message();
					msg.what = code;
					if (code == 0) {// 成功情况下的处理
						try {
							parse(obj);
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = NetConst.ERROR_CODE_PARSE_FAILED;
						}
					} else {// 报错处理
						errorInfo = obj.optString("ErrorDesc");
						// For a server error, both solveErrorWithErorCode and the handler receive
						// the same code.
						solveErrorWithErorCode(code);
					}
					// Called directly rather than posted, so it runs on whatever thread delivers
					// the reply. It runs after parse or the error handling; a reply that is not
					// valid JSON gives ERROR_CODE_PARSE_FAILED.
					handler.handleMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.handleMessage(Message.obtain(handler, NetConst.ERROR_CODE_PARSE_FAILED));
				}
			}

			@Override
			public void sendErrorMessage(Throwable arg0) {
				handler.handleMessage(Message.obtain(handler, NetConst.ERROR_CODE_ERROR));
			}
			
		});
	
	
	
	
	
	
	}

	protected abstract void setUrlParse(UrlParse parse);
	protected abstract void parse(JSONObject obj) throws Exception;

	public String getErrorDesc() {
		return errorInfo;
	}

	protected abstract void solveErrorWithErorCode(int errorCode);
	
	
	
	
	
	
	
	
	
	
	
}
