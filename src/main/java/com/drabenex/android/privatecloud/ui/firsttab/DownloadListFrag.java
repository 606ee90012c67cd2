/*
 * Reuses UploadFragment's list, lifecycle and receiver wiring, and overrides its three hooks so
 * that a DownloadAdapter backs the list and the download-list refresh action reloads it.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.widget.BaseAdapter;

import com.drabenex.android.privatecloud.data.SystemConst;

/**
 * The transfers tab's download list; it reloads on REFRESH_DOWNLOADLIST_FRAGMENT.
 */
public class DownloadListFrag extends UploadFragment {
	private DownloadAdapter mAdapter;

	@Override
	protected BaseAdapter createAdapter() {
		return mAdapter = new DownloadAdapter(getActivity());
	}

	@Override
	protected void request() {
		mAdapter.request();
	}

	@Override
	protected String refreshAction() {
		return SystemConst.REFRESH_DOWNLOADLIST_FRAGMENT;
	}
}
