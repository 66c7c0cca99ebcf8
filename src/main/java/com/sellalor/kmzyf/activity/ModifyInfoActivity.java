/*
 * Lets the user edit a stored profile and submit it to the server. initViews binds the fields, the
 * birthday date picker, the sex spinner and the submit button, and initdata then fills them from
 * shared preferences. Submitting wraps a RequestHeadObj and a ModifyInfoObj in ZYFBaseObj, posts
 * it as JSON, and on success writes the submitted values back to shared preferences through
 * LoginResultObj before closing. The birthday field is filled by a date picker rather than by
 * typing.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.KmDatePickerDialog;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.LoginResultObj;
import com.sellalor.kmzyf.object.ModifyInfoObj;
import com.sellalor.kmzyf.object.RequestHeadObj;
import com.sellalor.kmzyf.object.ResultNullDataObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;

/**
 * @Description: 【修改个人信息】界面
 */
public class ModifyInfoActivity extends Activity {
	private RelativeLayout titlebar;
	private EditText etModifyInfoUserBrithday, etModifyInfoUserName,
			etModifyInfoUserRealName, etModifyInfoUserTelephone;
	private Spinner spModifyInfoUserSex;
	private Button btnAffirmModify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyinfo);
		initViews();
		// initdata must run after initViews because it dereferences the fields that initViews
		// assigns.
		initdata();
	}

	private void initdata() {
		etModifyInfoUserBrithday.setText(Tools.getKMSharePrefer_String(this,
				"share_bday"));
		etModifyInfoUserName.setText(Tools.getKMSharePrefer_String(this,
				"share_username"));
		etModifyInfoUserRealName.setText(Tools.getKMSharePrefer_String(this,
				"share_real_name"));
		etModifyInfoUserTelephone.setText(Tools.getKMSharePrefer_String(this,
				"share_tel"));
		// The stored gender string is turned into a spinner index here; modifyInfo does the
		// reverse with getSexIntString, so both conversions must match the order of array_sex.
		spModifyInfoUserSex.setSelection(Tools.getSexPosition(this,
				Tools.getKMSharePrefer_String(this, "share_gender")));
	}

	private void initViews() {
		initTitlebar();
		etModifyInfoUserBrithday = (EditText) findViewById(R.id.etModifyInfoUserBrithday);
		etModifyInfoUserBrithday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示时间选择对话框
				String dateString = etModifyInfoUserBrithday.getText()
						.toString().trim();
				// An empty birthday opens the picker at today's date; otherwise the current text
				// is parsed so the picker starts at the already chosen date.
				if ("".equals(dateString)) {
					KmDatePickerDialog
							.getInstance_CurrentDate(ModifyInfoActivity.this,
									new MyOnDateSetListener()).show();
				} else {
					KmDatePickerDialog
							.getInstance_CustomDate(ModifyInfoActivity.this,
									new MyOnDateSetListener(),
									Tools.getDateFromString(dateString)).show();
				}
			}
		});
		etModifyInfoUserName = (EditText) findViewById(R.id.etModifyInfoUserName);
		etModifyInfoUserRealName = (EditText) findViewById(R.id.etModifyInfoUserRealName);
		etModifyInfoUserTelephone = (EditText) findViewById(R.id.etModifyInfoUserTelephone);
		spModifyInfoUserSex = (Spinner) findViewById(R.id.spModifyInfoUserSex);
		// Spinner entries come from array_sex; the selected entry's text, not its index, is what
		// gets converted to the gender code on submit.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_style, this.getResources().getStringArray(
						R.array.array_sex));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spModifyInfoUserSex.setAdapter(adapter);
		btnAffirmModify = (Button) findViewById(R.id.btnAffirmModify);
		btnAffirmModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 确认并提交修改信息
				modifyInfo();
			}

		});
	}

	/**
	 * @Title: initTitlebar
	 * @Description: 初始化标题栏
	 */
	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				ModifyInfoActivity.this.finish();
			}
		};
		// 标题栏工具类
		new KMZYF_Titlebar(titlebar, R.string.title_modifyinfo,
				onClickListener);
	}

	/**
	 * @Title: modifyInfo
	 * @Description: 修改个人信息
	 */
	private void modifyInfo() {
		RequestHeadObj headObj = new RequestHeadObj(this);
		headObj.command_id = "updateUserInfo";
		// Declared final so the response handler can read the submitted values when the reply
		// arrives.
		final ModifyInfoObj modifyInfoObj = new ModifyInfoObj();
		modifyInfoObj.uid = Tools.getKMSharePrefer_String(this,
				"share_uid");
		modifyInfoObj.bday = etModifyInfoUserBrithday.getText().toString()
				.trim();
		// The selected spinner label is trimmed and mapped back to the gender value the server
		// expects.
		modifyInfoObj.gender = Tools.getSexIntString(this,
				spModifyInfoUserSex.getSelectedItem().toString().trim());
		modifyInfoObj.real_name = etModifyInfoUserRealName.getText().toString()
				.trim();
		modifyInfoObj.tel = etModifyInfoUserTelephone.getText().toString()
				.trim();

		ZYFBaseObj<RequestHeadObj, ModifyInfoObj> zyfBaseObj = new ZYFBaseObj<RequestHeadObj, ModifyInfoObj>();
		zyfBaseObj.head = headObj;
		zyfBaseObj.data = modifyInfoObj;

		Gson gson = new Gson();
		String json = gson.toJson(zyfBaseObj);
		NetTool.post(json, new HttpResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(String data) {
				// Only the reply's head is read. On success the local user info is rebuilt from the
				// submitted values, not from the server's reply.
				Type classType = new TypeToken<ResultObj<ResultNullDataObj>>() {
				}.getType();
				ResultObj<ResultNullDataObj> resultObj = gson.fromJson(data, classType);
				if (resultObj == null)
					return;
				if (!resultObj.head.success) {
					Tools.showKMToast(ModifyInfoActivity.this, resultObj.head.desc);
					return;
				}
				Tools.showKMToast(ModifyInfoActivity.this, "信息修改成功!");
				// Local preferences are updated before finish so that screens reading the stored
				// profile see the new values.
				LoginResultObj loginResultObj = new LoginResultObj(modifyInfoObj);
				Tools.setZYFUserInfoShare(ModifyInfoActivity.this, loginResultObj);
				ModifyInfoActivity.this.finish();
			}

			@Override
			public void onLoadDataStart() {
				// The dialog created at request start is closed in onFinish through the static
				// cancelProgressDialog.
				ProgressDialog.createDialog(ModifyInfoActivity.this,
						"正在修改信息...", true).show();
			}

			@Override
			public void onFinish() {
				ProgressDialog.cancelProgressDialog();
			}

			@Override
			public void onFailure(Throwable error, String message) {
				// The failure message is shown as a toast and the screen stays open so the user
				// can retry.
				Tools.showKMToast(ModifyInfoActivity.this, message);
			}
		}));
	}

	// 日期选择监听器
	private class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePickerDialog reports months from 0, so one is added: choosing March gives
			// monthOfYear 2, formatted with month 3.
			etModifyInfoUserBrithday.setText(Tools.formatDateString(year,
					monthOfYear + 1, dayOfMonth));
			// 关闭时间选择窗口
			KmDatePickerDialog.dismissDialog();
		}
	}
}
