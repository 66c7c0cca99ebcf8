/*
 * Static helpers shared across the app's screens. They cover input checks on EditText fields that
 * can pop a centered long Toast, money and date formatting, MD5 hex hashing, and reads and writes
 * to the one private SharedPreferences file named by ZYFConfig.KMZYF_SHAREPREFER. Each writer
 * there commits synchronously. setZYFUserInfoShare collects login fields into a map and hands it
 * to setKMSharePrefer, and getAgeString later reads the stored birthday back from that same file.
 * Other helpers map display text and flags to the "1"/"0"/"2" codes and spinner positions, size a
 * ListView to all its rows, switch view enablement, read package version data and decode an image
 * at reduced size.
 */
package com.sellalor.kmzyf.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.object.AddressObj;
import com.sellalor.kmzyf.object.LoginResultObj;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Tools {

	/* 当EditText为空则返回true */
	public static boolean isNull(EditText editText) {

		// True for a null view, a null Editable or zero characters; unlike isNull(String), text
		// made only of spaces counts as filled in.
		if (editText == null || editText.getText() == null || "".equals(editText.getText().toString())) {
			return true;
		}
		return false;
	}

	/**
	 * 金钱格式化 如:2,345.54
	 * 
	 * @param strMoney
	 * @return
	 */
	public static String formatMoney(String strMoney) {
		// The grouping pattern puts a comma every three integer digits and forces exactly two
		// decimals, so "2345.5" becomes "2,345.50".
		DecimalFormat df = new DecimalFormat("##,###,###,###,##0.00");
		// Double.valueOf throws NumberFormatException for non-numeric text and
		// NullPointerException for null, and neither is caught here.
		String result = df.format(Double.valueOf(strMoney));
		return result;
	}

	/**
	 * 集合中有为空则，则弹出提示框
	 * 
	 * @param editTexts
	 * @return
	 */
	public static boolean isNullWithToast(Context context, List<EditText> editTexts) {

		// Fields are checked in list order and the loop stops at the first empty one, so at most
		// one Toast appears per call.
		for (int i = 0; i < editTexts.size(); i++) {

			EditText editText = editTexts.get(i);

			if (editText == null || editText.getText() == null || "".equals(editText.getText().toString())) {

				// The empty field's tag must hold a string resource id as text; Integer.valueOf
				// throws on anything else, and an untagged empty field still returns true but
				// shows no message.
				if (editText != null && editText.getTag() != null) {

					int msgId = Integer.valueOf(editText.getTag().toString());
					showKMToast(context, msgId);
				}

				return true;
			}
		}
		return false;
	}

	/**
	 * 设置ListView的LayoutParams
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {

		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there are no rows to measure, so the ListView keeps its current
		// height.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Passing null as convertView builds a fresh row view each time, so each row is
			// measured on its own rather than through a recycled view.
			View listItem = listAdapter.getView(i, null, listView);
			// An UNSPECIFIED spec lets each row report its natural height rather than one limited
			// by the ListView.
			listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one; three rows of 100px with a 2px
		// divider give 300 + 2 * 2 = 304. The ListView must already have layout params, since they
		// are read and modified here.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// Setting the params again is what makes the view request a new layout with the fixed
		// height.
		listView.setLayoutParams(params);
	}

	/**
	 * Activity EditText为空或没有内容则弹出提示框
	 * 
	 * @return
	 */
	public static boolean isNullWithToast(final Activity activity, final EditText editText, final int tipId) {

		if (editText == null || editText.getText() == null || "".equals(editText.getText().toString())) {

			// The focus change and Toast are posted to the UI thread, so callers may run on
			// another thread; true is returned at once, before the Runnable has run.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (editText != null) {
						editText.requestFocus();
					}
					showKMToast(activity, tipId);

				}
			});

			return true;
		}
		return false;
	}

	/* 当String为空则返回true */
	public static boolean isNull(String strInput) {

		// Trims before comparing, so a string of spaces counts as empty, unlike the EditText
		// overload.
		if (strInput == null || "".equals(strInput.trim())) {
			return true;
		}
		return false;
	}

	/**
	 * 验证两个EditText内容是否相同
	 * 
	 * @param editText1
	 * @param editText2
	 * @return
	 */
	public static boolean isEquals(EditText editText1, EditText editText2) {

		if (editText1 != null && editText2 != null) {

			// Both texts are trimmed, so outer spaces don't make two entries differ; the
			// comparison stays case-sensitive. Each view must have non-null text or this throws.
			String str1 = editText1.getText().toString().trim();
			String str2 = editText2.getText().toString().trim();

			if (str1.equals(str2)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/* 邮箱验证 */
	public static boolean isEmail(String strEmail) {

		String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		// A null address throws NullPointerException from the matcher.
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 验证手机号码
	 * 
	 * @param number
	 * @return
	 */
	public static boolean isTelephone(String number) {

		// Accepts exactly 11 digits whose first three are 130 to 139, 150 to 159 except 154, 180,
		// or 185 to 189; any other prefix such as 170 fails, as does any surrounding space.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(number);
		return m.matches();
	}

	/**
	 * 利用java原生的摘要实现md5加密
	 * 
	 * @param plainText
	 *            待加密的报文
	 * @return 加密后的报文
	 */
	public static String encryptMd5(String plainText) {

		String str = "";

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the hash covers the text's bytes in
			// that encoding; a null input throws.
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Each signed byte is moved into 0 to 255 and padded to two hex digits; byte -6
				// becomes 250 and prints "fa", and 10 prints "0a", giving 32 lowercase characters
				// for the 16-byte digest.
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));

			}
			str = buf.toString();

		}
		catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the empty string set at the start is returned.
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * 把KMZYF_SHAREPREFER 放入存储中
	 * 
	 */
	public static void setKMSharePrefer(Context context, Map<String, String> shareMaps) {
		SharedPreferences MyPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();

		// Each map entry becomes a string preference; keys already stored are overwritten and keys
		// not in the map are left as they were.
		Set<String> shareKeySets = shareMaps.keySet();

		Iterator<String> iterator = shareKeySets.iterator();
		while (iterator.hasNext()) {

			String shareKey = iterator.next().toString();

			editor.putString(shareKey, shareMaps.get(shareKey));
		}

		// All puts from the loop are written together in this one synchronous commit.
		editor.commit();
	}

	/**
	 * 把KMZYF_SHAREPREFER 放入存储中
	 * 
	 */
	public static void setKMSharePrefer_String(Context context, String key, String value) {

		SharedPreferences MyPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();

		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 把KMZYF_SHAREPREFER 放入存储中
	 * 
	 */
	public static void setKMSharePrefer_Boolean(Context context, String key, Boolean value) {

		SharedPreferences MyPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();

		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 本地是否包含该Key
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean isContainsKey(Context context, String key) {
		SharedPreferences MyPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);

		// True whatever value type is stored under the key.
		return MyPreferences.contains(key);
	}

	/**
	 * 把KMZYF_SHAREPREFER 放入存储中
	 * 
	 */
	public static void setKMSharePrefer_Long(Context context, String key, long value) {

		SharedPreferences MyPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();

		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 获取KMZYF_SHAREPREFER 中key的值 String
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getKMSharePrefer_String(Context context, String key) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		// A missing key yields an empty string rather than null; getAgeString depends on this
		// value when reading the birthday.
		return sharedPreferences.getString(key, "");
	}

	/**
	 * 获取KMZYF_SHAREPREFER 中key的值 Boolean 当没有对应key返回defValue
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static boolean getKMSharePrefer_Boolean(Context context, String key, boolean defValue) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		// Returns defValue only when the key is absent; a key stored under another type throws
		// ClassCastException.
		return sharedPreferences.getBoolean(key, defValue);
	}

	/**
	 * 获取KMZYF_SHAREPREFER 中key的值 Float
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static Float getKMSharePrefer_Float(Context context, String key) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		// A missing key gives 0f, which can't be told apart from a stored zero.
		return sharedPreferences.getFloat(key, 0f);
	}

	/**
	 * 获取KMZYF_SHAREPREFER 中key的值 Int
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getKMSharePrefer_Int(Context context, String key) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, 0);
	}

	/**
	 * 获取KMZYF_SHAREPREFER 中key的值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getKMSharePrefer_Long(Context context, String key) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		// Falls back to 0; the overload below lets callers choose a default when 0 is a real
		// stored value.
		return sharedPreferences.getLong(key, 0);
	}

	/**
	 * 获取KMZYF_SHAREPREFER 中key的值 当没对应key则返回defValue
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getKMSharePrefer_Long(Context context, String key, long defValue) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defValue);
	}

	/**
	 * 获取KMZYF_SHAREPREFER
	 * 
	 * @param context
	 * @return
	 */
	public static SharedPreferences getKMSharePrefer(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(ZYFConfig.KMZYF_SHAREPREFER, Context.MODE_PRIVATE);
		// Exposes the same preference file that every getter and setter here uses, for direct
		// reads or edits.
		return sharedPreferences;
	}

	/**
	 * 获取屏幕的宽度
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Returns the default display's width in pixels through the deprecated getWidth call,
		// which is why the deprecation warning is suppressed.
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 显示自定义Toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showKMToast(Context context, String msg) {

		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		// Centered, then shifted 150 pixels down by the y offset; all three overloads share this
		// placement and the long duration.
		toast.setGravity(Gravity.CENTER, 0, 150);
		toast.show();
	}

	/**
	 * 显示自定义Toast
	 * 
	 * @param context
	 * @param msgId
	 */
	public static void showKMToast(Context context, int msgId) {

		// msgId must be a string resource id, or Toast.makeText throws
		// Resources.NotFoundException.
		Toast toast = Toast.makeText(context, msgId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 150);
		toast.show();
	}

	/**
	 * 显示自定义Toast
	 * 
	 * @param activity
	 * @param msgId
	 */
	public static void showKMToast(Activity activity, int msgId) {

		// Same behavior as the Context overload; the Activity parameter type only decides which
		// overload the compiler picks, as in the Activity form of isNullWithToast.
		Toast toast = Toast.makeText(activity, msgId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 150);
		toast.show();
	}

	/**
	 * 当传入ture的时候对控件可以编辑，反之不能输入
	 * 
	 * @param view
	 */
	public static void setWidgetIsEnable(View view, boolean isEnable) {

		// Changing focus flags and clickability together with enabled keeps a disabled view from
		// taking focus or clicks; setEnabled and setDisabled below change the same flags except
		// clickable.
		view.setEnabled(isEnable);
		view.setFocusable(isEnable);
		view.setFocusableInTouchMode(isEnable);
		view.setClickable(isEnable);
	}

	/**
	 * 返回设备的设备ID
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the telephony device id through TelephonyManager, which needs the phone-state
		// permission.
		String deviceId = tm.getDeviceId();
		return deviceId;
	}

	/**
	 * 返回品牌
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceBrand(Context context) {

		return Build.BRAND;
	}

	/**
	 * 根据实际返回SexInt 1、男 0、女 2、保密
	 * 
	 * @param context
	 * @param strSex
	 * @return
	 */
	public static String getSexIntString(Context context, String strSex) {

		// Compares against localized string resources, so strSex must be the exact display text;
		// any other text, like the sex_none text, maps to "2", and null throws.
		if (strSex.equals(context.getString(R.string.man))) {
			return "1";
		}

		else if (strSex.equals(context.getString(R.string.woman)))
			return "0";

		else if (strSex.equals(context.getString(R.string.sex_none)))
			return "2";

		else {
			return "2";
		}
	}

	/**
	 * 获取性别Spinner Position
	 * 
	 * @param context
	 * @param intSex
	 *            1、男 0、女 2、保密
	 * @return
	 */
	public static int getSexPosition(Context context, String intSex) {

		// Maps codes to spinner order: "1" gives position 1, "0" gives 2, and "2" or any unknown
		// code gives 0; a null code throws.
		int position = 0;

		if (intSex.equals("1")) {

			position = 1;

		}

		else if (intSex.equals("0")) {
			position = 2;
		}

		else if (intSex.equals("2")) {
			position = 0;
		}

		return position;
	}

	/**
	 * 是否需要发票 是返回“1”，否返回“0”
	 * 
	 * @param isNeed
	 * @return
	 */
	public static String isNeedInvoice(boolean isNeed) {

		// Encodes the flag as "1" or "0".
		if (isNeed) {
			return "1";
		}
		else {
			return "0";
		}
	}

	/**
	 * 是否需要发票
	 * 
	 * @param isNeed
	 *            1 是 ，0 否
	 * @return
	 */
	public static boolean isNeedInvoiceBoolean(int isNeed) {

		// Only exactly 1 is true; 0 and every other value give false.
		if (isNeed == 1) {
			return true;
		}
		else {
			return false;
		}

	}

	/**
	 * 是否怀孕 是返回“1”，否返回“0”
	 * 
	 * @param isPregnant
	 * @return
	 */
	public static String isPregnant(boolean isPregnant) {

		if (isPregnant) {
			return "1";
		}
		else {
			return "0";
		}
	}

	/**
	 * Encodes the flag as "1" or "0", the same form as isNeedInvoice and isPregnant.
	 */
	public static String isWithin(boolean isWithin) {

		if (isWithin) {
			return "1";
		}
		else {
			return "0";
		}
	}

	/**
	 * 是否怀孕
	 * 
	 * @param isPregnant
	 *            1 是 ，0 否
	 * @return
	 */
	public static boolean isPregnantBoolean(int isPregnant) {

		// Only exactly 1 is true; any other value is false.
		if (isPregnant == 1) {
			return true;
		}
		else {
			return false;
		}

	}

	/**
	 * 从String转换成date
	 * 
	 * @param dateString
	 *            格式为：2014-07-09
	 * @return
	 */
	public static Date getDateFromString(String dateString) {

		Date date;
		// Splits on hyphens; input that doesn't give exactly three parts falls back to the current
		// date and time.
		String[] tempList = dateString.split("-");
		// For parts y, m and d the Date receives y - 1900, m - 1 and d, at local midnight; a
		// non-numeric part throws NumberFormatException.
		if (dateString != null && tempList.length == 3) {

			// Date counts years from 1900 and months from 0
			date = new Date(Integer.valueOf(tempList[0]) - 1900, Integer.valueOf(tempList[1]) - 1,
					Integer.valueOf(tempList[2]));
		}
		else {
			date = new Date();
		}

		return date;
	}

	/**
	 * 将返回的日期格式化成 字符串 格式：0000-00-00
	 */
	public static String formatDateString(int year, int month, int day) {

		// Month and day are written as given, with no offset, and padded to two digits when below
		// 10; (year, 7, 9) ends in "-07-09". The year is not padded.
		String dateString = String.valueOf(year) + "-";

		if (month < 10) {

			dateString += "0" + month + "-";
		}
		else {
			dateString += month + "-";
		}

		if (day < 10) {

			dateString += "0" + day;
		}
		else {

			dateString += day;
		}

		return dateString;
	}

	/**
	 * 把返回的用户信息存到SharedPreference里
	 * 
	 * @param context
	 * @param loginResultObj
	 */
	public static void setZYFUserInfoShare(Context context, LoginResultObj loginResultObj) {

		// Every login field is written even when null, but the username key is set only when
		// non-empty, so a username stored earlier survives a login result without one.
		Map<String, String> shareMaps = new HashMap<String, String>();
		shareMaps.put(ZYFConfig.SHARE_BDAY, loginResultObj.bday);
		shareMaps.put(ZYFConfig.SHARE_GENDER, loginResultObj.gender);
		shareMaps.put(ZYFConfig.SHARE_REALNAME, loginResultObj.real_name);
		shareMaps.put(ZYFConfig.SHARE_TEL, loginResultObj.tel);
		shareMaps.put(ZYFConfig.SHARE_UID, loginResultObj.uid);
		if (loginResultObj.username != null && !"".equals(loginResultObj.username)) {
			shareMaps.put(ZYFConfig.SHARE_USERNAME, loginResultObj.username);
		}

		// All fields go through setKMSharePrefer, so they are saved in a single commit.
		Tools.setKMSharePrefer(context, shareMaps);
	}

	/**
	 * 获取收货地址String,用以显示
	 * 
	 * @param addressObj
	 * @return
	 */
	public static String getAddressString(AddressObj addressObj) {

		// Builds three labelled lines: receiver, phone, and city, zone and detailed address joined
		// by spaces; a null field appears as the text "null".
		String address = "收货人：" + addressObj.name + "\n收货电话：" + addressObj.tel + "\n收货地址：" + addressObj.city + " "
				+ addressObj.zone + " " + addressObj.detailed_addr;

		return address;
	}

	/**
	 * 设置控件enabled为true
	 * 
	 * @param viewList
	 */
	public static void setEnabled(View... viewList) {

		// A null array is ignored, but a null element inside it throws NullPointerException.
		if (viewList != null) {

			for (int i = 0; i < viewList.length; i++) {

				// Leaves clickable unchanged, unlike setWidgetIsEnable.
				viewList[i].setEnabled(true);
				viewList[i].setFocusable(true);
				viewList[i].setFocusableInTouchMode(true);
			}
		}
	}

	/**
	 * 设置控件enabled为false
	 * 
	 * @param viewList
	 */
	public static void setDisabled(View... viewList) {

		if (viewList != null) {

			for (int i = 0; i < viewList.length; i++) {

				viewList[i].setEnabled(false);
				viewList[i].setFocusable(false);
				viewList[i].setFocusableInTouchMode(false);
			}
		}
	}

	/*
	 * 获取Spinner的position
	 */
	public static int getSpinnerPosition(Context context, int arrayId, String text) {

		// Returns the index of the first exact match in the string-array resource; no match, or a
		// null text, falls back to 0, the same as a match on the first entry.
		int position = 0;

		String[] stringArray = context.getResources().getStringArray(arrayId);

		if (stringArray != null) {
			for (int i = 0; i < stringArray.length; i++) {

				if (stringArray[i].equals(text)) {

					position = i;

					break;
				}
			}
		}

		return position;
	}

	/**
	 * 获取版本号
	 * 
	 * @param context
	 * @return 当前应用的版本号
	 */
	public static String getVersionCode(Context context) {
		String vers = "";

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// The integer version code is returned as text, and any failure in the lookup returns
			// "-1".
			int version = info.versionCode;
			vers = String.valueOf(version);

		}
		catch (Exception e) {
			e.printStackTrace();
			vers = "-1";

		}

		return vers;
	}

	/**
	 * 获取版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {

		// 1.获取包管理器
		String versionName = null;
		// Returns null when the package lookup throws NameNotFoundException.
		PackageManager packageManager = context.getPackageManager();
		// 2.根据包管理器以及包的名称获取包信息
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// 3.获取版本名称
			versionName = packInfo.versionName;

		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;

	}

	/**
	 * 获取年龄String
	 * 
	 * @param context
	 * @return 有SHARE_BDAY返回年龄，否则返回null
	 */
	public static String getAgeString(Context context) {

		String age = null;
		try {
			// Takes the first four characters of the stored birthday as the birth year, so the
			// value must begin with the year; the age counts whole calendar years only, ignoring
			// month and day.
			String bDay = getKMSharePrefer_String(context, ZYFConfig.SHARE_BDAY);
			bDay = bDay.substring(0, 4);
			Calendar cd = Calendar.getInstance();
			int year = cd.get(Calendar.YEAR);

			int iAge = year - Integer.parseInt(bDay);
			age = String.valueOf(iAge);
		}
		catch (Exception e) {

		}

		// A missing birthday gives an empty string whose substring throws, and a non-numeric year
		// also throws; both are swallowed above, so null is returned.
		return age;
	}

	/**
	 * Selects the first adapter item whose trimmed toString equals value exactly, with animation;
	 * with no match or no adapter the selection stays as it was, and a null value or item throws.
	 */
	public static void setSpinnerItemSelectedByValue(Spinner spinner, String value) {

		SpinnerAdapter spinnerAdapter = spinner.getAdapter();

		if (spinnerAdapter != null) {

			int size = spinnerAdapter.getCount();

			for (int i = 0; i < size; i++) {

				String v = spinnerAdapter.getItem(i).toString().trim();
				if (value.equals(v)) {

					spinner.setSelection(i, true);
					break;
				}
			}
		}
	}

	/**
	 * 根据srcPath按4倍采样率压缩读取图片
	 * 
	 * @param srcPath
	 *            原图path
	 * @return 压缩后bitmap
	 * @throws OutOfMemoryError
	 */
	public static Bitmap getImageFromPath(String srcPath) throws OutOfMemoryError {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;// 设置为true,返回null，只计算分辨率
		// A sample size of 4 keeps one pixel in four along each axis, so a 4000x3000 file decodes
		// to 1000x750, one sixteenth of the pixels, or 1,500,000 bytes with RGB_565.
		options.inSampleSize = 4;// 压缩比例
		// decodeFile returns null when the file is missing or can't be decoded, so callers must
		// check the result.
		Bitmap image = BitmapFactory.decodeFile(srcPath, options);

		return image;
	}

}
