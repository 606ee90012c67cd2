/*
 * Shows a screen with a list of user accounts whose rows come from a UserListAdapter. onCreate
 * sets the layout and title, then setupView wires the back button, styles the list and asks the
 * adapter to load its data. The init and GetIntentData hooks are left empty.
 */
package com.drabenex.android.privatecloud.ui.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.smartRC.R;

public class AccountListActivity extends BaseActivity {

	/**
	 * Kept as a field so the adapter built in setupView stays reachable once it is bound to the
	 * list.
	 */
	UserListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_account_list_page);
		initTitle(getResources().getString(R.string.s_setting_mana));
		setupView();
	}

	@Override
	protected void init() {

	}

	@Override
	protected void setupView() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountListActivity.this.finish();
			}
		});
		ListView mList = (ListView) findViewById(R.id.table);
		mList.setDivider(getResources().getDrawable(R.color.black));
		mList.setDividerHeight(1); 
		mAdapter = new UserListAdapter(this);
		mList.setAdapter(mAdapter);
		
		// Loading starts only after the adapter is attached, so whatever it loads is shown in a
		// list that is already bound to it.
		mAdapter.doRequest();
	}

	@Override
	protected void GetIntentData() {
		
	}

}
