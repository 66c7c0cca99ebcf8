/*
 * Collects registration details, checks them and posts them as JSON to the server. initViews binds
 * the form and routes clicks to onClick, which opens a date picker for the birthday, opens the
 * protocol screen, closes the screen, or calls register only when the agreement box is ticked.
 * register runs checkInput first, then builds a head with command registeredUser and a RegisterObj
 * body, serializes both with Gson and posts them through NetTool. The response handler shows a
 * progress dialog while loading, cancels it at the end and closes the screen when the server
 * reports success.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.KmDatePickerDialog;
import com.sellalor.kmzyf.common.LogTools;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.RegisterObj;
import com.sellalor.kmzyf.object.RequestHeadObj;
import com.sellalor.kmzyf.object.ResultNullDataObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends Activity implements View.OnClickListener {

	// 标题栏
	private RelativeLayout titlebar;
	// 用户名
	private EditText etRegisterUserName;
	// 性别
	private Spinner spRegisterUserSex;
	// 密码
	private EditText etRegisterUserPwd;
	// 确认密码
	private EditText etRegisterUserPwdAgain;
	// 真实姓名
	private EditText etRegisterUserRealName;
	// 生日
	private EditText etRegisterUserBrithday;
	// 电话
	private EditText etRegisterUserTelephone;
	// 确认注册
	private Button btnAffirmRegister;
	// 用户协议
	private TextView txtProtocol;
	// 是否接受用户协议
	private CheckBox cbAcceptDeal;
	// 去登陆
	private TextView tvToLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initViews();
	}

	private void initViews() {

		// 初始化标题栏
		initTitlebar();

		// 用户名
		etRegisterUserName = (EditText) findViewById(R.id.etRegisterUserName);

		// 性别
		spRegisterUserSex = (Spinner) findViewById(R.id.spRegisterUserSex);
		// 输入密码
		etRegisterUserPwd = (EditText) findViewById(R.id.etRegisterUserPwd);
		// 输入密码2
		etRegisterUserPwdAgain = (EditText) findViewById(R.id.etRegisterUserPwdAgain);
		// 真实姓名
		etRegisterUserRealName = (EditText) findViewById(R.id.etRegisterUserRealName);
		// 生日
		etRegisterUserBrithday = (EditText) findViewById(R.id.etRegisterUserBrithday);
		// The birthday field reacts to clicks so its date comes from the picker dialog; the chosen
		// value is written back through MyOnDateSetListener.
		etRegisterUserBrithday.setOnClickListener(this);
		// 电话
		etRegisterUserTelephone = (EditText) findViewById(R.id.etRegisterUserTelephone);
		// 用户协议
		txtProtocol = (TextView) findViewById(R.id.txt_protocol);

		// 设置性别下拉列表
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_style, getResources().getStringArray(
						R.array.array_sex));
		// The closed spinner uses the app's spinner_style layout while the open list uses the
		// platform's standard drop-down row, with the entries taken from the array_sex resource.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRegisterUserSex.setAdapter(adapter);

		// 注册
		btnAffirmRegister = (Button) findViewById(R.id.btnAffirmRegister);
		btnAffirmRegister.setOnClickListener(this);

		txtProtocol.setOnClickListener(this);

		// 是否接受用户协议
		cbAcceptDeal = (CheckBox) findViewById(R.id.cbAcceptDeal);

		// 去登陆
		tvToLogin = (TextView) findViewById(R.id.tvToLogin);
		tvToLogin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 选择生日
		case R.id.etRegisterUserBrithday:
			String dateString = etRegisterUserBrithday.getText().toString()
					.trim();
			// An empty field opens the picker on today's date; otherwise the current text is
			// parsed back with Tools.getDateFromString so the picker reopens on the date chosen
			// before.
			if ("".equals(dateString)) {
				KmDatePickerDialog.getInstance_CurrentDate(RegisterActivity.this,
						new MyOnDateSetListener()).show();
			} else {
				KmDatePickerDialog.getInstance_CustomDate(RegisterActivity.this,
						new MyOnDateSetListener(), Tools.getDateFromString(dateString)).show();
			}

			break;

		// 确认注册
		case R.id.btnAffirmRegister:
			// 判断是否同意用户协议
			if (cbAcceptDeal.isChecked()) {
				register();
			} else {
				Tools.showKMToast(this, R.string.toast_accept_userrule);
			}

			break;

		// 用户协议
		case R.id.txt_protocol:
			startActivity(new Intent(this, UserProtocolActivity.class));
			break;

		// 去登陆
		case R.id.tvToLogin:
			// Closes this screen rather than starting a new one, so the activity below it on the
			// back stack comes back.
			finish();
			break;
		}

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

		new KMZYF_Titlebar(titlebar, R.string.title_register, onClickListener);

	}

	/**
	 * 注册
	 */
	private void register() {

		// 验证输入
		if (checkInput()) {
			// 1.组织json对象
			// 请求头
			RequestHeadObj head = new RequestHeadObj(this);
			head.command_id = "registeredUser";

			// 数据区
			RegisterObj user = new RegisterObj();
			// The password is sent as the result of Tools.encryptMd5 on the trimmed text, not as
			// typed; the confirmation field is only compared in checkInput and never sent.
			user.password = Tools.encryptMd5(etRegisterUserPwd.getText()
					.toString().trim());
			user.tel = etRegisterUserTelephone.getText().toString().trim();
			user.username = etRegisterUserName.getText().toString().trim();
			user.real_name = etRegisterUserRealName.getText().toString().trim();
			user.bday = etRegisterUserBrithday.getText().toString().trim();
			// The gender value is derived from the selected label's text through
			// Tools.getSexIntString, not from the spinner position.
			user.gender = Tools.getSexIntString(this, spRegisterUserSex.getSelectedItem().toString().trim());

			ZYFBaseObj<RequestHeadObj, RegisterObj> obj = new ZYFBaseObj<RequestHeadObj, RegisterObj>();
			obj.head = head;
			obj.data = user;

			Gson gson = new Gson();
			// Gson serializes the wrapper's head and data fields into a single request body.
			String jsonString = gson.toJson(obj);

			// 2.发送请求
			NetTool.post(jsonString, new HttpResponseHandler(this,
					new LoadDatahandler() {

						@Override
						public void onSuccess(String result) {
							LogTools.interface_sysout("insertUser", "onSuccess",
									result);
							Gson gson = new Gson();

							// 使用TypeToken
							Type type = new TypeToken<ResultObj<ResultNullDataObj>>() {
							}.getType();

							// The TypeToken keeps the generic argument so Gson can build
							// ResultObj<ResultNullDataObj>; a plain class literal would lose
							// ResultNullDataObj to erasure.
							ResultObj<ResultNullDataObj> baseObj = gson
									.fromJson(result, type);
							// When parsing yields null, as Gson does for empty input, the screen
							// stays as it is and no message appears.
							if (baseObj != null) {
								// Only a success flag closes the screen; otherwise the server's
								// desc text is shown and the form stays filled in for another try.
								if (baseObj.head.success) {
									Tools.showKMToast(RegisterActivity.this,
											"注册成功！");
									RegisterActivity.this.finish();
								} else {
									// 此处处理逻辑问题
									Tools.showKMToast(RegisterActivity.this,
											baseObj.head.desc);
								}
							}

						}

						@Override
						public void onLoadDataStart() {
							// The dialog opened here is closed in onFinish through the static
							// cancelProgressDialog, so these two calls must stay paired.
							ProgressDialog.createDialog(RegisterActivity.this,
									"正在注册，请稍后...", true).show();
						}

						@Override
						public void onFinish() {
							ProgressDialog.cancelProgressDialog();
						}

						@Override
						public void onFailure(Throwable error, String content) {

						}
					}));

		}

	}

	/**
	 * 验证用户输入
	 */
	private boolean checkInput() {
		// Each required field carries its prompt's string resource id as its tag before the list
		// goes to Tools.isNullWithToast; real name and birthday are not in the list and may be
		// left empty.
		List<EditText> editTexts = new ArrayList<EditText>();

		etRegisterUserName.setTag(R.string.toast_inputusername);
		editTexts.add(etRegisterUserName);
		etRegisterUserPwd.setTag(R.string.toast_inputpwd);
		editTexts.add(etRegisterUserPwd);

		etRegisterUserPwdAgain.setTag(R.string.toast_inputpwd2);
		editTexts.add(etRegisterUserPwdAgain);
		etRegisterUserTelephone.setTag(R.string.toast_inputphone);
		editTexts.add(etRegisterUserTelephone);

		if (Tools.isNullWithToast(this, editTexts)) {
			return false;
		}
		// 两次输入的密码须一致
		if (!Tools.isEquals(etRegisterUserPwd, etRegisterUserPwdAgain)) {
			Tools.showKMToast(this, "两次输入的密码不一致");
			return false;
		}
		return true;
	}

	private class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker counts months from 0, hence the +1: picking the fifth of March gives
			// monthOfYear 2 and dayOfMonth 5, so formatDateString receives the year, 3 and 5.
			etRegisterUserBrithday.setText(Tools.formatDateString(year, (monthOfYear + 1), dayOfMonth));
			KmDatePickerDialog.dismissDialog();
		}
		
	}

}
