/*
 * Sends one blocking multipart POST through a new DefaultHttpClient and returns the reply body as
 * text. On Android it has to run off the main thread.
 */
package com.drabenex.android.privatecloud.ui.activity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadUtil {

	/**
	 * Posts the fields and files as one multipart form and returns the reply's text.
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		MultipartEntity entity = new MultipartEntity();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Text fields are sent in UTF-8. Both maps must be non-null, but either may be empty.
			entity.addPart(param.getKey(), new StringBody(param.getValue(), Charset.forName("UTF-8")));
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			entity.addPart(file.getKey(), new FileBody(file.getValue()));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		// The reply body is returned whatever the HTTP status is. Only transport and protocol
		// failures, which are IOExceptions, are thrown.
		return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
	}
}
