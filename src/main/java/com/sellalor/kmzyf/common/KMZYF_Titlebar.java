/*
 * Sets up a shared title bar layout. Each constructor finds the title text, back image and
 * right-hand button inside the given view and sets the title from a string resource. The
 * constructors differ only in which parts they show: the title alone; the title and back; the
 * title, back and right button; or all three with the button's text taken from a resource. A
 * hidden part gets no click listener.
 */
package com.sellalor.kmzyf.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalor.kmzyf.R;

/**
 * @ClassName: KMZYF_Titlebar
 * @Description: 枕边师app的顶部标题栏设置
 * 
 */
public class KMZYF_Titlebar {
	private TextView tvTitlebar_title;
	private Button btnTitlebar_confirm;
	private ImageView ivTitlebar_back;

	/**
	 * 设置带标题的无功能button的titlebar
	 * @param titlebarView
	 * @param titleId
	 */
	public KMZYF_Titlebar(View titlebarView, int titleId) {
		// The view must contain tvTitlebar_title, ivTitlebar_back and btnTitlebar_confirm; if one
		// is missing, findViewById returns null and the calls that follow throw.
		tvTitlebar_title = (TextView) titlebarView.findViewById(R.id.tvTitlebar_title);
		tvTitlebar_title.setText(titleId);
		ivTitlebar_back = (ImageView) titlebarView.findViewById(R.id.ivTitlebar_back);
		btnTitlebar_confirm = (Button) titlebarView.findViewById(R.id.btnTitlebar_confirm);
		// GONE, unlike INVISIBLE, makes the hidden parts take no layout space.
		ivTitlebar_back.setVisibility(View.GONE);
		btnTitlebar_confirm.setVisibility(View.GONE);
	}

	/**
	 * 设置带标题和返回按钮的titlebar
	 * @param titlebarView
	 * @param titleId
	 * @param onBackClickListener
	 */
	public KMZYF_Titlebar(View titlebarView, int titleId,
			View.OnClickListener onBackClickListener) {
		tvTitlebar_title = (TextView) titlebarView.findViewById(R.id.tvTitlebar_title);
		tvTitlebar_title.setText(titleId);
		ivTitlebar_back = (ImageView) titlebarView.findViewById(R.id.ivTitlebar_back);
		btnTitlebar_confirm = (Button) titlebarView.findViewById(R.id.btnTitlebar_confirm);
		ivTitlebar_back.setVisibility(View.VISIBLE);
		ivTitlebar_back.setOnClickListener(onBackClickListener);
		btnTitlebar_confirm.setVisibility(View.GONE);
	}

	/**
	 * 设置带返回、标题、右上角按钮的titlebar
	 * @param titlebarView
	 * @param titleId
	 * @param onBackClickListener
	 * @param onConfirmClicklistener
	 */
	public KMZYF_Titlebar(View titlebarView, int titleId,
			View.OnClickListener onBackClickListener,
			View.OnClickListener onConfirmClicklistener) {
		tvTitlebar_title = (TextView) titlebarView.findViewById(R.id.tvTitlebar_title);
		tvTitlebar_title.setText(titleId);
		ivTitlebar_back = (ImageView) titlebarView.findViewById(R.id.ivTitlebar_back);
		btnTitlebar_confirm = (Button) titlebarView.findViewById(R.id.btnTitlebar_confirm);
		ivTitlebar_back.setVisibility(View.VISIBLE);
		ivTitlebar_back.setOnClickListener(onBackClickListener);
		// The right button keeps the text set in the layout; only the constructor with
		// rightBtnTextId replaces it.
		btnTitlebar_confirm.setVisibility(View.VISIBLE);
		btnTitlebar_confirm.setOnClickListener(onConfirmClicklistener);
	}

	/**
	 * 设置带返回、标题、清除历史按钮的titlebar
	 * @param titlebarView
	 * @param titleId
	 * @param rightBtnTextId
	 * @param onBackClickListener
	 * @param onConfirmClicklistener
	 */
	public KMZYF_Titlebar(View titlebarView, int titleId, int rightBtnTextId,
			View.OnClickListener onBackClickListener,
			View.OnClickListener onConfirmClicklistener) {
		tvTitlebar_title = (TextView) titlebarView.findViewById(R.id.tvTitlebar_title);
		tvTitlebar_title.setText(titleId);
		ivTitlebar_back = (ImageView) titlebarView.findViewById(R.id.ivTitlebar_back);
		btnTitlebar_confirm = (Button) titlebarView.findViewById(R.id.btnTitlebar_confirm);
		ivTitlebar_back.setVisibility(View.VISIBLE);
		ivTitlebar_back.setOnClickListener(onBackClickListener);
		// The text comes from a resource id, so callers pass R.string values, not literal text.
		btnTitlebar_confirm.setText(rightBtnTextId);
		btnTitlebar_confirm.setVisibility(View.VISIBLE);
		btnTitlebar_confirm.setOnClickListener(onConfirmClicklistener);
	}
	
}
