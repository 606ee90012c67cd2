package com.drabenex.android.privatecloud.base.net;

/**
 * Result listener for a net request, called with a NetConst error code and the typed result.
 */
public interface ICallback<E> {
	/**
	 * the callback of net fetcher.
	 * 
	 * @param errorCode
	 *            {@link NetConst#ERROR_CODE_ERROR} <br>
	 *            {@link NetConst#ERROR_CODE_ERROR} <br>
	 *            {@link NetConst#ERROR_CODE_ERROR}
	 * @param result
	 *            the parameter of the type of callBack.
	 */
	public void callback(int errorCode, E result);
}
