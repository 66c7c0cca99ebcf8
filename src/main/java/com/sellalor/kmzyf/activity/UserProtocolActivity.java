/*
 * Shows the user agreement as a web page in a WebView under a title bar whose back button finishes
 * the activity. onCreate sets the layout, then initViews builds the bar and loads the page.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.ZYFConfig;

/**
 * @ClassName: UserProtocolActivity
 * @Description: 用户协议
 */
public class UserProtocolActivity extends Activity {

	private RelativeLayout titlebar;
	private WebView wbProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		initViews();
	}

	private void initViews() {
		initTitlebar();
		wbProtocol = (WebView) findViewById(R.id.wb_protocol_webview);
		// 页面内的链接仍在本页打开
		wbProtocol.setWebViewClient(new WebViewClient());
		// The URL is REQUEST_ADDRESS with GET_PROTOCOL_INFOR_LIST appended as plain text, so any
		// separator between them must be part of one of the constants.
		wbProtocol.loadUrl(ZYFConfig.REQUEST_ADDRESS + ZYFConfig.GET_PROTOCOL_INFOR_LIST);
	}

	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		View.OnClickListener onBackClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		new KMZYF_Titlebar(titlebar, R.string.user_protocol, onBackClickListener);
	}
}
