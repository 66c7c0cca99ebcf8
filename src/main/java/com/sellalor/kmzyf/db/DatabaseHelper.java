package com.sellalor.kmzyf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库帮助类: 药品字典、药品别名和未上传处方三张表
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/** 数据库版本 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB.Database_Name, null, DATABASE_VERSION);
	}

	/**
	 * 第一次打开数据库时建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CreateTable.dyf_herbs);
		db.execSQL(CreateTable.MedicinalInfo);
		db.execSQL(CreateTable.NotUpLoadOrderData);
	}

	/**
	 * There is only version 1, so there is nothing to upgrade yet.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
