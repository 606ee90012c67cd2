package com.drabenex.android.privatecloud.base.net;

import java.util.Map;

/**
 * Request contract: set the URL, parameters and callback before calling request.
 */
public interface INetFetcher {
	/**
	 * 发起网络请求的方法，发出一次网络请求的流程：<BR>
	 * 设置请求路径 {@link INetFetcher#setUrl(String)} <BR>
	 * 设置参数 {@link INetFetcher#setParamter(String)} <BR>
	 * 设置回调函数 {@link INetFetcher#setCallBack(INetCallback)} <BR>
	 * 发起请求 {@link INetFetcher#request()} <BR>
	 * 
	 * @see {@link INetFetcher#setUrl(String)}
	 * @see {@link INetFetcher#setParamter(String)}
	 * @see {@link INetFetcher#setParamter(Map)}
	 * @see {@link INetFetcher#setCallBack(INetCallback)}
	 */

	public void request();

	/**
	 * 设置网络POST请求的参数<BR>
	 * [注意] 在使用GET作POST时,请使用 {@link INetFetcher#setParamter(String)}方法
	 * 
	 * @param param
	 *            用以设置POST请求的参数
	 * @see {@link INetFetcher#setParamter(String)}
	 * @see {@link INetFetcher#request()}
	 */
	public void setParamter(Map<String, String> param);

	/**
	 * 设置网络GET请求的值<BR>
	 * <p>
	 * <b>[注意]</b> 若发起的是POST，请使用 {@link INetFetcher#setParamter(Map)}))
	 * 
	 * @param param
	 *            GET的请求的值,<b>[一定]</b>为合法的名值对 如: (key1=value1&key2=value2&...)
	 * @see {@link INetFetcher#setParamter(Map)}
	 * @see {@link INetFetcher#request()}
	 */
	public void setParamter(String param);

	/**
	 * 注册回调对象
	 * 
	 * @param callback
	 *            回调对象
	 * @see INetFetcher#request()
	 */
	public void setCallBack(INetCallback callback);

	/**
	 * 设置网络请求的地址，请求的地址中不应包含参数
	 * 
	 * @param url
	 *            http访问地址
	 * @see {@link INetFetcher#request()}
	 */
	public void setUrl(String url);

	/**
	 * 设置网络请求类型<br/>
	 * <b>支持GET，POST<b/>,目前尚不支持POST大量资源，
	 * 
	 * @param requestValue
	 *            网络请求类型，只能为GET或POST
	 */
	public void setRequestType(String requestValue);

}
