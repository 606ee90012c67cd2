/*
 * Shows a ListView whose adapter comes from createAdapter, loads it once through request, then
 * reloads on each broadcast carrying refreshAction's action while the view exists. Subclasses
 * override the three hooks together, and createAdapter must keep the adapter it returns, because
 * request uses it right afterwards.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.drabenex.android.privatecloud.data.SystemConst;

/**
 * The transfers tab's upload list; it reloads on REFRESH_UPLIST_FRAGMENT.
 */
public class UploadFragment extends Fragment {
	private UpListAdapter mAdapter;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			request();
		}
	};

	protected BaseAdapter createAdapter() {
		return mAdapter = new UpListAdapter(getActivity());
	}

	protected void request() {
		mAdapter.request();
	}

	protected String refreshAction() {
		return SystemConst.REFRESH_UPLIST_FRAGMENT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setAdapter(createAdapter());
		request();
		// Registered only after the adapter exists, so an early broadcast never meets a null
		// adapter; onDestroyView removes this registration, pairing one unregister with each
		// created view.
		getActivity().registerReceiver(mReceiver, new IntentFilter(refreshAction()));
		return list;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}
}
