/*
 * Holds one process-wide waiting dialog in a static field. Every createDialog overload first
 * cancels the current dialog, then builds and stores a new one, so a second dialog replaces the
 * first. Callers show the returned dialog themselves and can close it with cancelProgressDialog
 * without keeping a reference. The text overloads use the progress_dialog layout, centred and with
 * no dimming; the view overload shows the caller's content and cannot be cancelled by the user.
 */
package com.sellalor.kmzyf.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellalor.kmzyf.R;

/**
 * @ClassName: ProgressDialog
 * @Description: 程序转圈等待框
 * 
 */
public class ProgressDialog extends Dialog {
	private static ProgressDialog mProgressDialog = null;

	private ProgressDialog(Context context) {
		super(context);
	}

	private ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 带参数调用
	 * @param context			Activity
	 * @param resid				消息id
	 * @param cancelable		是否可取消
	 * @return
	 */
	public static ProgressDialog createDialog(Activity context, int resid,
			boolean cancelable) {
		// Turns the resource id into text and hands it to the String overload, which cancels the
		// old dialog again.
		cancelProgressDialog();
		String msgTxt = context.getResources().getString(resid);
		return createDialog(context, msgTxt, cancelable);
	}
	
	/**
	 * 带参数调用
	 * @param context			context
	 * @param resid				消息id
	 * @param cancelable		是否可取消
	 * @return
	 */
	public static ProgressDialog	createDialog(Context context, int resid, boolean cancelable) {
		cancelProgressDialog();
		String msgTxt = context.getResources().getString(resid);
		return createDialog(context, msgTxt, cancelable);
	}

	/**
	 * 带参数调用
	 * @param context			context
	 * @param	message			类容
	 * @param cancelable		是否可取消
	 * @return
	 */
	public static ProgressDialog createDialog(Context context, String message,
			boolean cancelable) {
		cancelProgressDialog();
		mProgressDialog = new ProgressDialog(context, R.style.DataProgressDialog);
		mProgressDialog.setContentView(R.layout.progress_dialog);
		mProgressDialog.setCancelable(cancelable);
		TextView msg = (TextView)mProgressDialog.findViewById(R.id.txt_progress_dialog_msg);
		// The message is set only when the layout has this text view; otherwise the dialog shows
		// with no text.
		if (msg != null) {
			msg.setText(message);
		}
		WindowManager.LayoutParams params = mProgressDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.dimAmount = 0.0f;
		return mProgressDialog;
	}
	
	/**
	 * 带参数调用
	 * @param context			context
	 * @param	view			类容
	 * @return
	 */
	public static ProgressDialog createDialog(Context context, View view) {
		cancelProgressDialog();
		mProgressDialog = new ProgressDialog(context, R.style.CustomDialog);
		mProgressDialog.setContentView(view);
		mProgressDialog.setCancelable(false);
		return mProgressDialog;
	}

	/**
	 * 取消显示
	 */
	public static void cancelProgressDialog() {
		// Errors from cancel are swallowed. The field is cleared in every case, including for a
		// dialog that was created but never shown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try{
				mProgressDialog.cancel();
			} catch (Exception e) {
				
			}
		}
		mProgressDialog = null;
	}
}
