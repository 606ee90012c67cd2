/*
 * Runs the login screen. The login button sends the typed account and password through LoginFetch,
 * and mHandler handles the reply. On success it saves or clears the credentials in SharePrefs and
 * opens HomeActivity; on failure it shows the fetch's error text. Registration is started for a
 * result, and a success result from it also leads to HomeActivity. The fields are prefilled from
 * the SharePrefs keys "account", "password" and "key_remember_pwd", and each field has a clear
 * button that appears when it holds non-blank text.
 */
package com.drabenex.android.privatecloud.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.FileUtil;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.SharePrefs;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.privatecloud.tool.WaitingView;
import com.drabenex.android.privatecloud.ui.activity.HomeActivity;
import com.drabenex.android.smartRC.R;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

	EditText mUsernameEdit;
	EditText mPwdEdit;

	/**
	 * One LoginFetch serves every press of the login button, and mHandler reads its error
	 * description, so it must be the same instance that sent the request.
	 */
	LoginFetch fetch = new LoginFetch();
	LogoutFetch outfetch = new LogoutFetch();
	/**
	 * Request code passed when RegisterActivity is started; onActivityResult needs it together
	 * with RESULT_CODE_SUCCESS (100) before moving on to the home screen.
	 */
	public static final int requestCode_to_reg = 10;
	public static final int RESULT_CODE_SUCCESS = 100;
	Button accountCleanBtn;
	Button pwdCleanBtn;
	CheckBox isRememberPwd;
	// 新浪微博账号类型、QQ账号类型、TaoMee账号类型、 Renren账号类型
	final int SINA_ACCOUNT_TYPE = 1;
	final int QQ_ACCOUNT_TYPE = 2;
	final int TM_ACCOUNT_TYPE = 3;
	final int RENREN_ACCOUNT_TYPE = 4;
	final int REQUEST_CODE_QQLOGIN = 10000;
	final int QQ_LOGIN_RESULT_CODE_SUCCESS = 10001;

	/**
	 * account and pwd are captured when the button is clicked and kept until the reply arrives,
	 * because mHandler saves these captured values instead of reading the fields again.
	 */
	String account;
	String pwd;

	int loginType = 0;
	/**
	 * Also captured at click time from the checkbox, so ticking or unticking it while a request is
	 * running does not change what gets saved for that request.
	 */
	boolean isRemember = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_login);
		overridePendingTransition(R.anim.cloud_guide_in_right,R.anim.cloud_guide_out_left);
		setupView();
	}

	@Override
	protected void init() {

	}

	@Override
	protected void setupView() {
		
		Button backBtn = (Button)this.findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
			
		});

		isRememberPwd = (CheckBox) findViewById(R.id.rem_password);
		
		// isRememberPwd has to be looked up before this call, because initEditView calls
		// setChecked on it.
		initLoginView();
		copyDateBase();
	}

	private void copyDateBase() {
		Button copDataBtn = (Button) findViewById(R.id.copy_button);
		copDataBtn.setText("拷贝数据库");
		// The button starts hidden, so its click handler only runs if the button is made visible.
		// The handler copies the app's databases folder into a "database" folder under
		// SystemConst.SDcard_Receiver_File_Path.
		copDataBtn.setVisibility(View.GONE);
		final String newPath = SystemConst.SDcard_Receiver_File_Path + "/database/";
		final String path = "data/data/" + mContext.getPackageName() + "/databases";

		copDataBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FileUtil.copyAllFolder(path, newPath);
			}
		});
	}

	@Override
	protected void GetIntentData() {

	}

	private void initLoginView() {
		Button btn = (Button) findViewById(R.id.login);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are trimmed, so input made only of spaces counts as empty and sends
				// no request.
				account = mUsernameEdit.getText().toString().trim();
				pwd = mPwdEdit.getText().toString().trim();
				isRemember = isRememberPwd.isChecked();
				
				if (!account.equals("") && !pwd.equals("")) {
					fetch.setParams(account, pwd);
					// The waiting view is shown before the request and hidden in mHandler on both
					// outcomes.
					WaitingView.show(mContext);
					fetch.request(mHandler);
				} else {
					Toast.makeText(mContext, "账号密码不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			}

		});

		Button regBtn = (Button) findViewById(R.id.reg);
		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegisterActivity.class);
				LoginActivity.this.startActivityForResult(intent,
						requestCode_to_reg);
			}
			
		});
		
		initEditView();
	}

	private void initEditView() {
		mUsernameEdit = (EditText) findViewById(R.id.username);
		mPwdEdit = (EditText) findViewById(R.id.pwd);
		// The field is filled with whatever account was last saved, even when remember is off,
		// because a login without remember clears only the stored password and leaves the stored
		// account alone.
		mUsernameEdit.setText(SharePrefs.get(mContext, "account", ""));
		
		boolean remember = SharePrefs.get(mContext,"key_remember_pwd", false);
		
		
		// The saved password is restored only when the stored flag is true. If the flag was never
		// written, the default false leaves the password field empty.
		if(remember){
			isRememberPwd.setChecked(true);
			mPwdEdit.setText(SharePrefs.get(mContext, "password", ""));
		}else{
			isRememberPwd.setChecked(false);
		}
		accountCleanBtn = (Button) findViewById(R.id.account_clear_button);
		accountCleanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing also wipes the stored account, so the next launch starts with an empty
				// field too.
				SharePrefs.set(mContext, "account", "");
				mUsernameEdit.setText("");
				accountCleanBtn.setVisibility(View.INVISIBLE);
			}
		});
		pwdCleanBtn = (Button) findViewById(R.id.pwd_clear_button);
		pwdCleanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePrefs.set(mContext, "password", "");
				mPwdEdit.setText("");
				pwdCleanBtn.setVisibility(View.INVISIBLE);
			}
		});

		mUsernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the field has focus and holds non-blank text, the clear button shows;
				// losing focus always hides it.
				String eString = mUsernameEdit.getText().toString().trim();
				if (hasFocus && !StringUtil.isEmpty(eString)) {
					accountCleanBtn.setVisibility(View.VISIBLE);
				} else {
					accountCleanBtn.setVisibility(View.INVISIBLE);
				}
			}
		});

		mUsernameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit without checking focus, so typing or deleting text alone
				// decides whether the clear button shows.
				String eString = mUsernameEdit.getText().toString().trim();
				if (!StringUtil.isEmpty(eString)) {
					accountCleanBtn.setVisibility(View.VISIBLE);
				} else {
					accountCleanBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String eString = mPwdEdit.getText().toString().trim();
				if (hasFocus && !StringUtil.isEmpty(eString)) {
					pwdCleanBtn.setVisibility(View.VISIBLE);
				} else {
					pwdCleanBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		mPwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String eString = mPwdEdit.getText().toString().trim();
				if (!StringUtil.isEmpty(eString)) {
					pwdCleanBtn.setVisibility(View.VISIBLE);
				} else {
					pwdCleanBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Receives the login result, where msg.what 0 means success and any other value is treated as
	 * a failure that only shows the error description.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WaitingView.hide();
			if (msg.what == 0) {
				// With remember ticked, the flag, account and password are all stored so
				// initEditView can fill both fields next time.
				if(isRemember){
					SharePrefs.set(mContext, "key_remember_pwd", true);
					SharePrefs.set(mContext, "account", account);
					SharePrefs.set(mContext, "password", pwd);
				}else{
					// Without the user's choice no password stays on the phone.
					SharePrefs.set(mContext, "key_remember_pwd", false);
					SharePrefs.set(mContext, "password", "");
				}
				
				// The home screen starts and this one finishes, so pressing back on the home
				// screen does not return to login.
				Intent intent = new Intent(mContext, HomeActivity.class);
				startActivity(intent);
				finish();
				Toast.makeText(mContext, String.valueOf(fetch.getErrorDes()), Toast.LENGTH_LONG)
						.show();
			} else {
				WaitingView.hide();
				Toast.makeText(LoginActivity.this, String.valueOf(fetch.getErrorDes()),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e(TAG, "requestCode:" + requestCode + "  resultCode:"
				+ resultCode);
		// Any other request or result code is ignored and the login screen stays open.
		if (requestCode == LoginActivity.requestCode_to_reg
				&& resultCode == LoginActivity.RESULT_CODE_SUCCESS) {
			Intent intent = new Intent(mContext, HomeActivity.class);
			startActivity(intent);
			finish();
			return;
		}
	}

}
