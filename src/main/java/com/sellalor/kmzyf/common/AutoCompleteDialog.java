/*
 * Dialog with no title bar whose content is inflated from the commen_autocompletedialog layout as
 * soon as it is built.
 */
package com.sellalor.kmzyf.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.sellalor.kmzyf.R;

/**
 * 
 * @ClassName: AutoCompleteDialog
 * @Description: 自动完成的对话框
 * 
 */

public class AutoCompleteDialog extends Dialog {
	private Context context;

	public AutoCompleteDialog(Context context) {
		super(context);
		this.context = context;
		// A window feature must be requested before content is added, so this runs before
		// setCustomDialog calls setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(this.context).inflate(
				R.layout.commen_autocompletedialog, null);
		// 加载autoEdittext
		super.setContentView(mView);
	}
}
