/*
 * Holds the SQL CREATE TABLE statements for the herb catalogue, a table of alias records, and a
 * table of prescriptions saved locally.
 */
package com.sellalor.kmzyf.db;

public class CreateTable {
	/**
	 * goods_num is the primary key, so the replace into statement in DB overwrites a row that has
	 * the same number.
	 */
	public final static String dyf_herbs = "CREATE TABLE dyf_herbs" +
			"(goods_num TEXT PRIMARY KEY , " +
			"drug_name TEXT," +
			"py_code TEXT," +
			"alias1 TEXT," +
			"alias2 TEXT," +
			"alias3 TEXT," +
			"alias4 TEXT," +
			"alias5 TEXT," +
			"alias6 TEXT," +
			"alias7 TEXT," +
			"alias8 TEXT," +
			"alias9 TEXT," +
			"alias10 TEXT," +
			"status INTEGER," +
			"unit TEXT," +	
			"update_time TEXT," +
			"sum TEXT," +	
			"goods_norms TEXT," +
			"goods_orgin TEXT," +
			"type INTEGER" +
			")";
	
	public final static String MedicinalInfo = "CREATE TABLE MEDICINALINFO(" +
			"not_id  INTEGER PRIMARY KEY AUTOINCREMENT," +
			"data_time   TEXT," +
			"status TEXT," +
			"unit  TEXT," +
			"py_code   TEXT," +
			"goods_num  TEXT," +
			"names  TEXT" +//别名
			")";
	/**
	 * not_id autoincrements; DB uses it to fetch or delete one saved prescription, and prescript
	 * holds the item list as JSON.
	 */
	public final static String NotUpLoadOrderData = "CREATE TABLE NOTUPLOADDATA(" +
			"not_id  INTEGER PRIMARY KEY AUTOINCREMENT," +
			"data_time   TEXT," +
			"shop_addr_id  TEXT," +
			"prescript  TEXT,"+
			"uid  TEXT"+
			")";
}
