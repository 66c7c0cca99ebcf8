/*
 * Shows the web page at ZYFConfig.CLASSROOM_URL under a title bar whose back button finishes the
 * activity. onCreate sets the layout, then initViews builds the title bar and loads the page.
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
 * @ClassName: ClassRoomActivity
 * @Description: 中医课堂
 */
public class ClassRoomActivity extends Activity {

	private RelativeLayout titlebar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classroom);
		initViews();
	}

	private void initViews() {
		initTitlebar();
		webView = (WebView) findViewById(R.id.webView);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		// Loaded once, from onCreate; nothing reloads it later.
		webView.loadUrl(ZYFConfig.CLASSROOM_URL);
	}

	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		// Back only closes this screen; no result is returned to the caller.
		View.OnClickListener onBackClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		new KMZYF_Titlebar(titlebar, R.string.prescription_classroom, onBackClickListener);
	}
}
