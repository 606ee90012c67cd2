package com.drabenex.android.privatecloud.ui.activity.download.net.download;

/**
 * Callback for download progress; implementations receive a length reported by the downloader.
 */
public abstract interface DownloadProgressListener {
    public abstract void onDownloadSize(int downloadedLength);
}
