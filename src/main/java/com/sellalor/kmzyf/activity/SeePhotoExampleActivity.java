/*
 * Shows the photo example layout under a title bar whose back action closes the screen; it keeps
 * no state beyond the title bar view.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;

/**
 * 查看照片样例
 * 
 * @ClassName: SeePhotoExampleActivity
 */
public class SeePhotoExampleActivity extends Activity {

	// 标题栏
	private RelativeLayout titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_photo_example);

		initViews();
	}

	private void initViews() {

		// 初始化标题栏
		initTitlebar();

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);

		// The back action only finishes this activity, returning to whichever screen opened it.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}
		};

		new KMZYF_Titlebar(titlebar, R.string.txt_photo_example, onClickListener);

	}

}
