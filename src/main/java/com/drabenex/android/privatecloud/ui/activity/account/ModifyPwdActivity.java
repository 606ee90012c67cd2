/*
 * Lets the signed-in user change their password. The save button reads three password fields and
 * rejects any empty field or a new password that differs from its confirmation. It then sends the
 * session's account and the new password through ModifyPasswordFetch. A handler created per click
 * hides the waiting view and either closes the screen on success or shows the fetch's error text.
 * The setupView, init and GetIntentData hooks are empty, so all setup happens in onCreate and
 * initView.
 */
package com.drabenex.android.privatecloud.ui.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.privatecloud.data.UserSessionManager;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.privatecloud.tool.WaitingView;
import com.drabenex.android.smartRC.R;

/**
 * 修改密码页面
 */
public class ModifyPwdActivity extends BaseActivity{
	Button saveBtn;
	
	ModifyPasswordFetch fetcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_modify_pwd_page);
		
		Button backBtn = (Button)this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ModifyPwdActivity.this.finish();
			}
			
		});
		
		initView();
	}

	private void initView() {
		fetcher = new ModifyPasswordFetch();
		saveBtn = (Button)findViewById(R.id.ok);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the login screen, these values are not trimmed, so a field holding only
				// spaces passes the empty check.
				EditText temp = (EditText)findViewById(R.id.pwd);
				String pwd = temp.getText().toString();
				
				temp = (EditText)findViewById(R.id.new_pwd);
				String pwdnew = temp.getText().toString();
				
				temp = (EditText)findViewById(R.id.confirm_pwd);
				String cofirmpwd = temp.getText().toString();
				
				if(StringUtil.isEmpty(pwd) || StringUtil.isEmpty(pwdnew) || StringUtil.isEmpty(cofirmpwd)) {
					Toast.makeText(mContext, "不能输入空字符串", Toast.LENGTH_LONG).show();
					return;
				}
				
				if(!pwdnew.equals(cofirmpwd)) {
					Toast.makeText(mContext, "两次输入的密码不相符", Toast.LENGTH_LONG).show();
					return;
				}
				
				// The account comes from UserSessionManager.getInfo(), so a logged-in user's info
				// must already be stored before saving.
				fetcher.setParams(UserSessionManager.getInfo().Account, pwdnew);
				WaitingView.show(mContext);
				fetcher.request(new Handler(){
					@Override
					public void handleMessage(Message msg) {
						WaitingView.hide();
						// msg.what 0 is success, -1 adds a retry hint to the error text, and any
						// other value shows the error text unchanged.
						if(msg.what == 0) {
							Toast.makeText(mContext, "修改密码成功", Toast.LENGTH_LONG).show();
							ModifyPwdActivity.this.finish();
						} else if (msg.what == -1){
							Toast.makeText(mContext, fetcher.getErrorDes()+",请重试。", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, fetcher.getErrorDes(), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	@Override
	protected void init() {
	}

	@Override
	protected void setupView() {
	}

	@Override
	protected void GetIntentData() {
	}
}
