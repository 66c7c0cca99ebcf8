/*
 * Starts password recovery for a username. The find button runs checkInput, which rejects an empty
 * username field, and then findPwd posts a forgetPassword command carrying the trimmed username. A
 * successful head shows the sent message and finishes the activity, while an unsuccessful head
 * shows the failure message. A network failure shows the handler's message.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.LogTools;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.ResultNullDataObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForgetPwdActivity extends Activity {

	private RelativeLayout titlebar;

	
	private EditText etForgetPwdUserName;

	private Button  btnFindPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initViews();
	}
	
	
	private void initViews(){
		initTitlebar();
		
		etForgetPwdUserName = (EditText)findViewById(R.id.etForgetPwdUserName);
		btnFindPwd = (Button)findViewById(R.id.btnFindPwd);
		
		btnFindPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (checkInput()) {
					findPwd();	
				}
			}
		});
	}
    	
	/**
	 * Returns true only when Tools.isNullWithToast reports the username field as filled. The tag
	 * set first is the string resource for the field's prompt.
	 */
	private boolean checkInput(){
		
		List<EditText> editTexts = new ArrayList<EditText>();
		etForgetPwdUserName.setTag(R.string.toast_inputusername);
		editTexts.add(etForgetPwdUserName);
		return !Tools.isNullWithToast(this, editTexts);
	}
	

	
	private void initTitlebar(){
        titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        
        android.view.View.OnClickListener onBackClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		};
        
        new KMZYF_Titlebar(titlebar, R.string.title_email_chagepwd, onBackClickListener);
        
    }

	private void findPwd(){
		// Surrounding spaces are removed before the name is sent as the username field.
		String userName = etForgetPwdUserName.getText().toString().trim();
		
		Map<String, String> mapHead = new HashMap<String, String>();
		Map<String, String> mapData = new HashMap<String, String>();
		mapHead.put("command_id", "forgetPassword");

		mapData.put("username",userName);
		
		ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String,String>, Map<String,String>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;
		
		Gson gson = new Gson();
		String json = gson.toJson(zyfBaseObj);
		LogTools.interface_sysout("forgetPassword", "request", json);
		NetTool.post(json, new HttpResponseHandler(this, new LoadDatahandler() {
			
			@Override
			public void onSuccess(String data) {
				Gson gson = new Gson();
				Type classType = new TypeToken<ResultObj<ResultNullDataObj>>() {
				}.getType();
				// The reply is parsed as a result with no data payload, so only head.success
				// chooses between the sent and failure toasts. A null parse shows nothing.
				ResultObj<ResultNullDataObj> resultObj = gson.fromJson(data, classType);
				if (null != resultObj) {
					if (resultObj.head.success) {
						Tools.showKMToast(ForgetPwdActivity.this, R.string.toast_msnsend);
						finish();
					} else{
						Tools.showKMToast(ForgetPwdActivity.this, R.string.toast_msnsend_failure);
					}
				}
			}
			
			@Override
			public void onLoadDataStart() {
				// The loading dialog is created with an empty message and is cancelled in
				// onFinish.
				ProgressDialog.createDialog(ForgetPwdActivity.this, "", true).show();
			}
			
			@Override
			public void onFinish() {
				ProgressDialog.cancelProgressDialog();
			}
			
			@Override
			public void onFailure(Throwable error, String message) {
				// A transport failure shows the message passed in by HttpResponseHandler and
				// leaves the screen open for another attempt.
				Tools.showKMToast(ForgetPwdActivity.this, message);
			}
		}));
	}
}
