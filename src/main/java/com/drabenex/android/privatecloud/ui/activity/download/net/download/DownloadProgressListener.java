/*
 * Single-method callback that is handed a downloaded length as an int.
 */
package com.drabenex.android.privatecloud.ui.activity.download.net.download;

public interface DownloadProgressListener {
    void onDownloadSize(int downloadedLength);
}
