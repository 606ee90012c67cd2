/*
 * Registers a new account: the form's account name and password (entered twice) are checked
 * locally, then sent through a RegFetch request. The three buttons share one click listener: reg
 * starts registration, while back and cancel just finish. On a zero result code the account is
 * saved to shared preferences, and the password is saved only when the remember-password
 * preference is on. The activity then returns a success result to its caller and closes.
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
import com.drabenex.android.privatecloud.bean.UserRegisterBean;
import com.drabenex.android.privatecloud.tool.SharePrefs;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.privatecloud.tool.WaitingView;
import com.drabenex.android.smartRC.R;

public class RegisterActivity extends BaseActivity {
	
	private Button mCancelBtn;	
	private Button mBackBtn;
	private Button mRegisterBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_register);
		
		initTitle("注册用户");
		setupView();
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void setupView() {
		 mCancelBtn = (Button)findViewById(R.id.cancel);
		 mBackBtn = (Button)findViewById(R.id.back_button);
		 mRegisterBtn = (Button)findViewById(R.id.reg);
		 mCancelBtn.setOnClickListener(onButtonClickListner);
		 mBackBtn.setOnClickListener(onButtonClickListner);
		 mRegisterBtn.setOnClickListener(onButtonClickListner);
	}

	@Override
	protected void GetIntentData() {
		
	}
	
	/**
	 * One listener serves all three buttons and dispatches on view id; any other id does nothing.
	 */
	private View.OnClickListener onButtonClickListner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reg:
				register();
				break;
			case R.id.back_button:
			case R.id.cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * mRegisterInfo keeps the submitted values so the response handler can save them after the
	 * request returns; the single fetch is reused, and setParams replaces its parameters on each
	 * attempt.
	 */
	UserRegisterBean mRegisterInfo = new UserRegisterBean();
	RegFetch fetch = new RegFetch();
	
	
	protected void register() {
		
		// Trimmed before checking, so "  abc123  " is sent as "abc123".
		String account = ((EditText)findViewById(R.id.username)).getText().toString().trim();
		String pwd = ((EditText)findViewById(R.id.reg_pwd)).getText().toString().trim();
		String pwd2 = ((EditText)findViewById(R.id.reg_comfire_pwd)).getText().toString().trim();
		
		
		// The checks stop at the first failure with a toast: empty account, account under 6 chars,
		// empty password, password under 6 chars, then a confirmation mismatch. For example,
		// "abc12" (5 chars) stops at the second check.
		if (StringUtil.isEmpty(account)) {
			Toast.makeText(mContext, R.string.reg_account_not_null,
					Toast.LENGTH_LONG).show();
			return;
		}
		if(account.length() < 6){
			Toast.makeText(mContext, R.string.reg_account_len_control, Toast.LENGTH_LONG).show();
			return;
		}
		if (StringUtil.isEmpty(pwd)) {
			Toast.makeText(mContext, R.string.reg_pwd_not_null, Toast.LENGTH_LONG).show();
			return;
		}		
		if(pwd.length() < 6){
			Toast.makeText(mContext, R.string.reg_pwd_len_control, Toast.LENGTH_LONG).show();
			return;
		}
		if (!pwd.equals(pwd2)) {
			Toast.makeText(mContext, R.string.reg_pwd_not_equal_conpwd, Toast.LENGTH_LONG).show();
			return;
		}
		
		// Read before the request and captured as final for the handler; defaults to false when
		// the key was never stored.
		final boolean isRemember = SharePrefs.get(mContext, "key_remember_pwd", false);
		mRegisterInfo.Account = account;
		mRegisterInfo.Pwd = pwd;
		fetch.setParams(account,pwd);
		
		WaitingView.show(mContext);
		// The handler gets the response: what 0 is success; any other value keeps the form open
		// and shows the fetch's description. WaitingView is hidden on both paths.
		fetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WaitingView.hide();
				if (msg.what == 0) {
					SharePrefs.set(mContext, "account", mRegisterInfo.Account);
					if(isRemember){
						SharePrefs.set(mContext, "password", mRegisterInfo.Pwd);
					}else{
						// Without remember-password, the stored password is overwritten with an
						// empty string rather than left as before.
						SharePrefs.set(mContext, "password", "");
					}
					
					Toast.makeText(mContext, fetch.getErrorDes(), Toast.LENGTH_LONG).show();
					// Reports success to the launching activity with LoginActivity's result code
					// before finishing.
					setResult(LoginActivity.RESULT_CODE_SUCCESS);
					finish();

				} else {					
					Toast.makeText(mContext, fetch.getErrorDes(), Toast.LENGTH_LONG).show();
					
				}
			}
		});
	}
}
