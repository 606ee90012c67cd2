/*
 * Settings screen. It shows the signed-in account and a storage bar from UserSessionManager's
 * session info, opens the contact and SMS backup screens, and toggles file-extension display
 * through SystemConst. It shows account management only for the "admin" account, and it handles
 * logout and language change. Logout and a language save both first cancel all upload and download
 * jobs through UpFileHelper and DownHelper. The language picker writes the chosen index to the
 * "language_choice" preferences file. UpLanguageSet later reads that same key to pick a Locale,
 * and then the app is relaunched.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.data.UserSessionManager;
import com.drabenex.android.privatecloud.tool.TimeUtil;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.MMAlert;
import com.drabenex.android.privatecloud.ui.activity.account.AccountListActivity;
import com.drabenex.android.privatecloud.ui.activity.account.LoginActivity;
import com.drabenex.android.privatecloud.ui.activity.account.LogoutFetch;
import com.drabenex.android.privatecloud.ui.activity.backup.BackupSMSActivity;
import com.drabenex.android.privatecloud.ui.activity.backup.contact.BackupContactActivity;
import com.drabenex.android.privatecloud.ui.activity.comup.UpFileHelper;
import com.drabenex.android.privatecloud.ui.activity.download.helper.DownHelper;
import com.drabenex.android.smartRC.R;

import java.text.DecimalFormat;
import java.util.Locale;

/*
 * 设置模块
 */
public class FourActivity extends BaseActivity {
	/**
	 * Container for the account-management entry; setupView sets its visibility from the session's
	 * account name.
	 */
	LinearLayout accountManagerLy;
	/**
	 * The logout confirmation dialog, kept as a field so the confirm handler can dismiss it after
	 * starting the login screen.
	 */
	Dialog dlg;
	// 设置语言的标识
	int languageId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_setting);
		initTitle(getResources().getString(R.string.tab4));
		setupView();
	}

	@Override
	protected void GetIntentData() {

	}

	protected void init() {

	}

	protected void setupView() {
		Button logoutBtn = (Button) findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap is ignored while TimeUtil.isFastDoubleClick() returns true, so quick
				// repeat taps do not open more confirmation dialogs.
				if (!(TimeUtil.isFastDoubleClick())) {
					OutAppAlertDlg();
				}
			}
		});

		TextView accoutTV = (TextView) this.findViewById(R.id.account_text);
		TextView storageTV = (TextView) this.findViewById(R.id.storage_tv);
		ProgressBar mProBar = (ProgressBar) findViewById(R.id.progressBar1);
		int per;
		// Without session info, the account text, storage text and progress bar keep their layout
		// defaults.
		if ((UserSessionManager.getInfo() != null)) {
			DecimalFormat df = new DecimalFormat("0.0");
			String myAvailaleSize = df.format(UserSessionManager.getInfo().AvailaleSize);
			accoutTV.setText(UserSessionManager.getInfo().Account);
			// Available size is shown in megabytes with one decimal, and total size goes through
			// FormetFileSize2; e.g. available 300.46 and total 2048 give "(300.5M/2.00G)".
			storageTV.setText("(" + myAvailaleSize + "M/" + FormetFileSize2(UserSessionManager.getInfo().TotalSize) + ")");
			mProBar.setMax(100);

			// Used share of total space, scaled to the 0–100 range the bar was given just above.
			per = (int) ((UserSessionManager.getInfo().TotalSize - UserSessionManager.getInfo().AvailaleSize) / UserSessionManager.getInfo().TotalSize * 100);

			mProBar.setProgress(per);

		}

		RelativeLayout rly1 = (RelativeLayout) this.findViewById(R.id.r_ly1);
		rly1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BackupContactActivity.class);
				intent.putExtra("title", "All");
				startActivity(intent);
			}
		});
		RelativeLayout rly2 = (RelativeLayout) this.findViewById(R.id.r_ly2);
		rly2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BackupSMSActivity.class);
				intent.putExtra("title", "Picture");
				startActivity(intent);
			}
		});
		RelativeLayout rly3 = (RelativeLayout) this.findViewById(R.id.r_ly3);
		rly3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		RelativeLayout rly4 = (RelativeLayout) this.findViewById(R.id.r_ly4);// 设置语言选择监听
		rly4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLanguage(mContext);
			}
		});

		CheckBox mCheckBox = (CheckBox) findViewById(R.id.display_filename_switch);
		// The box shows the inverse of the stored flag: it is checked when
		// SystemConst.isShowExtendsName() is false.
		if (SystemConst.isShowExtendsName())// 显示文件名称设置
		{
			mCheckBox.setChecked(false);
		} else {
			mCheckBox.setChecked(true);
		}
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// The listener is registered after the initial setChecked, so restoring the saved
			// state does not write it back; each user toggle stores the inverse of isChecked.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SystemConst.setExtendsName(false);

				} else {
					SystemConst.setExtendsName(true);
				}
			}
		});

		accountManagerLy = (LinearLayout) this.findViewById(R.id.account_ly);
		if ((UserSessionManager.getInfo() != null)) {
			// Only the exact account name "admin" sees the account-management entry; with no
			// session info, visibility stays as the layout declares.
			if (UserSessionManager.getInfo().Account.equals("admin"))
				accountManagerLy.setVisibility(View.VISIBLE);
			else
				accountManagerLy.setVisibility(View.GONE);
		}

		RelativeLayout rly5 = (RelativeLayout) this.findViewById(R.id.r_ly5);
		rly5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AccountListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Takes a size already in megabytes: below 1024 it stays in M, otherwise it is divided by 1024
	 * and shown in G. The "#.00" pattern always prints two decimals and drops a zero integer part,
	 * e.g. 512 gives "512.00M", 1536 gives "1.50G" and 0 gives ".00M".
	 */
	public String FormetFileSize2(long fileS) {// 转换G，M
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";

		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "M";
		} else {

			fileSizeString = df.format((double) fileS / 1024) + "G";
		}
		return fileSizeString;

	}

	/**
	 * Byte-based variant with thresholds at 1024, 1024² and 1024³; e.g. 500 gives "500.00B", 1536
	 * gives "1.50K" and 1048576 gives "1.00M".
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * The listener passed to MMAlert.showEnsumeAlert performs logout in a fixed order: cancel
	 * transfer jobs, send the logout request, open the login screen, finish this screen, then
	 * dismiss the dialog.
	 */
	public void OutAppAlertDlg() {
		String dlgMsg = mContext.getResources().getString(R.string.out_app_alert);
		dlg = MMAlert.showEnsumeAlert(mContext, " ", dlgMsg, new View.OnClickListener() {

			// 确认退出登录
			@Override
			public void onClick(View v) {
				// 取消所有上传和下载任务
				UpFileHelper.create(mContext).CancelAllJob();
				// Queued transfers are stopped before the session is closed by the logout request.
				DownHelper.create(mContext).CancelAllJob();

				// 进行登出
				DoLogoutAction();

				// The login screen is started as soon as the request has been issued; the
				// request's outcome only appears later as a Toast from the Handler.
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				FourActivity.this.finish();
				dlg.dismiss();
			}
		});
	}

	/**
	 * 为对应语言设置不同语言编码 parameter：上下文
	 */
	public void setLanguage(Context context) {
		// The title strings come from mContext, while the choice list, builder and preferences use
		// the context argument.
		String dlgMsg = mContext.getResources().getString(R.string.changed_language_app_alert);
		String tltMsg = mContext.getResources().getString(R.string.language_choice);
		String newMsg = tltMsg + "(" + dlgMsg + ")";

		// The array order must match the indexes 0–3 that UpLanguageSet maps to system default,
		// Simplified Chinese, English and Arabic.
		final String[] languages = context.getResources().getStringArray(R.array.languages);// 获得语言数组资源
		// 有四种选择，分别是系统内设，中文，英文，阿拉伯语。
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(newMsg);
		final SharedPreferences languagePre = context.getSharedPreferences("language_choice", Context.MODE_PRIVATE);// 需求持久化的数据
		// The stored index preselects the radio item; it is 0, meaning follow the system, when
		// nothing has been saved.
		int id = languagePre.getInt("id", 0);// 读取已保存的语言选择
		builder.setSingleChoiceItems(languages, id, new DialogInterface.OnClickListener() {// 根据用户的选择来修改

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Any index outside 0–3 falls back to 0.
						switch (which) {
						case 0:
							languageId = 0;
							break;
						case 1:
							languageId = 1;
							break;
						case 2:
							languageId = 2;
							break;
						case 3:
							languageId = 3;
							break;
						default:
							languageId = 0;
						}
						// Each tap is saved at once with commit(), so the choice persists even if
						// the dialog is closed without Save; it only takes effect the next time
						// UpLanguageSet runs.
						languagePre.edit().putInt("id", languageId).commit();// 通过languagePre来对数据做持久化操作
					}
				});
		builder.setPositiveButton(R.string.save, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消所有上传和下载任务
				UpFileHelper.create(mContext).CancelAllJob();
				DownHelper.create(mContext).CancelAllJob();

				// UpLanguageSet reads back the index that the list listener has just committed.
				UpLanguageSet();// 应用语言设置
				dialog.dismiss();

				// finishAll() from the base class runs before the app's launch intent is started
				// with FLAG_ACTIVITY_CLEAR_TOP, so the screens are rebuilt under the new locale.
				finishAll();

				// 重新启动应用以刷新界面
				Intent intent = getPackageManager().getLaunchIntentForPackage(FourActivity.this.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		builder.show();
	}

	/**
	 * Reads the saved index and sets the locale in this activity's Resources configuration; e.g.
	 * id 3 gives new Locale("ar"), while 0 or an unknown id gives Locale.getDefault().
	 */
	private void UpLanguageSet() {
		SharedPreferences languagePre = this.getSharedPreferences("language_choice", Context.MODE_PRIVATE);// 需求持久化的数据

		int id = languagePre.getInt("id", 0);// 默认为0，即跟随系统
		LogUtil.d("MainActivity", "langauge_id=" + id);

		Resources resources = this.getResources();// 获得res资源对象
		Configuration config = resources.getConfiguration();// 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。

		switch (id) {
		case 0:
			config.locale = Locale.getDefault();
			break;
		case 1:
			config.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 2:
			config.locale = Locale.ENGLISH;
			break;
		case 3:
			config.locale = new Locale("ar");
			break;
		default:
			config.locale = Locale.getDefault();
			break;
		}
		resources.updateConfiguration(config, dm);

	}

	/**
	 * Sends the logout request. The Handler shows the fetch's error description as a Toast whether
	 * msg.what is 0 or not.
	 */
	private void DoLogoutAction() {
		final LogoutFetch logoutFetch = new LogoutFetch();
		logoutFetch.setParams();
		logoutFetch.request(new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 0) {
					Toast.makeText(mContext, logoutFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, logoutFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
