/*
 * Wraps one SQLite database for herb lookup, keyword lists, catalogue sync and locally saved
 * prescriptions. Every instance shares the static db and dbHelper fields, so opening or closing
 * through one instance affects all of them. Lookup methods read dyf_herbs by name, alias, type or
 * goods_num. The save and clear methods write inside a transaction and then close the shared
 * connection, so open() must run again before the next query. Prescriptions go into NOTUPLOADDATA
 * as Gson JSON and are read back with the same list type.
 */
package com.sellalor.kmzyf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.common.StringUtils;
import com.sellalor.kmzyf.object.DbInfo;
import com.sellalor.kmzyf.object.MedicinaAliasInfo;
import com.sellalor.kmzyf.object.PrescriptionInputItemObj;
import com.sellalor.kmzyf.object.PrescriptionInputObj;
import com.sellalor.kmzyf.object.SqlInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DB {
	/** 本地药名数据库名称 */
	public final static String Database_Name = "KmZYF.db";
	/** 数据库帮助类连接 */
	public static DatabaseHelper dbHelper = null;
	/** 连接数据库连接 */
	public static SQLiteDatabase db = null;
	private static final String MedicinalInfo = "MEDICINALINFO";
	private static final String NotUpLoadData= "NOTUPLOADDATA";
	
	/**
	 * Used only when open() has to build a new DatabaseHelper.
	 */
	private Context mContext = null;
	
	public DB(Context mContext){
		this.mContext = mContext;
	}

	/**
	 * The result is true only when at least one row with that not_id was removed.
	 */
	public boolean deleteNotUpLoadData(String not_id) {
		return db.delete(NotUpLoadData, "not_id = ?",
				new String[] { not_id }) > 0;
	}
	
	/**
	 * When the list has one element it matches drug_name with type "0" and fills unit, norms,
	 * status and goods_num. Otherwise it reads the first four elements as trimmed name, unit,
	 * norms and origin, so a list with zero or two to three elements throws
	 * IndexOutOfBoundsException. When several rows match, each later row overwrites the earlier
	 * values, so the last row wins.
	 */
	public MedicinaAliasInfo getMedicinalInfoBySelect(List<String> selectionArgs) {
		MedicinaAliasInfo mMedicinaInfo = new MedicinaAliasInfo();
		if (db.isOpen()) {
			if(selectionArgs.size() == 1) {
				Cursor mCursor = db.query("dyf_herbs", new String[]{"unit","goods_norms","status","goods_num"},
						"drug_name= ? and type= ?", 
						new String[]{selectionArgs.get(0),"0"},
						null, null, null);
				while(mCursor.moveToNext()){	
					mMedicinaInfo.setUnit(mCursor.getString(mCursor.getColumnIndex("unit")));
					mMedicinaInfo.setGoods_norms(mCursor.getString(mCursor.getColumnIndex("goods_norms")));
					mMedicinaInfo.setStatus(mCursor.getInt(mCursor.getColumnIndex("status")));
					mMedicinaInfo.setGoods_num(mCursor.getString(mCursor.getColumnIndex("goods_num")));
				}
				mCursor.close();
				return mMedicinaInfo;
			}else{
				Cursor mCursor = db.query("dyf_herbs", new String[]{"status","goods_num"}, 
						"drug_name= ? and unit= ? and goods_norms= ? and goods_orgin= ?", 
						new String[]{selectionArgs.get(0).toString().trim(),selectionArgs.get(1).toString().trim(),selectionArgs.get(2).toString().trim(),selectionArgs.get(3).toString().trim()},
						null, null, null);
				while(mCursor.moveToNext()){	
					mMedicinaInfo.setStatus(mCursor.getInt(mCursor.getColumnIndex("status")));
					mMedicinaInfo.setGoods_num(mCursor.getString(mCursor.getColumnIndex("goods_num")));
				}
				mCursor.close();
				return mMedicinaInfo;
			}
		}else{
			// A closed connection is reopened, but this call still returns the empty info object.
			// The caller must query again to get data.
			open();
		}
		return mMedicinaInfo;
	}
	
	/**
	 * 根据商品编号查询产地
	 */
	public MedicinaAliasInfo getMedicinalGoods_orgin(String goods_num) {
		MedicinaAliasInfo mMedicinaInfo = new MedicinaAliasInfo();
		if (db.isOpen()) {
			Cursor mCursor = db.query("dyf_herbs", new String[]{"goods_orgin"}, "goods_num= ?", new String[]{goods_num}, null, null, null);
			while(mCursor.moveToNext()){	
				mMedicinaInfo.setGoods_orgin(mCursor.getString(mCursor.getColumnIndex("goods_orgin")));
			}
			mCursor.close();
			return mMedicinaInfo;
		}else{
			open();
		}
		return mMedicinaInfo;
	}
	/**
	 * 根据名字id
	 */
	public MedicinaAliasInfo getMedicinalGoods_num(String names) {
		MedicinaAliasInfo mMedicinaInfo = new MedicinaAliasInfo();
		if (db.isOpen()) {
			Cursor mCursor = db.query("dyf_herbs", new String[]{"goods_num"}, 
					"drug_name= ? and type= ? or alias1=? or alias2=? or alias3=? or alias4=? or alias5=? or alias6=? or alias7=? or alias8=? or alias9=? or alias10=?", 
					new String[]{names,"0",names,names,names,names,names,names,names,names,names,names},
					null, null, null);
			while(mCursor.moveToNext()){	
				mMedicinaInfo.setGoods_num(mCursor.getString(mCursor.getColumnIndex("goods_num")));
			}
			mCursor.close();
			return mMedicinaInfo;
		}else{
			open();
		}
		return mMedicinaInfo;
	}
		
	/**
	 * Returns one py_code for each row and adds it again for each non-empty alias column. For
	 * example, a row with two aliases adds its py_code three times. Errors are logged and the list
	 * built so far is returned.
	 */
	public ArrayList<String> queryPinYinKey(Context mContext, String is_single) {
		Cursor mCursor = null;
		ArrayList<String> keywordList = new ArrayList<String>();
		if (db.isOpen()) {
			try {
				mCursor = db.query("dyf_herbs", new String[]{"py_code","drug_name","alias1","alias2","alias3","alias4","alias5","alias6","alias7","alias8","alias9","alias10"}, 
						"type= ?", 
						new String[]{is_single}, 
						null, null, null,null);
				while(mCursor.moveToNext()){
					String py_code=mCursor.getString(mCursor.getColumnIndex("py_code"));
					keywordList.add(py_code);
					for(int i=1;i<=10;i++){
						String alias= mCursor.getString(mCursor.getColumnIndex("alias"+i));
						if(alias==null||"".equals(alias)){
						}else{
							keywordList.add(py_code);
						}
					}
				}
			} catch (Exception e) {
				Log.e("MainActivity", e.getMessage());
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		} else {
			open();
		}
		return keywordList;
	}

	/**
	 * Selects all columns only to count them; one or more rows matching the name or any of the ten
	 * aliases gives true. A closed connection reopens and reports false.
	 */
	public boolean Matching(String drugName) {
		Cursor mcursor;
		boolean matched=false;
		if (db.isOpen()) {
			mcursor = db.query("dyf_herbs", null,
					"drug_name=? or alias1=? or alias2=? or alias3=? or alias4=? or alias5=? or alias6=? or alias7=? or alias8=? or alias9=? or alias10=?",
					new String[]{drugName,drugName,drugName,drugName,drugName,drugName,drugName,drugName,drugName,drugName,drugName}, 
					null, null,null);
			if(mcursor.getCount()<1){
				matched=false;
			}else{
				matched=true;
			}
			mcursor.close();
		} else {
			open();
		}
		return matched;
	}
		
	/**
	 * is_single 为 "1" 时查询药品名称、单位、规格和产地；
	 * 否则查询饮片名字及其别名
	 */
	public ArrayList<String> queryHanZiKey(Context mContext, String is_single) {
		Cursor mCursor = null;
		ArrayList<String> keywordList = new ArrayList<String>();
		if (db.isOpen()) {
			try {
				if(is_single.equals("1")){
					mCursor = db.query("dyf_herbs", new String[]{"drug_name","unit","goods_norms","goods_orgin"}, 
							"type= ?", 
							new String[]{is_single}, 
							null, null, null,null);
					while(mCursor.moveToNext()){
						keywordList.add(mCursor.getString(mCursor.getColumnIndex("drug_name"))+"|"+mCursor.getString(mCursor.getColumnIndex("unit"))+"|"
								+ "\n"+mCursor.getString(mCursor.getColumnIndex("goods_norms"))+"|"+mCursor.getString(mCursor.getColumnIndex("goods_orgin")));
					}
				}else{
					mCursor = db.query("dyf_herbs", new String[]{"drug_name","alias1","alias2","alias3","alias4","alias5","alias6","alias7","alias8","alias9","alias10"}, 
							"type= ?", 
							new String[]{is_single}, 
							null, null, null,null);
					while(mCursor.moveToNext()){
						keywordList.add(mCursor.getString(mCursor.getColumnIndex("drug_name")));
						// Null and empty aliases are skipped, so each row adds its name plus
						// between zero and ten aliases.
						for(int i=1;i<=10;i++){
							String alias= mCursor.getString(mCursor.getColumnIndex("alias"+i));
							if(alias==null||"".equals(alias)){
							}else{
								keywordList.add(alias);
							}
						}
					}	
				}
			} catch (Exception e) {
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		} else {
			open();
		}
		return keywordList;
	}
	
	/**
	 * 添加药品别名资料
	 */
	public int saveMedicinalInfo(List<MedicinaAliasInfo> ywm) {
		String sql = "insert into " + MedicinalInfo
				+ " (data_time,status,unit,py_code,goods_num,names) "
				+ "values (?,?,?,?,?,?)";
		// Compiled once and rebound for each element; each bind overwrites the values from the
		// previous row.
		SQLiteStatement statement = db.compileStatement(sql);

		try {
			db.beginTransaction();
			// 删除基本药品资料
			db.delete(MedicinalInfo, null, null);
			for (int i = 0; i < ywm.size(); i++) {
				// bindString throws on a null value. The catch then returns 0, and because
				// setTransactionSuccessful was never reached, the delete and the inserts are
				// rolled back.
				statement.bindString(1, StringUtils.getTime()); // data_time
				statement.bindString(2, String.valueOf(ywm.get(i).getStatus())); // status
				statement.bindString(3, ywm.get(i).getUnit()); // unit
				statement.bindString(4, ywm.get(i).getPy_code()); // py_code
				statement.bindString(5, ywm.get(i).getGoods_num()); // goods_num
				statement.bindString(6, ywm.get(i).getAliasname()); // names
				statement.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
			statement.close();
			// This closes the shared connection even on success, so later calls need open() first.
			db.close();
		}
		return 1;
	}

	/**
	 * 保存增量药名别名数据
	 */
	public int saveIncreMedicinalInfo(List<SqlInfo> mSqlInfo) {
		String sql = "replace into dyf_herbs(goods_num,status,type,unit,py_code,update_time,drug_name,"
				+ "goods_orgin,goods_norms,alias1,alias2,alias3,alias4,alias5,alias6,alias7,alias8,alias9,alias10"
				+ ") "+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement statement = db.compileStatement(sql);
		
		try {
			db.beginTransaction();
			// A null getter value makes bindString throw, the transaction is not marked
			// successful, and no row from this batch is kept.
			for (int i = 0; i < mSqlInfo.size(); i++) {
				statement.bindString(1, mSqlInfo.get(i).getGoods_num()); // goods_num
				statement.bindLong(2, mSqlInfo.get(i).getStatus()); // status
				statement.bindLong(3, mSqlInfo.get(i).getType()); // type
				statement.bindString(4, mSqlInfo.get(i).getUnit()); // unit
				statement.bindString(5, mSqlInfo.get(i).getPy_code()); // py_code
				statement.bindString(6, mSqlInfo.get(i).getUpdate_time()); // update_time
				statement.bindString(7, mSqlInfo.get(i).getDrug_name()); // drug_name
				statement.bindString(8, mSqlInfo.get(i).getGoods_orgin()); // goods_orgin
				statement.bindString(9, mSqlInfo.get(i).getGoods_norms()); // goods_norms
				statement.bindString(10, mSqlInfo.get(i).getAlias1()); // alias1
				statement.bindString(11, mSqlInfo.get(i).getAlias2()); // alias2
				statement.bindString(12, mSqlInfo.get(i).getAlias3()); // alias3
				statement.bindString(13, mSqlInfo.get(i).getAlias4()); // alias4
				statement.bindString(14, mSqlInfo.get(i).getAlias5()); // alias5
				statement.bindString(15, mSqlInfo.get(i).getAlias6()); // alias6
				statement.bindString(16, mSqlInfo.get(i).getAlias7()); // alias7
				statement.bindString(17, mSqlInfo.get(i).getAlias8()); // alias8
				statement.bindString(18, mSqlInfo.get(i).getAlias9()); // alias9
				statement.bindString(19, mSqlInfo.get(i).getAlias10()); // alias10
				statement.executeInsert();
		}
		db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
			statement.close();
			db.close();
		}
		return 2;
	}
	
	/**
	 * Empties dyf_herbs in one transaction and returns 3, or 0 if the delete throws; like the save
	 * methods it closes the shared connection afterwards.
	 */
	public int clearIncreMedicinalInfo(){
		try {
			db.beginTransaction();
			db.delete("dyf_herbs", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.out.println("saveIncreMedicinalInfo.....erorr");
			return  0;
		}finally{
			System.out.println("saveIncreMedicinalInfo.....finally");
			db.endTransaction();
			db.close();
		}
		return 3;
	}

	// 保存当前处方到本地数据库 历史处方数据(不在网络上传的), 保存失败时返回false
	public boolean saveNotUpLoadOrderData(PrescriptionInputObj mPrescription) {
		Gson gson = new Gson();
		// An earlier save may have closed the shared connection.
		open();
		try {
			db.beginTransaction();
			// prescript is stored as JSON so the two-argument queryNotUpLoadData can restore the
			// item list with Gson.
			ContentValues values = new ContentValues();
			values.put("data_time", StringUtils.getTime()); // data_time
			values.put("uid", mPrescription.uid); // uid
			values.put("shop_addr_id", mPrescription.shop_addr_id); // shop_addr_id
			values.put("prescript", gson.toJson(mPrescription.prescript)); // prescript
			if (db.insert(NotUpLoadData, null, values) == -1) {
				// Returning inside try still runs finally; endTransaction without
				// setTransactionSuccessful rolls back, and the connection is closed.
				return false;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return true;
	}
	
	// 查询历史显示数据
	public List<DbInfo> queryNotUpLoadData(String uid) {

		List<DbInfo> resultData = new ArrayList<DbInfo>();
		Cursor result = null;
		try {
			result = db.query(NotUpLoadData, null, "uid=?", new String[] { uid },
					null, null, null);
			if (result != null && result.getCount() > 0) {

				while (result.moveToNext()) {
					int notIdIndex=result.getColumnIndex("not_id");
					int dataTimeIndex=result.getColumnIndex("data_time");
					DbInfo info = new DbInfo();
					info.setNot_id(result.getString(notIdIndex));
					info.setData_time(result.getString(dataTimeIndex));
					resultData.add(info);
				}
			}
		} catch (SQLException e) {

		} finally {
			closeCursor(result);
		}
		return resultData;
	}

	// 查询历史显示数据
	public PrescriptionInputObj queryNotUpLoadData(String not_id,String uid) {
		PrescriptionInputObj resultData = new PrescriptionInputObj();
		Cursor result = null;
		Gson gson = new Gson();
		try {

			result = db.query(NotUpLoadData, null, "not_id=? and uid = ?",
					new String[] { not_id,uid }, null, null, null);
			if (result != null && result.getCount() > 0) {
				while (result.moveToNext()) {
					PrescriptionInputObj inputObj = new PrescriptionInputObj();
					inputObj.uid = result.getString(result.getColumnIndex("uid"));
					inputObj.shop_addr_id = result.getString(result.getColumnIndex("shop_addr_id"));
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds PrescriptionInputItemObj items instead of untyped maps.
					Type type = new TypeToken<List<PrescriptionInputItemObj>>() {
					}.getType();
					List<PrescriptionInputItemObj> prescriptList = gson.fromJson(result.getString(result.getColumnIndex("prescript")),type);
					inputObj.prescript = prescriptList;
					resultData = inputObj;
				}
			}
		} catch (SQLException e) {

		} finally {
			closeCursor(result);
		}
		return resultData;
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 打开数据库
	 */
	public void open() {

		// A read-only handle counts as unusable, so a connection that earlier fell back to
		// readable is retried for write access on the next call.
		if (db == null || !db.isOpen() || db.isReadOnly())//用于判断数据库是否只读
		{
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper(mContext);
			}
			
			
			try {
				// If a writable handle cannot be obtained, it falls back to a readable one, so
				// writes may fail until a later open() succeeds.
				db = dbHelper.getWritableDatabase();
			} catch (SQLException e) {
				db = dbHelper.getReadableDatabase();
			}
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Both static fields are reset to null so that the next open() creates a new helper from
		// this instance's context.
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
			dbHelper.close();
			dbHelper = null;
		}
	}
}
