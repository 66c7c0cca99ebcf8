/*
 * Shows the about screen. onCreate inflates the layout, then initViews builds a title bar whose
 * back action finishes the activity. It then fills the version label with a prefix string followed
 * by the version name Tools.getVersionName reads for this context.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.Tools;

public class AboutActivity extends Activity {

    private RelativeLayout titlebar;

    private TextView tvAboutVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}
	
	private void initViews() {
        initTitlebar();
        tvAboutVersion = (TextView)findViewById(R.id.tvAboutVersion);
        // The label is the about_version resource text with the version name appended directly; no
        // separator is added here.
        tvAboutVersion.setText(getString(R.string.about_version) + Tools.getVersionName(AboutActivity.this));
    }
	
	private void initTitlebar(){
        titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        android.view.View.OnClickListener onBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        new KMZYF_Titlebar(titlebar, R.string.title_about, onBackClickListener);
    }
}
