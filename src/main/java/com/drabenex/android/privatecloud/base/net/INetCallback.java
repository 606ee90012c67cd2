/*
 * Narrows ICallback to a String result, which NetFetcherImp fills with the response body.
 */
package com.drabenex.android.privatecloud.base.net;

public interface INetCallback extends ICallback<String> {

}
