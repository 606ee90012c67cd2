/*
 * Stand-in for Umeng's update service (see UmengUpdateAgent): the listener of an update download.
 */
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
