/*
 * Base for request objects that send a parameter map to the server and report the outcome to a
 * Handler. A subclass fills mParam and builds its call in request(), passing the callback from
 * getDefaultCallback to the transport. That callback reads Code and ErrorDesc into mErrorCode and
 * mErrorDesc through getErrorInfo. It calls the subclass's parse only when Code is 0, then sends
 * the final code as an empty message.
 */
package com.drabenex.android.privatecloud.base.net.basefetch;

import android.os.Handler;

import com.drabenex.android.privatecloud.base.net.INetCallback;
import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.base.net.UrlParamsHelp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseFetch{
	/**
	 * The map keeps insertion order, so getParams sees the keys in the order setParams put them.
	 */
	protected Map<String, String> mParam = new LinkedHashMap<String, String>();
	protected int mErrorCode;
	protected String mErrorDesc;
	
	public abstract void request(Handler handle);

	
	public int getErrorCode(){
		return mErrorCode;
	}
	public Map<String,String> getParam(){
		return mParam;
	}
	
	public String getErrorDes(){
		return mErrorDesc;
	}
	
	public void setParamters(Map<String,String> param){
		mParam.clear();
		mParam.putAll(param);
	}
	/**
	 * getInt and getString throw when Code or ErrorDesc is missing, so a reply without ErrorDesc
	 * fails even when its Code is 0.
	 */
	public JSONObject getErrorInfo(String res)throws Exception{
		JSONObject obj = new JSONObject(res);
		mErrorCode = obj.getInt("Code");
		mErrorDesc = obj.getString("ErrorDesc");
		return obj;
	}
	
	protected INetCallback getDefaultCallback(final Handler handle){
		return new INetCallback(){
			@Override
			public void callback(int error, String res) {
				try{
					// A negative error comes from the transport and is passed on unchanged. From 0
					// up, the reply's Code replaces it: {"Code":3,...} sends 3 and skips parse.
					if(error>=0){
						JSONObject obj = getErrorInfo(res);
						error = mErrorCode;
						if(mErrorCode==0){
							parse(obj);
						}
					}
					if(handle!=null){
						handle.sendEmptyMessage(error);
					}
				}catch(Exception e){
					if(handle!=null){
						// A reply that could not be read or parsed, as distinct from codes sent by
						// the server.
						handle.sendEmptyMessage(NetConst.ERROR_CODE_PARSE_FAILED);
					}
					e.printStackTrace();
				}
				
			}
			
		};
	}
	
	
	
	/**
	 * 取得参数报文
	 */
	protected String getParams(Map<String,String> map){
		return UrlParamsHelp.getParamsJSONString(map);
	}	
	
	
	
	protected abstract void parse(JSONObject obj)throws Exception;
	
	
}
