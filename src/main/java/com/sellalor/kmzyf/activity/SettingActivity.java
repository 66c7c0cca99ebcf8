/*
 * Presents the settings menu, where each row opens another screen, one row checks for an app
 * update, and the logout button clears stored login data. initViews makes this activity the click
 * listener for every row and onClick dispatches on the view id. Logout sets the login flag to
 * false and the stored address entries to empty strings, opens the login screen, sends an exit
 * broadcast and closes itself.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.AppUpdate;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.Tools;

public class SettingActivity extends Activity implements View.OnClickListener {

	// 标题栏
	private RelativeLayout titlebar;
	// 消息中心
	private LinearLayout ll_message;
	// 历史处方
	private LinearLayout ll_history_prescription;
	// 修改个人信息
	private LinearLayout ll_modify_info;
	// 修改密码
	private LinearLayout ll_modify_password;
	// 版本更新
	private LinearLayout ll_version_update;
	// 关于
	private LinearLayout ll_about;
	// 未上传成功的处方
	private LinearLayout ll_fail_upload;
	// 取消登陆
	private Button btnCancelLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initViews();
	}

	private void initViews() {

		// 初始化标题栏
		initTitlebar();
		
		//消息中心
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		// 历史处方
		ll_history_prescription = (LinearLayout) findViewById(R.id.ll_history_prescription);
		// 修改个人信息
		ll_modify_info = (LinearLayout) findViewById(R.id.ll_modify_info);
		// 修改密码
		ll_modify_password = (LinearLayout) findViewById(R.id.ll_modify_password);
		// 版本更新
		ll_version_update = (LinearLayout) findViewById(R.id.ll_version_update);
		// 关于
		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		// 未上传成功的处方
		ll_fail_upload = (LinearLayout) findViewById(R.id.ll_fail_upload);
		// 取消登陆
		btnCancelLogin = (Button) findViewById(R.id.btnCancelLogin);
		
		
		// All eight views share this activity as their listener, so a new row needs both a
		// listener here and a matching case in onClick.
		ll_message.setOnClickListener(this);
		ll_history_prescription.setOnClickListener(this);
		ll_modify_info.setOnClickListener(this);
		ll_modify_password.setOnClickListener(this);
		ll_version_update.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_fail_upload.setOnClickListener(this);
		btnCancelLogin.setOnClickListener(this);

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}
		};

		new KMZYF_Titlebar(titlebar, R.string.title_setting, onClickListener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//消息中心
		case R.id.ll_message:
			startActivity(new Intent(this, MessageActivity.class));
			
			break;
		// 历史处方
		case R.id.ll_history_prescription:
			startActivity(new Intent(this, HistoryOrderListActivity.class));
			break;
		// 修改个人信息
		case R.id.ll_modify_info:
			startActivity(new Intent(this, ModifyInfoActivity.class));
			break;
		// 修改密码
		case R.id.ll_modify_password:
			startActivity(new Intent(this, ChangePwdActivity.class));
			break;
		// 版本更新
		case R.id.ll_version_update:
			// A new AppUpdate is created on every tap and its check starts immediately from this
			// activity.
			AppUpdate appUpdate = new AppUpdate(SettingActivity.this, 1);
			appUpdate.checkUpdate();

			break;
		// 关于
		case R.id.ll_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		// 未上传成功的处方
		case R.id.ll_fail_upload:
			startActivity(new Intent(this, NotUploadSuccessActivity.class));
			break;
		// 取消登陆
		case R.id.btnCancelLogin:
			// 移除已登陆信息
			Tools.setKMSharePrefer_Boolean(SettingActivity.this,
					"share_islogin", false);
			Tools.setKMSharePrefer_String(SettingActivity.this,
					"share_stand_addr_id", "");
			Tools.setKMSharePrefer_String(SettingActivity.this,
					"share_stand_addr", "");
			// 跳转登陆界面
			startActivity(new Intent(this, LoginActivity.class));
			// 发送广播
			Intent broadIntent = new Intent();
			// The broadcast reaches any receiver registered for broadcast_exit_login, letting
			// other open screens react to the logout; the login screen is started before this
			// activity finishes so that it is what remains on screen.
			broadIntent.setAction("broadcast_exit_login");
			sendBroadcast(broadIntent);
			finish();
			break;

		}

	}
}
