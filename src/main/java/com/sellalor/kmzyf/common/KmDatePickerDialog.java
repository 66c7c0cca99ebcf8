/*
 * Keeps at most one date picker open at a time. Each factory first dismisses and forgets the
 * previous instance, then builds a new picker set to today or to a given date and stores it in the
 * static field.
 */
package com.sellalor.kmzyf.common;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: KmDatePickerDialog
 * @Description: 康美自定义的DatePickerDialog
 * 只允许一个实例，防止重复弹出
 */
public class KmDatePickerDialog extends DatePickerDialog {
	
	private static KmDatePickerDialog 	instance		=	null;
	
	private static	Calendar	calendar	=	Calendar.getInstance();		// 当前时间
	
	
	
	public static KmDatePickerDialog	getInstance_CurrentDate(Context context, OnDateSetListener callBack) {
		dismissDialog();
		// The calendar is refreshed before the constructor reads it, so the picker opens on the
		// current date, not the date the class was loaded.
		calendar	=	Calendar.getInstance();
		instance	=	new KmDatePickerDialog(context, callBack);
		return instance;
	}

	private KmDatePickerDialog(Context context, OnDateSetListener callBack) {
		super(context,	callBack,	calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	
	private KmDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context,	callBack,	year, monthOfYear, dayOfMonth);
	}

	public static KmDatePickerDialog	getInstance_CustomDate(Context context, OnDateSetListener callBack,  Date date) {
		dismissDialog();
		// Date.getYear counts from 1900 and getMonth from 0, and the picker also takes a
		// zero-based month.
		instance	=	new KmDatePickerDialog(context, callBack, date.getYear()+1900, date.getMonth(), date.getDate());
		return instance;
	}
	
	
	/**
	 * 消失
	 */
	public static void	dismissDialog() {
		if (instance != null) {
			instance.dismiss();
			instance	=	null;
		}
	}
}
