/*
 * String-level helpers for editing JSON objects held as text. concatJson merges objects by
 * removing each one's outer braces and joining what is inside, and addProperty builds a one-field
 * object and merges it the same way. replace renames keys by plain text substitution.
 * removeProperty and removePagination parse with org.json, change the tree and serialize it again,
 * and they return the input unchanged when it cannot be parsed.
 */
package com.sellalor.kmzyf.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: JsonUtils
 * @Description: json操作
 * 
 */
public class JsonUtils {

	/**
	 * 连接json字符数组(组成新json)
	 * 
	 * @param jsonArray
	 *            json字符数组
	 */
	public static String concatJson(String... jsonArray) {

		StringBuilder sb = new StringBuilder();
		sb.append("{");

		int jsonPos = 0;
		int len = jsonArray.length;
		for (; jsonPos < len; jsonPos++) {
			String jsonString = jsonArray[jsonPos];

			// Inputs of two characters or fewer, such as "{}", add nothing; a comma goes in only
			// once the builder holds more than "{". Example: {"a":1} and {"b":2} give
			// {"a":1,"b":2}. Keys are not checked, so a name found in both inputs appears twice.
			if (jsonString.length() > 2) {
				if (sb.length() > 1) {
					sb.append(",");
				}
				sb.append(jsonString.substring(1, jsonString.length() - 1));
			}
		}
		sb.append("}");

		return sb.toString();
	}

	/**
	 * 添加json属性
	 * 
	 * @param jsonString
	 *            json字符串
	 * @param name
	 *            属性名
	 * @param value
	 *            属性值
	 * @return json字符串
	 */
	public static String addProperty(String jsonString, String name,
			Object value) {
		if (!StringUtils.isEmpty(name) && value != null) {
			String addJsonString;
			// JSONObject.quote quotes and escapes String values; other values use their toString,
			// so name "age" with value 3 gives {"age":3}.
			if (value.getClass() == String.class) {
				addJsonString = StringUtils.buildString("{\"", name, "\":",
						JSONObject.quote((String) value), "}");
			} else {
				addJsonString = StringUtils.buildString("{\"", name, "\":",
						value + "", "}");
			}
			jsonString = concatJson(jsonString, addJsonString);
		}

		return jsonString;
	}

	/**
	 * 替换字段
	 * 
	 * @param properties
	 *            "old:new"
	 * @return
	 */
	public static String replace(String jsonString, String... properties) {
		for (String property : properties) {
			// Each pair is split on ':'. For example, "id:userId" replaces every "id" token with
			// "userId", in keys and string values alike.
			String[] temp = property.split(":");
			jsonString = jsonString.replace("\"" + temp[0] + "\"", "\""
					+ temp[1] + "\"");
		}
		return jsonString;
	}

	/**
	 * 移除json属性
	 * 
	 * @param jsonString
	 * @param name
	 *            属性名
	 * @return
	 */
	public static String removeProperty(String jsonString, String name) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonString);
			jsonObj.remove(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj != null ? jsonObj.toString() : jsonString;
	}

	/**
	 * 移除json属性
	 * 
	 * @param jsonString
	 * @param names
	 *            属性名(可以移除多个)
	 * @return
	 */
	public static String removeProperty(String jsonString, String... names) {

		for (String name : names) {
			jsonString = removeProperty(jsonString, name);
		}
		return jsonString;
	}

	/**
	 * 移除分页节点
	 * 
	 * @param jsonString
	 * @return
	 */
	public static String removePagination(String jsonString) {

		// 转化为JSONObject
		JSONObject jsonObject = JsonUtils.getJSONObject(jsonString);

		// 在取无分页的json数据
		if (jsonObject != null && jsonObject.has("returnObject")) {
			JSONObject childObj = null;
			try {
				// returnObject为null时直接返回
				if (jsonObject.isNull("returnObject")) {
					return jsonString;
				}
				childObj = jsonObject.getJSONObject("returnObject");
			} catch (JSONException e) {
				e.printStackTrace();
				return jsonString;
			}
			// Lifts the page totals into returnObject:
			// {"returnObject":{"pagintion":{"totalRecords":40,"totalpage":4}}} becomes
			// returnObject with totalRecords 40, totalpage 4 and no pagintion key; a missing field
			// becomes 0.
			if (childObj != null && childObj.has("pagintion")) { // 本层有分页信息表示,移除分页的数据
				JSONObject paginationObj = null;
				try {
					// A null pagintion is removed without adding totals.
					if (childObj.isNull("pagintion")) {
						childObj.remove("pagintion");
						jsonObject.put("returnObject", childObj);
						return jsonObject.toString();
					}

					// 其他的情况 取出分页的数据
					paginationObj = childObj.getJSONObject("pagintion");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 获取分页的总记录
				int totalRecords = 0;
				int totalpage = 0;
				try {
					if (paginationObj.has("totalRecords")) {
						totalRecords = paginationObj.getInt("totalRecords");
					}
					if (paginationObj.has("totalpage")) {
						totalpage = paginationObj.getInt("totalpage");
					}
				} catch (JSONException e) {
				}

				// 移除分页的信息
				childObj.remove("pagintion");

				try {
					childObj.put("totalRecords", totalRecords);
					childObj.put("totalpage", totalpage);

					// 把新的数据附加在上面
					jsonObject.put("returnObject", childObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 返回新修改过的数据
				jsonString = jsonObject.toString();
			}
		}
		return jsonString;
	}

	/**
	 * json字符串转JSONObject
	 * 
	 * @param jsonString
	 * @return
	 */
	public static JSONObject getJSONObject(String jsonString) {
		JSONObject jsonObject = null;
		// Empty or unparsable input returns null rather than throwing.
		if (!StringUtils.isEmpty(jsonString)) {
			try {
				jsonObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
}
