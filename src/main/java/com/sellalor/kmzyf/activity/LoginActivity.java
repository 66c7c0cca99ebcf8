/*
 * Runs the sign-in screen. It prefills the last stored username and, when the values are missing,
 * stores the device id and brand in shared preferences. Clicking the login button disables it,
 * checks that both fields are non-empty, hashes the trimmed password with Tools.encryptMd5, and
 * posts it with the username under the login command. A successful reply stores the returned user
 * info, sets the share_islogin flag, returns RESULT_OK to the caller and closes the screen. A
 * refused login or a failure callback shows a message and enables the button again.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.LogTools;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.LoginResultObj;
import com.sellalor.kmzyf.object.RequestHeadObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * 用户名、密码、登录、注册按钮
	 */
	private EditText etLoginUserName, etLoginUserPwd;
	private Button btnLogin;
	private TextView tvToRegister, tvForgetPwd;
	private ImageView ivToBack;
	/**
	 * 用户名、密码
	 */
	private String strUserName, strPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		// initData must run after initViews, because it writes into etLoginUserName, which
		// initViews assigns.
		initData();
		setKMShare();
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		tvToRegister = (TextView) findViewById(R.id.tvToRegister);
		tvToRegister.setOnClickListener(this);
		tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
		tvForgetPwd.setOnClickListener(this);
		etLoginUserName = (EditText) findViewById(R.id.etLoginUserName);
		etLoginUserPwd = (EditText) findViewById(R.id.etLoginUserPwd);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		ivToBack = (ImageView) findViewById(R.id.ivToBack);
		ivToBack.setOnClickListener(this);
	}

	private void initData() {
		etLoginUserName.setText(Tools.getKMSharePrefer_String(this, "share_username"));
	}

	private void setKMShare() {
		String deviceID = Tools.getKMSharePrefer_String(this, "share_deviceid");
		// The value is written only when the stored one is null or empty, so the first recorded id
		// is kept on later launches. The brand below follows the same rule.
		if (deviceID == null || "".equals(deviceID)) {
			Tools.setKMSharePrefer_String(this, "share_deviceid", Tools.getDeviceId(this));
		}

		String brand = Tools.getKMSharePrefer_String(this, "share_brand");
		if (brand == null || "".equals(brand)) {
			Tools.setKMSharePrefer_String(this, "share_brand", Tools.getDeviceBrand(this));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivToBack:
			finish();
			break;
		case R.id.tvToRegister:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.btnLogin:
			// The button is disabled before the request so repeated taps cannot send duplicate
			// logins. login() enables it again on invalid input, a refused login or a failure
			// callback; on success the screen finishes instead.
			Tools.setWidgetIsEnable(btnLogin, false);
			login();
			break;
		case R.id.tvForgetPwd:
			startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		if (!checkInput()) {
			Tools.setWidgetIsEnable(btnLogin, true);
		} else {
			strUserName = etLoginUserName.getText().toString().trim();
			// Both fields are trimmed before use, so surrounding spaces are dropped: " abc " and
			// "abc" give the same hash.
			String tempPwd = etLoginUserPwd.getText().toString().trim();
			// 加密
			strPwd = Tools.encryptMd5(tempPwd);

			// 发送的对象
			RequestHeadObj headObj = new RequestHeadObj(this);
			// Unlike the order screens, the head object here is built with the activity passed as
			// context.
			headObj.command_id = "login";
			Map<String, String> mapData = new HashMap<String, String>();
			mapData.put("username", strUserName);
			mapData.put("password", strPwd);

			ZYFBaseObj<RequestHeadObj, Map<String, String>> zyfBaseObj = new ZYFBaseObj<RequestHeadObj, Map<String, String>>();
			zyfBaseObj.head = headObj;
			zyfBaseObj.data = mapData;

			Gson gson = new Gson();

			String jsonString = gson.toJson(zyfBaseObj);
			NetTool.post(jsonString, new HttpResponseHandler(this, new LoadDatahandler() {

				@Override
				public void onSuccess(String data) {
					LogTools.interface_sysout("login", "onSuccess", data);
					Gson gson = new Gson();
					Type classType = new TypeToken<ResultObj<LoginResultObj>>() {
					}.getType();
					ResultObj<LoginResultObj> resultObj = gson.fromJson(data, classType);
					if (resultObj != null) {
						if (resultObj.head.success == true) {
							// RESULT_OK is set only on this path. Leaving through the back image
							// calls finish() without setResult, so the caller receives the default
							// RESULT_CANCELED.
							setResult(RESULT_OK);
							// The user data and the login flag are written before finish(), so the
							// screen that resumes next can read them.
							Tools.setZYFUserInfoShare(LoginActivity.this, resultObj.data);
							Tools.setKMSharePrefer_Boolean(LoginActivity.this, "share_islogin", true);
							finish();
						} else {
							Tools.showKMToast(LoginActivity.this, resultObj.head.desc);
							Tools.setWidgetIsEnable(btnLogin, true);
						}
					}
				}

				@Override
				public void onLoadDataStart() {
					LogTools.interface_sysout("login", "onLoadDataStart", "");
					ProgressDialog.createDialog(LoginActivity.this, R.string.dialog_logining, true).show();
				}

				@Override
				public void onFinish() {
					LogTools.interface_sysout("login", "onFinish", "");
					ProgressDialog.cancelProgressDialog();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					LogTools.interface_sysout("login", "onFailure", content);
					// The failure content from the handler is shown as it is, and the button is
					// enabled so the user can retry.
					Tools.showKMToast(LoginActivity.this, content);
					Tools.setWidgetIsEnable(btnLogin, true);
				}
			}));
		}
	}

	/**
	 * 判断输入是否为空
	 */
	private boolean checkInput() {
		// The username is checked first, so when both fields are empty only the username toast
		// appears. The method returns true only when Tools.isNull reports neither field empty.
		boolean flag = false;
		if (Tools.isNull(etLoginUserName)) {
			Tools.showKMToast(this, R.string.toast_inputusername);
		} else if (Tools.isNull(etLoginUserPwd)) {
			Tools.showKMToast(this, R.string.toast_inputpwd);
		} else {
			flag = true;
		}
		return flag;
	}
}
